// Stand-in for Minecraft's ParticleOptions (not Mojang's code): what a level sends as a particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
