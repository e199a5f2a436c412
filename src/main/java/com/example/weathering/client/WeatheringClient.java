/*
 * Applies what the server sends and hooks the overlay into player rendering on the client. One
 * receiver writes a synced entity's full weathering state into WeatheringDataManager, keyed by the
 * entity's UUID. A second receiver rebuilds each synced skin effect and registers it in
 * SkinEffectRegistry. Player renderers get a WeatheringFeatureRenderer layer, which reads that
 * shared state when it draws. Each client resource reload makes the renderer rescan its mask
 * lists, so the masks track the active resource packs.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.WeatheringMod;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.network.RegistrySyncPayload;
import com.example.weathering.network.WeatheringSyncPayload;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * Client entry point. It applies the weathering state and the effect registry the server sends,
 * adds the overlay layer to every player renderer and rescans the mask textures on each resource
 * reload.
 */
public class WeatheringClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(WeatheringSyncPayload.TYPE, (payload, context) -> {
            // The payload names the entity by network id, so an entity the client does not have
            // is skipped.
            if (context.client().level == null) return;
            // The network id is only meaningful in the current client level, so the lookup is made
            // there and the state is stored under the UUID that the renderer reads.
            Entity entity = context.client().level.getEntity(payload.entityId());
            if (entity == null) return;
            UUID uuid = entity.getUUID();
            // The three per-layer arrays are read at indices 0 to 3, one entry per dirt layer.
            for (int i = 0; i < 4; i++) {
                WeatheringDataManager.setDirtLayer(uuid, i, payload.dirtLayers()[i]);
                WeatheringDataManager.setDirtLayerMask(uuid, i, payload.dirtMasks()[i]);
                WeatheringDataManager.setLayerBiomeType(uuid, i, payload.layerBiomes()[i]);
            }
            // The layer order is replaced as a whole, so the stacking of the four layers is taken
            // entirely from the payload.
            WeatheringDataManager.setLayerOrder(uuid, payload.layerOrder());
            WeatheringDataManager.setDirtType(uuid, payload.dirtType());
            WeatheringDataManager.setBlood(uuid, payload.blood());
            WeatheringDataManager.setWetness(uuid, payload.wetness());
            WeatheringDataManager.setCharred(uuid, payload.charred());
            WeatheringDataManager.setFrost(uuid, payload.frost());
            WeatheringDataManager.setBloodMaskIndex(uuid, payload.bloodMaskIndex());
            WeatheringDataManager.setWetMaskIndex(uuid, payload.wetMaskIndex());
            WeatheringDataManager.setCharMaskIndex(uuid, payload.charMaskIndex());
            WeatheringDataManager.setFrostMaskIndex(uuid, payload.frostMaskIndex());
            WeatheringDataManager.setShakeIntensity(uuid, payload.shakeIntensity());
            WeatheringDataManager.setBreathingDisabled(uuid, payload.breathingDisabled());
            WeatheringDataManager.setShakeDisabled(uuid, payload.shakeDisabled());
            // Only effects listed in the payload are written, so an effect left out keeps whatever
            // level and mask it already had here.
            for (WeatheringSyncPayload.DynamicEffectData effect : payload.dynamicEffects()) {
                WeatheringDataManager.setDynamicEffectLevel(uuid, effect.id(), effect.level());
                WeatheringDataManager.setDynamicEffectMask(uuid, effect.id(), effect.mask());
            }
        });

        // Each entry replaces the registry entry under its id, so a later sync overrides a locally
        // registered effect of the same id.
        ClientPlayNetworking.registerGlobalReceiver(RegistrySyncPayload.TYPE, (payload, context) -> {
            for (RegistrySyncPayload.EffectData data : payload.effects()) {
                // The payload carries no slim masks, so the ones of the effect already registered here stay.
                SkinEffect known = SkinEffectRegistry.get(data.id());
                // When no effect with this id is registered locally, the rebuilt effect gets null
                // slim masks. Enum.valueOf throws on a blend mode name this client's enum lacks.
                SkinEffectRegistry.register(new SkinEffect(data.id(), data.textures(), known != null ? known.getSlimMaskTextures() : null,
                        data.defaultColor(), data.scale(), data.useAdaptiveColor(), SkinEffect.BlendMode.valueOf(data.blendMode()), data.hideOuterLayers()));
            }
        });

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((renderer, helper) -> {
            // Only renderers for the player avatar get the layer; other living entity renderers
            // are passed over.
            if (renderer instanceof AvatarRenderer<?> avatarRenderer) {
                helper.register(new WeatheringFeatureRenderer(avatarRenderer));
            }
        });

        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public Identifier getFabricId() {
                // The listener is keyed under the mod's namespace with the path "masks".
                return Identifier.fromNamespaceAndPath(WeatheringMod.MOD_ID, "masks");
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                // The renderer's mask lists are static, so every rescan replaces the lists all
                // player renderers read.
                WeatheringFeatureRenderer.loadMasks(manager);
            }
        });
    }
}
