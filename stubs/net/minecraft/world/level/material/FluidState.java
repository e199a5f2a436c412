// Stand-in for Minecraft's FluidState (not Mojang's code): the fluid's tag, or none.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(TagKey<Fluid> tag) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean is(TagKey<Fluid> other) { return other.equals(tag); }
}
