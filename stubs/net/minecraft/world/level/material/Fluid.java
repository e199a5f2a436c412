// Stand-in for Minecraft's Fluid (not Mojang's code).
package net.minecraft.world.level.material;

public class Fluid {
}
