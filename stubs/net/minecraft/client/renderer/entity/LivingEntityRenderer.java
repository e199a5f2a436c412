// Stand-in for Minecraft's LivingEntityRenderer (not Mojang's code): a model and its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public abstract class LivingEntityRenderer<S, M> implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) { this.model = model; }

    @Override public M getModel() { return model; }

    public void addLayer(RenderLayer<S, M> layer) { layers.add(layer); }

    /** The stand-in draws no hurt or white flash. */
    public static int getOverlayCoords(AvatarRenderState state, float whiteOverlayProgress) { return OverlayTexture.NO_OVERLAY; }
}
