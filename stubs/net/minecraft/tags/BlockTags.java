// Stand-in for Minecraft's BlockTags (not Mojang's code): the tags the mod tests blocks for.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> PLANKS = TagKey.of("planks");
    public static final TagKey<Block> WOOL_CARPETS = TagKey.of("wool_carpets");
    public static final TagKey<Block> SNOW = TagKey.of("snow");
    public static final TagKey<Block> SAND = TagKey.of("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.of("base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = TagKey.of("base_stone_nether");

    private BlockTags() { }
}
