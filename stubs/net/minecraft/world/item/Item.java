// Stand-in for Minecraft's Item (not Mojang's code); its id is its key in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
}
