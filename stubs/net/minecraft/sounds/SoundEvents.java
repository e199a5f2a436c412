// Stand-in for Minecraft's SoundEvents (not Mojang's code): the vanilla sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent HONEYCOMB_WAX_ON = new SoundEvent("item.honeycomb.wax_on");
    public static final SoundEvent WET_GRASS_HIT = new SoundEvent("block.wet_grass.hit");
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent("entity.generic.splash");

    private SoundEvents() { }
}
