// Stand-in for Minecraft's FluidTags (not Mojang's code).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.of("water");

    private FluidTags() { }
}
