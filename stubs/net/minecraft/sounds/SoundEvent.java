// Stand-in for Minecraft's SoundEvent (not Mojang's code).
package net.minecraft.sounds;

public record SoundEvent(String name) { }
