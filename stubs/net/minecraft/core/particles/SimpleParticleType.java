// Stand-in for Minecraft's SimpleParticleType (not Mojang's code): a particle with no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
