// Stand-in for Minecraft's BuiltInRegistries (not Mojang's code): the registries the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<ParticleType> PARTICLE_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() { }
}
