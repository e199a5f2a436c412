/*
 * Washes a living entity on the server after the fan's splashing process handles it. Dirt, blood
 * and charring drop by configured rates, and wetness rises toward 1. Mask seeds are cleared or
 * reseeded, splash particles and sometimes a sound are sent, and the new state is synced. Every
 * value is read from and written to the shared weathering store by UUID, so the sync at the end
 * has to follow all the writes.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects particle effects and washing logic into Create's Washing/Splashing
 * Fan Processing Type.
 * After Create's own handling, this washes off dirt, blood and charring,
 * raises wetness and plays a splash effect.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes$SplashingType", remap = false)
public class CreateSplashingTypeMixin {

    @Inject(method = "affectEntity", at = @At("TAIL"), remap = false, require = 0)
    private void onAffectEntity(Entity entity, Level world, CallbackInfo ci) {
        // The store is only changed server-side, and the server then pushes the result to clients.
        if (world.isClientSide()) {
            return;
        }

        // Non-living or dead entities are skipped and get no particles.
        if (entity instanceof LivingEntity livingEntity && livingEntity.isAlive()) {
            UUID uuid = livingEntity.getUUID();
            WeatheringConfig config = WeatheringConfig.get();

            float oldDirt = WeatheringDataManager.getDirt(uuid);
            float oldBlood = WeatheringDataManager.getBlood(uuid);
            float oldChar = WeatheringDataManager.getCharred(uuid);
            float oldWet = WeatheringDataManager.getWetness(uuid);

            // Change state only if needed
            if (oldDirt > 0f || oldBlood > 0f || oldChar > 0f || oldWet < 1.0f) {
                // A clean entity that is already fully wet fails the check above, so it gets no
                // particles and no sync. Otherwise each call moves values one step: dirt 0.3 at a
                // rate of 0.1 becomes 0.2.
                float newDirt = Math.max(0f, oldDirt - config.createDirtWashRate);
                float newBlood = Math.max(0f, oldBlood - config.createBloodWashRate);
                float newChar = Math.max(0f, oldChar - config.createCharredWashRate);
                float newWet = Math.min(1.0f, oldWet + config.createWetnessFillRate);

                // Apply back to basic storage manager
                for (int i = 0; i < 4; i++) {
                    // Each of the four dirt layers is lowered by the dirt rate on its own, while
                    // newDirt, taken from the combined dirt value, only decides whether the dirt
                    // mask is cleared.
                    WeatheringDataManager.setDirtLayer(uuid, i, WeatheringDataManager.getDirtLayer(uuid, i) - config.createDirtWashRate);
                }
                WeatheringDataManager.setBlood(uuid, newBlood);
                WeatheringDataManager.setCharred(uuid, newChar);
                WeatheringDataManager.setWetness(uuid, newWet);

                // Clear masks if fully washed
                if (newDirt <= 0f)
                    WeatheringDataManager.setDirtMaskIndex(uuid, 0);
                // A mask index of 0 is written once an amount reaches zero.
                if (newBlood <= 0f)
                    WeatheringDataManager.setBloodMaskIndex(uuid, 0);
                if (newChar <= 0f)
                    WeatheringDataManager.setCharMaskIndex(uuid, 0);

                // An entity going from dry to wet gets a new random seed below 10000, so its
                // splash shape changes. One that was already wet keeps its seed.
                if (newWet <= 0f) {
                    WeatheringDataManager.setWetMaskIndex(uuid, 0);
                } else if (oldWet <= 0f && newWet > 0f) {
                    // Just got wet: trigger splash random shape seed
                    WeatheringDataManager.setWetMaskIndex(uuid, livingEntity.getRandom().nextInt(10000));
                }

                // Trigger visuals (Splash particles and gentle effects)
                if (world instanceof ServerLevel serverWorld) {
                    // Burst of water/splash particles
                    serverWorld.sendParticles(ParticleTypes.SPLASH,
                            livingEntity.getX(), livingEntity.getY() + 0.7, livingEntity.getZ(),
                            14, 0.25, 0.45, 0.25, 0.15);

                    // Create-style cloud puffs
                    if (world.getRandom().nextFloat() < 0.35f) {
                        // The cloud, bubble and sound rolls are independent per call (35, 30 and
                        // 12 percent), so a long wash shows them now and then rather than every
                        // time.
                        serverWorld.sendParticles(ParticleTypes.CLOUD,
                                livingEntity.getX(), livingEntity.getY() + 0.8, livingEntity.getZ(),
                                2, 0.15, 0.3, 0.15, 0.1);
                    }

                    // Bubbles rising
                    if (world.getRandom().nextFloat() < 0.3f) {
                        serverWorld.sendParticles(ParticleTypes.BUBBLE,
                                livingEntity.getX(), livingEntity.getY() + 0.5, livingEntity.getZ(),
                                3, 0.2, 0.3, 0.2, 0.08);
                    }

                    // Very faint, non-annoying splash sound
                    if (world.getRandom().nextFloat() < 0.12f) {
                        // A null player argument makes the sound reach every nearby player.
                        serverWorld.playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                                SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 0.35f, 1.3f);
                    }
                }

                // Sync changes to all tracking clients
                WeatheringNetworking.syncToClients(livingEntity);
            }
        }
    }
}
