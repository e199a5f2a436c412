package com.example.weathering.api;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Convenience wrapper for applying dynamic effect intensity and mask levels.
 *
 * <p>This class handles syncing the state to clients automatically when run on the server.
 * It simplifies logic by taking an {@link Identifier} instead of requiring raw data keys
 * and clamps the intensity automatically.</p>
 */
public class SkinEffectManager {

    /**
     * Sets the target intensity for an effect. Clamped to [0.0, 1.0].
     * Resets the mask index when the intensity drops to near zero.
     * Also triggers a network sync if on the server.
     *
     * @param entity    the target entity
     * @param effectId  the id of the effect
     * @param intensity the target intensity
     */
    public static void setIntensity(LivingEntity entity, Identifier effectId, float intensity) {
        if (entity == null || effectId == null) return;
        // Unregistered ids are ignored silently, so an effect must be registered before its
        // intensity can be set. No state is written and no sync is sent.
        if (SkinEffectRegistry.get(effectId) == null) return; // Effect must be registered

        UUID uuid = entity.getUUID();
        
        float oldIntensity = WeatheringDataManager.getDynamicEffectLevel(uuid, effectId);
        // The value is clamped into [0, 1]. For example, 1.7 becomes 1.0 and -0.2 becomes 0.0.
        float newIntensity = Math.max(0.0f, Math.min(1.0f, intensity));
        
        // If the clamped value equals the stored one, nothing is written and nothing is sent over
        // the network, so repeated calls with the same value cost no traffic.
        if (oldIntensity != newIntensity) {
            WeatheringDataManager.setDynamicEffectLevel(uuid, effectId, newIntensity);
            
            // At or below 0.01 the effect counts as gone and its mask index is reset to 0. Above
            // that, the current index is only read and left unchanged.
            if (newIntensity > 0.01f) {
                // The mask index is left to the caller; only query it here
                WeatheringDataManager.getDynamicEffectMask(uuid, effectId);
            } else {
                WeatheringDataManager.setDynamicEffectMask(uuid, effectId, 0);
            }
            
            // Auto-sync if on server
            if (!entity.level().isClientSide()) {
                WeatheringNetworking.syncToClients(entity);
            }
        }
    }

    /**
     * Gets the current target intensity of an effect for the given entity.
     *
     * @param entity   the target entity
     * @param effectId the id of the effect
     * @return the intensity (0.0 to 1.0)
     */
    public static float getIntensity(LivingEntity entity, Identifier effectId) {
        if (entity == null || effectId == null) return 0.0f;
        return WeatheringDataManager.getDynamicEffectLevel(entity.getUUID(), effectId);
    }

    /**
     * Sets the mask texture index for a custom effect.
     * Also triggers a network sync if on the server.
     *
     * @param entity   the target entity
     * @param effectId the id of the effect
     * @param index    the mask texture index
     */
    public static void setMaskIndex(LivingEntity entity, Identifier effectId, int index) {
        // Unlike setIntensity, this does not check the registry or validate the index. It also
        // syncs on every call, even when the value is unchanged.
        if (entity == null || effectId == null) return;
        
        WeatheringDataManager.setDynamicEffectMask(entity.getUUID(), effectId, index);
        
        if (!entity.level().isClientSide()) {
            WeatheringNetworking.syncToClients(entity);
        }
    }

    /**
     * Gets the current mask texture index of an effect for the given entity.
     *
     * @param entity   the target entity
     * @param effectId the id of the effect
     * @return the mask index
     */
    public static int getMaskIndex(LivingEntity entity, Identifier effectId) {
        if (entity == null || effectId == null) return 0;
        return WeatheringDataManager.getDynamicEffectMask(entity.getUUID(), effectId);
    }
}
