// Stand-in for Minecraft's PlayerModelType (not Mojang's code): wide or slim arms.
package net.minecraft.world.entity.player;

public enum PlayerModelType { WIDE, SLIM }
