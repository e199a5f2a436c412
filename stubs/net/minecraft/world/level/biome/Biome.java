// Stand-in for Minecraft's Biome (not Mojang's code): a base temperature.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) { this.baseTemperature = baseTemperature; }

    public float getBaseTemperature() { return baseTemperature; }

    /** The temperature falls by 1/600 a block above sea level; below 0.15 it snows. */
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return baseTemperature - Math.max(0, pos.getY() - seaLevel) / 600f < 0.15f;
    }
}
