// Stand-in for Fabric API's render-layer registration callback (not Fabric's code): it runs once
// for each living-entity renderer the client builds.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>(listeners -> (renderer, helper) ->
            listeners.forEach(l -> l.registerRenderLayers(renderer, helper)));

    @FunctionalInterface
    interface RegistrationHelper {
        /** Adds the layer to the renderer being registered; it must fit that renderer's state and model. */
        void register(RenderLayer<?, ?> layer);
    }

    void registerRenderLayers(LivingEntityRenderer<?, ?> renderer, RegistrationHelper helper);
}
