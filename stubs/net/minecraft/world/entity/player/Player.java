// Stand-in for Minecraft's Player (not Mojang's code): abilities, the items in hand and using one
// through Fabric's UseItemCallback.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    public Player(Level level, UUID uuid) {
        super(level, uuid, 20.0f);
    }

    protected Player(Level level, UUID uuid, int id) {
        super(level, uuid, id, 20.0f);
    }

    public Abilities getAbilities() { return abilities; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    /**
     * Returns the UseItemCallback result as it is. With Fabric in Minecraft, a PASS goes on to the
     * item's own use, but here nothing follows.
     */
    public InteractionResult useItem(InteractionHand hand) {
        return UseItemCallback.EVENT.invoker().interact(this, level(), hand);
    }
}
