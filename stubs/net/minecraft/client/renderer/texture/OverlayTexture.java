// Stand-in for Minecraft's OverlayTexture (not Mojang's code).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt flash and no white flash. */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() { }
}
