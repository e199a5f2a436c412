// Stand-in for Minecraft's Abilities (not Mojang's code).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean flying;
}
