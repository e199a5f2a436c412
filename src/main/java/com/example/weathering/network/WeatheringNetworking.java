/*
 * Builds the two payloads on the server and sends them. sendRegistrySync snapshots every
 * registered effect into a RegistrySyncPayload for one player. syncToClients reads an entity's
 * weathering state from the store by UUID. It flattens the four dirt layers and their masks,
 * biomes and order into arrays, and adds a level and mask per registered effect. One payload then
 * goes to each tracking player, and to the entity itself if it is a player. The mixins call it
 * after their store writes.
 */
package com.example.weathering.network;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class WeatheringNetworking {

    /**
     * Sends the registry state to the given player.
     */
    public static void sendRegistrySync(ServerPlayer player) {
        Collection<SkinEffect> registryEffects = SkinEffectRegistry.getAll();
        List<RegistrySyncPayload.EffectData> effects = new ArrayList<>();

        for (SkinEffect effect : registryEffects) {
            effects.add(new RegistrySyncPayload.EffectData(
                    effect.getId(),
                    effect.getMaskTextures(),
                    effect.getDefaultColor(),
                    effect.getScale(),
                    effect.isUseAdaptiveColor(),
                    effect.getBlendMode().name(),
                    effect.isHideOuterLayers()));
        }

        RegistrySyncPayload payload = new RegistrySyncPayload(effects);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Synchronizes the weathering data of the given entity to all clients tracking
     * it.
     */
    public static void syncToClients(LivingEntity entity) {
        // On the client this returns at once, so code running on both sides can call it freely.
        if (entity.level().isClientSide())
            return;
        UUID uuid = entity.getUUID();

        // Unpack dirt layers into an array
        float[] dirtLayers = new float[4];
        // Index i is a dirt type (0 muddy, 1 sandy, 2 dusty, 3 snowy, as LivingEntityMixin assigns
        // them), giving one slot per type.
        for (int i = 0; i < 4; i++) {
            dirtLayers[i] = WeatheringDataManager.getDirtLayer(uuid, i);
        }

        // Unpack masks into an array
        int[] dirtMasks = new int[4];
        for (int i = 0; i < 4; i++) {
            dirtMasks[i] = WeatheringDataManager.getDirtLayerMask(uuid, i);
        }

        // Unpack biomes into an array
        int[] layerBiomes = new int[4];
        for (int i = 0; i < 4; i++) {
            layerBiomes[i] = WeatheringDataManager.getLayerBiomeType(uuid, i);
        }

        // Unpack order into an array
        int[] layerOrder = new int[4];
        for (int i = 0; i < 4; i++) {
            layerOrder[i] = WeatheringDataManager.getLayerOrder(uuid, i);
        }

        // Registered effects
        Collection<SkinEffect> registeredEffects = SkinEffectRegistry.getAll();
        List<WeatheringSyncPayload.DynamicEffectData> dynamicEffects = new ArrayList<>();
        // Every registered effect gets an entry whatever its stored level, so the list is as long
        // as the registry at send time.
        for (SkinEffect eff : registeredEffects) {
            Identifier id = eff.getId();
            dynamicEffects.add(new WeatheringSyncPayload.DynamicEffectData(
                    id,
                    WeatheringDataManager.getDynamicEffectLevel(uuid, id),
                    WeatheringDataManager.getDynamicEffectMask(uuid, id)));
        }

        // Assemble payload
        WeatheringSyncPayload payload = new WeatheringSyncPayload(
                entity.getId(),
                dirtLayers,
                WeatheringDataManager.getBlood(uuid),
                WeatheringDataManager.getWetness(uuid),
                WeatheringDataManager.getCharred(uuid),
                WeatheringDataManager.getFrost(uuid),
                WeatheringDataManager.getDirtType(uuid),
                dirtMasks,
                layerBiomes,
                layerOrder,
                WeatheringDataManager.getBloodMaskIndex(uuid),
                WeatheringDataManager.getWetMaskIndex(uuid),
                WeatheringDataManager.getCharMaskIndex(uuid),
                WeatheringDataManager.getFrostMaskIndex(uuid),
                WeatheringDataManager.getShakeIntensity(uuid),
                WeatheringDataManager.isBreathingDisabled(uuid),
                WeatheringDataManager.isShakeDisabled(uuid),
                dynamicEffects);

        // Send to all clients tracking this entity
        for (ServerPlayer trackingPlayer : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(trackingPlayer, payload);
        }

        // If the entity itself is a player, send to themselves too so their own client
        // gets the update
        if (entity instanceof ServerPlayer serverPlayer) {
            ServerPlayNetworking.send(serverPlayer, payload);
        }
    }
}
