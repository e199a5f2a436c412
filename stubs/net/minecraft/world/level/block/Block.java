// Stand-in for Minecraft's Block (not Mojang's code): an id, its description key and its tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String descriptionId;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(Identifier id, TagKey<Block>... tags) {
        this.descriptionId = "block." + id.getNamespace() + "." + id.getPath();
        // Set.of throws on duplicate or null tags, and the tags stay fixed. Minecraft loads block
        // tags from data packs instead.
        this.tags = Set.of(tags);
    }

    public String getDescriptionId() { return descriptionId; }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }
}
