// Stand-in for Minecraft's Entity (not Mojang's code): an id, a UUID, a level and a position,
// with the fire, frost, sprint and fall state the mod reads.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    private final UUID uuid;
    private final Level level;
    private final RandomSource random = RandomSource.create();
    private Vec3 position = new Vec3(0, 64, 0);
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean sprinting;
    public double fallDistance;
    public int tickCount;

    public Entity(Level level, UUID uuid) {
        this(level, uuid, NEXT_ID.getAndIncrement());
    }

    /** A client copy of a server entity keeps its network id. */
    protected Entity(Level level, UUID uuid, int id) {
        this.level = level;
        this.uuid = uuid;
        this.id = id;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public RandomSource getRandom() { return random; }

    public Vec3 position() { return position; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    /** The block below the feet. */
    public BlockState getBlockStateOn() { return level.getBlockState(blockPosition().below()); }

    /**
     * Tests only the fluid at the feet block on each call; the game reads a touching-water flag it
     * updates each tick.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }

    /**
     * Fixed in this stub: never a spectator, always alive, whatever the game mode or health.
     */
    public boolean isSpectator() { return false; }

    public boolean isAlive() { return true; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
}
