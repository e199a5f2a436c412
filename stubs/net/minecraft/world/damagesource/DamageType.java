// Stand-in for Minecraft's DamageType (not Mojang's code): named by its key in DamageTypes.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() { }
}
