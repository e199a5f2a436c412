// Stand-in for Minecraft's ItemStack (not Mojang's code): an item and a count.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    public void shrink(int amount) { count = Math.max(0, count - amount); }

    public boolean isEmpty() { return item == null || count <= 0; }
}
