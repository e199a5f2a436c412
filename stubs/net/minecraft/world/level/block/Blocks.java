// Stand-in for Minecraft's Blocks (not Mojang's code): air, which an empty position holds.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = new Block(Identifier.parse("minecraft:air"));

    private Blocks() { }
}
