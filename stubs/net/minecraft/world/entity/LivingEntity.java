// Stand-in for Minecraft's LivingEntity (not Mojang's code): health, armour, sleep, damage through
// Fabric's ALLOW_DAMAGE and landing after a fall.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tracks health, sleep and armour slots in plain fields and maps. hurt only checks Fabric's
 * ALLOW_DAMAGE and then subtracts the amount, with none of Minecraft's armour reduction,
 * invulnerability or death handling. A landing only resets the fall distance.
 */
public class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private boolean sleeping;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level, UUID uuid, float maxHealth) {
        super(level, uuid);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    protected LivingEntity(Level level, UUID uuid, int id, float maxHealth) {
        super(level, uuid, id);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getMaxHealth() { return maxHealth; }

    public float getHealth() { return health; }

    @Override public boolean isAlive() { return health > 0; }

    public boolean isSleeping() { return sleeping; }

    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Damage on the server asks ALLOW_DAMAGE first; any listener may cancel it. */
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide() && !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    /** Lands on the block below after falling the given distance. */
    public void landAfterFall(double distance) {
        fallDistance = distance;
        BlockPos below = blockPosition().below();
        checkFallDamage(-distance, true, level().getBlockState(below), below);
    }

    protected void checkFallDamage(double heightDifference, boolean onGround, BlockState state, BlockPos landedPosition) {
        if (onGround) fallDistance = 0;
    }
}
