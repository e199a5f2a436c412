// Stand-in for Minecraft's EquipmentSlot (not Mojang's code): the four armour slots.
package net.minecraft.world.entity;

public enum EquipmentSlot { HEAD, CHEST, LEGS, FEET }
