// Stand-in for Minecraft's BlockState (not Mojang's code).
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /**
     * Only Blocks.AIR counts as air here, unlike Minecraft's cave_air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
}
