// Stand-in for Minecraft's Level (not Mojang's code): block states, fluids and biomes by position,
// rain, sea level, clock time and the entities in it. A client level shares the world of the
// server level it shows, but keeps entities of its own.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level {
    /** What a server level and the client level that shows it have in common. */
    public static final class World {
        final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
        final Map<BlockPos, FluidState> fluids = new ConcurrentHashMap<>();
        final Map<BlockPos, Holder<Biome>> biomes = new ConcurrentHashMap<>();
        volatile Holder<Biome> defaultBiome = Holder.of(null, new Biome(0.8f));
        volatile boolean raining;
        volatile int seaLevel = 63;
        volatile long clockTime = 6000L;
    }

    protected final World world;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();
    private final RandomSource random = RandomSource.create();

    protected Level(World world, boolean clientSide) {
        this.world = world;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public RandomSource getRandom() { return random; }

    public BlockState getBlockState(BlockPos pos) { return world.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) { world.blocks.put(pos, state); }

    public FluidState getFluidState(BlockPos pos) { return world.fluids.getOrDefault(pos, FluidState.EMPTY); }

    public void setFluid(BlockPos pos, FluidState fluid) { world.fluids.put(pos, fluid); }

    public Holder<Biome> getBiome(BlockPos pos) { return world.biomes.getOrDefault(pos, world.defaultBiome); }

    public void setBiome(BlockPos pos, Holder<Biome> biome) { world.biomes.put(pos, biome); }

    /** Sets the biome of every position that has none of its own. */
    public void setBiome(Holder<Biome> biome) { world.defaultBiome = biome; }

    public boolean isRaining() { return world.raining; }

    public void setRaining(boolean raining) { world.raining = raining; }

    /** The sky is seen from a position with no block above it. */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> block : world.blocks.entrySet()) {
            BlockPos p = block.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && !block.getValue().isAir()) return false;
        }
        return true;
    }

    public int getSeaLevel() { return world.seaLevel; }

    public long getDefaultClockTime() { return world.clockTime; }

    public void setDefaultClockTime(long time) { world.clockTime = time; }

    public Entity getEntity(int id) { return entities.get(id); }

    public Collection<Entity> getEntities() { return entities.values(); }

    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    /** A client level plays nothing that a test reads; the server level keeps what it plays. */
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }
}
