// Stand-in for Minecraft's InteractionResult (not Mojang's code).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
