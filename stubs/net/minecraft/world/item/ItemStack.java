// Stand-in for Minecraft's ItemStack (not Mojang's code): an item and a count.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemStack {
    /** The empty stack holds the air item, minecraft:air. */
    public static final ItemStack EMPTY = new ItemStack(Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", "air"), new Item()), 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    public void shrink(int amount) { count = Math.max(0, count - amount); }

    /**
     * Air with a positive count isn't empty here, unlike Minecraft.
     */
    public boolean isEmpty() { return item == null || count <= 0; }
}
