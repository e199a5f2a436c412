/*
 * Adds a cold shiver to the player model each time its pose is set up. The render state's id is
 * resolved to a live entity in the client level. That entity's UUID keys the weathering store for
 * snow coverage and an optional explicit shake intensity. The intensity is zeroed when all four
 * armor slots are filled. It then scales three sine and cosine waves applied to the rotations of
 * the head, body, arms, legs and their outer-layer parts.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public class BipedEntityModelMixin {

    /**
     * Injecting at TAIL means vanilla animation has already posed the parts, so the offsets below
     * stack on walking or swinging instead of being overwritten by it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void onSetupAnim(AvatarRenderState state, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // With no client level loaded there is nothing to look up, and the model keeps its vanilla
        // pose.
        if (client.level == null)
            return;

        Entity entity = client.level.getEntity(state.id);
        if (entity == null)
            return;

        UUID uuid = entity.getUUID();

        float snow = 0;
        // With layering on, snow comes from its own layer (index 3). Otherwise the single layer at
        // index 0 counts as snow only while the current dirt type is 3.
        if (WeatheringConfig.get().enableLayering) {
            // 3 is the snow layer index
            snow = WeatheringDataManager.getDirtLayer(uuid, 3);
        } else if (WeatheringDataManager.getDirtType(uuid) == 3) {
            snow = WeatheringDataManager.getDirtLayer(uuid, 0);
        }

        // Use explicit shake intensity if set, otherwise fall back to snow coverage
        float shakeIntensity = WeatheringDataManager.getShakeIntensity(uuid);
        if (shakeIntensity < 0) {
            // Negative means not explicitly set, use snow coverage as intensity
            shakeIntensity = 0;
            // Coverage up to 0.05 gives no shake, and above it intensity rises linearly to 1 at
            // 0.5. Example: snow 0.275 gives (0.275 - 0.05) / 0.45 = 0.5.
            if (snow > 0.05F) {
                shakeIntensity = Math.min(1.0F, (snow - 0.05F) / 0.45F);
            }
        }

        // Cold Resistance Check
        boolean fullArmor = state.headEquipment != null && !state.headEquipment.isEmpty() &&
                state.chestEquipment != null && !state.chestEquipment.isEmpty() &&
                state.legsEquipment != null && !state.legsEquipment.isEmpty() &&
                state.feetEquipment != null && !state.feetEquipment.isEmpty();

        // This also cancels an explicitly set intensity; any single empty slot keeps the shake.
        if (fullArmor) {
            shakeIntensity = 0; // Reduce shake severity to 0 if fully armored
        }

        // Only apply shaking effect if enabled in config and not disabled for this
        // entity
        if (WeatheringConfig.get().enableShaking && !WeatheringDataManager.isShakeDisabled(uuid)
                && shakeIntensity > 0.0F) {
            // ageInTicks grows by about one per tick, so 15 radians per tick gives a fast tremor.
            // The 0.87 and 1.13 factors keep the three waves out of step.
            float speed = 15.0F;
            float animationProgress = state.ageInTicks;

            float shakeRot = (float) Math.sin(animationProgress * speed) * 0.07F * shakeIntensity;
            float shakeDown = (float) Math.cos(animationProgress * speed * 0.87F) * 0.05F * shakeIntensity;
            float shakeUpDown = (float) Math.sin(animationProgress * speed * 1.13F) * 0.035F * shakeIntensity;

            PlayerModel model = (PlayerModel) (Object) this;

            // Z rotation of head, hat, body and jacket is set outright, replacing vanilla's tilt,
            // while x rotations and all limb rotations are added on. At full intensity the tilt
            // peaks at 0.07 radians.
            model.head.zRot = shakeRot;
            model.head.xRot += shakeDown;

            model.hat.zRot = shakeRot;
            model.hat.xRot += shakeDown;

            model.body.zRot = shakeRot * 0.5f;
            model.body.xRot += shakeUpDown * 0.3f;
            model.jacket.zRot = shakeRot * 0.5f;
            model.jacket.xRot += shakeUpDown * 0.3f;

            model.rightArm.zRot += shakeRot * 0.7f;
            model.rightArm.xRot += shakeDown * 0.5f;
            model.rightSleeve.zRot += shakeRot * 0.7f;
            model.rightSleeve.xRot += shakeDown * 0.5f;

            model.leftArm.zRot -= shakeRot * 0.7f;
            model.leftArm.xRot -= shakeDown * 0.5f;
            model.leftSleeve.zRot -= shakeRot * 0.7f;
            model.leftSleeve.xRot -= shakeDown * 0.5f;

            model.rightLeg.zRot += shakeUpDown * 0.3f;
            model.rightPants.zRot += shakeUpDown * 0.3f;
            model.leftLeg.zRot -= shakeUpDown * 0.3f;
            model.leftPants.zRot -= shakeUpDown * 0.3f;
        }
    }
}
