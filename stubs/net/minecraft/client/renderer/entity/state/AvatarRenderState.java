// Stand-in for Minecraft's AvatarRenderState (not Mojang's code): what a renderer takes from a
// player for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.item.ItemStack;

public class AvatarRenderState {
    public int id;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public PlayerSkin skin;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
}
