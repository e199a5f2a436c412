/*
 * Draws weathering overlays (charred skin, wetness, frost, dirt, blood and every effect in
 * SkinEffectRegistry) on the local player's first-person arms by hooking AvatarRenderer's
 * renderRightHand and renderLeftHand. The HEAD hooks hide both sleeves when an outer-layer-hiding
 * effect is strong enough. The TAIL hooks pass the matching arm and sleeve parts to
 * renderWeatheringArm, which submits each overlay in turn. Each overlay re-submits the arm and
 * sleeve with a translucent mask texture, a slightly enlarged scale and an ARGB tint whose alpha
 * follows the effect level. Levels come from WeatheringDataManager, and dirt peaks and color
 * transitions are shared with WeatheringFeatureRenderer through its static MAX_DIRT_LEVELS and
 * LAYER_TRANSITIONS maps.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.SkinColorCache;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class PlayerEntityRendererMixin {
    /**
     * Runs before vanilla draws the right hand, so the sleeves are already hidden when the sleeve
     * part is submitted.
     */
    @Inject(method = "renderRightHand", at = @At("HEAD"))
    private void hideRightSleeve(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, Identifier skinTexture, boolean isSlim,
            CallbackInfo ci) {
        hideSleeveIfNeeded();
    }

    /**
     * Runs after vanilla has submitted the right hand, so the overlays come after the base arm;
     * true selects the right-arm offset used for the dirt color factor.
     */
    @Inject(method = "renderRightHand", at = @At("TAIL"))
    private void onRenderRightArm(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, Identifier skinTexture, boolean isSlim,
            CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not an AvatarRenderer at
        // compile time; at runtime this code is merged into the renderer, so the cast holds.
        AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object) this;
        PlayerModel model = renderer.getModel();
        renderWeatheringArm(matrices, submitNodeCollector, light, skinTexture, isSlim, model.rightArm, model.rightSleeve, true);
    }

    /**
     * Left-hand counterpart of hideRightSleeve; the shared helper hides both sleeves at once.
     */
    @Inject(method = "renderLeftHand", at = @At("HEAD"))
    private void hideLeftSleeve(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, Identifier skinTexture, boolean isSlim,
            CallbackInfo ci) {
        hideSleeveIfNeeded();
    }

    /**
     * Left-hand counterpart of onRenderRightArm; false selects the left-arm offset for the dirt
     * color factor.
     */
    @Inject(method = "renderLeftHand", at = @At("TAIL"))
    private void onRenderLeftArm(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, Identifier skinTexture, boolean isSlim,
            CallbackInfo ci) {
        AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object) this;
        PlayerModel model = renderer.getModel();
        renderWeatheringArm(matrices, submitNodeCollector, light, skinTexture, isSlim, model.leftArm, model.leftSleeve, false);
    }

    // Hides both sleeves while any effect that hides outer layers is noticeably active
    @Unique
    private void hideSleeveIfNeeded() {
        Minecraft client = Minecraft.getInstance();
        // Without a local player there is no UUID to look up, so the sleeves are left untouched.
        if (client.player == null)
            return;

        // Every lookup uses the local player's UUID, because these hooks only run for the
        // first-person hands.
        UUID uuid = client.player.getUUID();
        // Keeps the highest level among the flagged effects: levels 0.02 and 0.3 give 0.3. An
        // empty registry leaves it at 0, so nothing is hidden.
        float maxLevel = 0.0f;
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            if (effect.isHideOuterLayers()) {
                float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
                if (level > maxLevel)
                    maxLevel = level;
            }
        }

        // Effects at or below 0.05 leave the sleeves as they are, so a barely active effect does
        // not strip them.
        if (maxLevel > 0.05f) {
            AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object) this;
            PlayerModel model = renderer.getModel();
            model.rightSleeve.visible = false;
            model.leftSleeve.visible = false;
        }
    }
    /**
     * Submits the overlays for one arm in a fixed order: charred, wetness, frost, dirt, blood,
     * then registry effects. The fixed passes use growing scales from 1.001 to 1.005, so each sits
     * just outside the earlier ones, and every pass resets the scales to 1.0 afterwards.
     */
    @Unique
    private void renderWeatheringArm(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, Identifier skinTexture, boolean isSlim,
            ModelPart arm, ModelPart sleeve, boolean isRightArm) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null)
            return;

        UUID uuid = client.player.getUUID();

        // All four levels are read once up front. Each one only draws above 0.01 and when its
        // config toggle is on.
        float bloodLevel = WeatheringDataManager.getBlood(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float charLevel = WeatheringDataManager.getCharred(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);
        // The skin colors sampled from the player's texture feed adaptive dirt, adaptive blood and
        // adaptive registry effects.
        SkinColorCache.ColorData colors = SkinColorCache.getColors(skinTexture);
        WeatheringConfig config = WeatheringConfig.get();

        // Render Charred (black/burned skin)
        if (charLevel > 0.01f && config.showCharred && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int charSeed = WeatheringDataManager.getCharMaskIndex(uuid);
            // Math.abs folds negative seeds into a valid index: a seed of -7 with 3 masks gives 7
            // % 3 = 1. The isEmpty check above keeps the modulo from dividing by zero.
            int charIndex = Math.abs(charSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            Identifier selectedChar = WeatheringFeatureRenderer.DIRT_MASKS.get(charIndex);
            float r = 0.06f, g = 0.06f, b = 0.06f;
            // Enlarging the parts a little keeps the overlay off the arm surface, so it is not
            // drawn at the same depth as the skin.
            arm.xScale = arm.yScale = arm.zScale = 1.001f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.001f;
            // Alpha comes from the level and the color is a fixed near-black: a level of 0.5 gives
            // alpha byte 127 and channel bytes of 15 each, so 0x7F0F0F0F.
            int argbColor = ((int) (charLevel * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8)
                    | (int) (b * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedChar);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            // The arm and sleeve parts belong to the renderer's model, so they are set back to
            // normal size before the next pass or the next use of the model.
            arm.xScale = arm.yScale = arm.zScale = 1.0f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
        }

        // Render Wetness (dark bluish tint overlay)
        if (wetLevel > 0.01f && config.showWetness && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int wetSeed = WeatheringDataManager.getWetMaskIndex(uuid);
            int wetIndex = Math.abs(wetSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            Identifier selectedWet = WeatheringFeatureRenderer.DIRT_MASKS.get(wetIndex);
            float r = 0.2f, g = 0.22f, b = 0.26f;
            // Wetness is capped at 45% opacity: a level of 1.0 gives alpha byte 114.
            float alpha = wetLevel * 0.45f;
            arm.xScale = arm.yScale = arm.zScale = 1.002f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.002f;
            int argbColor = ((int) (alpha * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8)
                    | (int) (b * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedWet);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            arm.xScale = arm.yScale = arm.zScale = 1.0f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
        }

        // Render Frost (white overlay with light blue tint)
        if (frostLevel > 0.01f && config.showFrost && !WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int frostSeed = WeatheringDataManager.getFrostMaskIndex(uuid);
            int frostIndex = Math.abs(frostSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            Identifier selectedFrost = WeatheringFeatureRenderer.DIRT_MASKS.get(frostIndex);
            float r = 0.88f, g = 0.96f, b = 1.0f;
            // Frost reaches up to 85% opacity: a level of 1.0 gives alpha byte 216.
            float alpha = frostLevel * 0.85f;
            arm.xScale = arm.yScale = arm.zScale = 1.003f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.003f;
            int argbColor = ((int) (alpha * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8)
                    | (int) (b * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedFrost);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            arm.xScale = arm.yScale = arm.zScale = 1.0f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
        }

        // Render Dirt
        if (config.showDirt) {
            // Without layering, the four dirt layers draw as one overlay, using the type reported
            // by getDirtType and their combined level.
            if (!config.enableLayering) {
                int activeType = WeatheringDataManager.getDirtType(uuid);
                float totalLevel = 0;
                // The sum is clamped to 1.0: layers of 0.3, 0.5, 0.4 and 0 give 1.2, which becomes
                // 1.0.
                for (int i = 0; i < 4; i++)
                    totalLevel += WeatheringDataManager.getDirtLayer(uuid, i);
                totalLevel = Math.min(1.0f, totalLevel);
                if (totalLevel > 0.01f) {
                    renderArmLayerSingle(activeType, totalLevel, uuid, arm, sleeve, matrices, submitNodeCollector, light,
                            config, colors, isRightArm);
                } else {
                    // Dropping the stored peak once the combined dirt is gone means the next dirt
                    // build-up starts its stages again from zero; the key is the same one
                    // renderArmLayerSingle writes.
                    WeatheringFeatureRenderer.MAX_DIRT_LEVELS.remove(uuid.toString() + "_0_single_max");
                }
            } else {
                // With layering, i is the draw position and getLayerOrder picks which dirt type is
                // drawn there; the position decides that layer's scale.
                for (int i = 0; i < 4; i++) {
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    renderArmLayer(layerType, i, uuid, arm, sleeve, matrices, submitNodeCollector, light, config, colors,
                            isRightArm);
                }
            }
        }

        if (bloodLevel > 0.01f && config.showBlood && !WeatheringFeatureRenderer.BLOOD_MASKS.isEmpty()) {
            int bloodSeed = WeatheringDataManager.getBloodMaskIndex(uuid);
            int bloodIndex = Math.abs(bloodSeed) % WeatheringFeatureRenderer.BLOOD_MASKS.size();
            Identifier selectedBlood = WeatheringFeatureRenderer.BLOOD_MASKS.get(bloodIndex);

            // Only the low 24 bits of the configured color are used, so any alpha bits in it are
            // ignored.
            int hex = config.customBloodColor & 0xFFFFFF;
            float customR = ((hex >> 16) & 0xFF) / 255.0f;
            float customG = ((hex >> 8) & 0xFF) / 255.0f;
            float customB = (hex & 0xFF) / 255.0f;

            float bR, bG, bB;
            if (config.useAdaptiveBlood) {
                // Luma weights turn the skin color into a brightness, and the custom color is
                // scaled by 1.5 times it: a brightness of 0.4 scales red 0.8 to 0.48, while a
                // brightness of 0.9 would give 1.08, clamped to 1.0.
                float skinBrightnessFactor = 0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b;
                bR = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                bG = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                bB = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
            } else {
                bR = customR;
                bG = customG;
                bB = customB;
            }

            // Blood uses the largest fixed scale and comes after dirt, so it sits over the dirt
            // layers.
            arm.xScale = arm.yScale = arm.zScale = 1.005f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.005f;
            int argbColor = ((int) (bloodLevel * 255) << 24) | ((int) (bR * 255) << 16) | ((int) (bG * 255) << 8)
                    | (int) (bB * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedBlood);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            arm.xScale = arm.yScale = arm.zScale = 1.0f;
            sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
        }

        // Render dynamic effects from the registry
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            if (level > 0.01f) {
                int seed = WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId());
                // Slim-arm masks are used only when the model is slim and the effect supplies a
                // non-empty slim list; otherwise the regular mask list is used.
                List<Identifier> textures = isSlim && effect.getSlimMaskTextures() != null
                        && !effect.getSlimMaskTextures().isEmpty() ? effect.getSlimMaskTextures()
                        : effect.getMaskTextures();

                // Fallback mask for effects that supply no textures, so the effect still draws.
                Identifier texture = Identifier.fromNamespaceAndPath("skin_weathering", "textures/entity/textures_dirt/dirt_mask.png");
                if (textures != null && !textures.isEmpty()) {
                    // Picks the mask the same way as the fixed passes: the absolute seed modulo
                    // the list size.
                    int index = Math.abs(seed) % textures.size();
                    texture = textures.get(index);
                }

                float r, g, b;
                // Adaptive effects use the same brightness formula as adaptive blood, applied to
                // the effect's default color.
                if (effect.isUseAdaptiveColor()) {
                    float skinBrightnessFactor = 0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b;
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    float customR = ((hex >> 16) & 0xFF) / 255.0f;
                    float customG = ((hex >> 8) & 0xFF) / 255.0f;
                    float customB = (hex & 0xFF) / 255.0f;
                    r = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    g = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    b = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    r = ((hex >> 16) & 0xFF) / 255.0f;
                    g = ((hex >> 8) & 0xFF) / 255.0f;
                    b = (hex & 0xFF) / 255.0f;
                }

                RenderType layer;
                // GLOW effects use the eyes render type, and every other blend mode is drawn
                // translucent.
                if (effect.getBlendMode() == SkinEffect.BlendMode.GLOW) {
                    layer = RenderTypes.eyes(texture);
                } else {
                    layer = RenderTypes.entityTranslucent(texture);
                }

                // Unlike the fixed passes, the scale comes from each effect and is reset to 1.0
                // after its two submits.
                float sc = effect.getScale();
                arm.xScale = arm.yScale = arm.zScale = sc;
                sleeve.xScale = sleeve.yScale = sleeve.zScale = sc;
                int argbColor = ((int) (level * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8)
                        | (int) (b * 255);
                submitNodeCollector.submitModelPart(arm, matrices, layer, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                submitNodeCollector.submitModelPart(sleeve, matrices, layer, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                arm.xScale = arm.yScale = arm.zScale = 1.0f;
                sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
            }
        }
    }

    /**
     * Draws one dirt layer when layering is on. It tracks that layer's peak level, picks the color
     * (an active transition overrides the adaptive color) and then draws either staged masks or
     * one mask.
     */
    @Unique
    private void renderArmLayer(int layerType, int renderOrderIndex, UUID uuid, ModelPart arm, ModelPart sleeve,
            PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, WeatheringConfig config,
            SkinColorCache.ColorData colors, boolean isRightArm) {
        // The level, mask seed and peak key all use the layer type, or 0 when layering is off.
        float layerLevel = WeatheringDataManager.getDirtLayer(uuid, config.enableLayering ? layerType : 0);
        String maxLevelKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0);
        // A clean layer clears its stored peak and draws nothing.
        if (layerLevel <= 0.01f) {
            WeatheringFeatureRenderer.MAX_DIRT_LEVELS.remove(maxLevelKey);
            return;
        }

        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, config.enableLayering ? layerType : 0);
        // This keeps the peak level seen for this player and layer since it was last clean, so
        // the result never drops while it is dirty. The sequential stages follow that peak while
        // washing fades them. With a peak of 0.8 and a current level of 0.4, washRatio is 0.5.
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey,
                (k, currentMax) -> (currentMax == null || layerLevel > currentMax) ? layerLevel : currentMax);

        // The ratio stays 1.0 when the peak is tiny, so the division never uses a near-zero
        // divisor.
        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            washRatio = layerLevel / maxLevel;
        }

        // The base color depends on the layer type, the biome recorded for that layer and the
        // sampled skin color.
        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(layerType,
                WeatheringDataManager.getLayerBiomeType(uuid, layerType), colors.skinLuminance, colors.r, colors.g,
                colors.b);
        float r = finalColors.r;
        float g = finalColors.g;
        float b = finalColors.b;

        // The "_multi" or "_single" suffix keeps layered and combined transitions apart. When a
        // transition exists, its current color replaces the adaptive one.
        String transitionKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0)
                + (config.enableLayering ? "_multi" : "_single");
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS.get(transitionKey);
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        // The arm-specific offset and the mask seed give a factor that scales the color, and each
        // channel is then clamped to 0..1 before it is packed.
        int offset = isRightArm ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);
        float vr = Math.max(0.0f, Math.min(1.0f, r * factor));
        float vg = Math.max(0.0f, Math.min(1.0f, g * factor));
        float vb = Math.max(0.0f, Math.min(1.0f, b * factor));

        // Later layers grow slightly larger: position 0 gives 1.0041 and position 3 gives 1.005.
        float layerScale = 1.004f + renderOrderIndex * 0.0003f + 0.0001f;
        arm.xScale = arm.yScale = arm.zScale = layerScale;
        sleeve.xScale = sleeve.yScale = sleeve.zScale = layerScale;

        // The peak is split into four quarter bands, and each band fades in its own stage texture.
        // A peak of 0.6 gives stage alphas 1, 1, 0.4 and 0; with a wash ratio of 0.5 they become
        // 0.5, 0.5, 0.2 and 0.
        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);
            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start)
                    stageAlpha = 0.0f;
                else if (maxLevel >= end)
                    stageAlpha = 1.0f;
                else
                    stageAlpha = (maxLevel - start) / 0.25f;

                // Washing fades every stage by the same ratio, while the peak keeps the same
                // stages visible.
                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    // Stages in the group are numbered from 1, so loop index i picks stage i + 1.
                    Identifier stageTex = group.getStage(i + 1);
                    int argbColor = ((int) (stageAlpha * 255) << 24) | ((int) (vr * 255) << 16) | ((int) (vg * 255) << 8)
                            | (int) (vb * 255);
                    RenderType rt = RenderTypes.entityTranslucent(stageTex);
                    submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                    submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                }
            }
        } else if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            // Without staged masks, one mask is drawn whose opacity follows the current level
            // directly rather than the peak.
            int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            Identifier selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);
            int argbColor = ((int) (layerLevel * 255) << 24) | ((int) (vr * 255) << 16) | ((int) (vg * 255) << 8)
                    | (int) (vb * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedDirt);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
        }

        arm.xScale = arm.yScale = arm.zScale = 1.0f;
        sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
    }

    /**
     * Combined-dirt counterpart of renderArmLayer. It takes the summed level and the active type,
     * uses the layer-0 mask seed and keeps its own peak under a "_single_max" key.
     */
    @Unique
    private void renderArmLayerSingle(int activeType, float totalLevel, UUID uuid, ModelPart arm, ModelPart sleeve,
            PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, WeatheringConfig config,
            SkinColorCache.ColorData colors, boolean isRightArm) {
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, 0);
        // Same key the caller removes when the combined level drops to 0.01 or below, which resets
        // this peak.
        String maxLevelKey = uuid.toString() + "_0_single_max";
        float maxLevel = WeatheringFeatureRenderer.MAX_DIRT_LEVELS.compute(maxLevelKey,
                (k, currentMax) -> (currentMax == null || totalLevel > currentMax) ? totalLevel : currentMax);

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            washRatio = totalLevel / maxLevel;
        }

        WeatheringFeatureRenderer.AdaptiveColor finalColors = WeatheringFeatureRenderer.calculateAdaptiveDirtColor(activeType,
                WeatheringDataManager.getLayerBiomeType(uuid, activeType), colors.skinLuminance, colors.r, colors.g,
                colors.b);
        float r = finalColors.r;
        float g = finalColors.g;
        float b = finalColors.b;

        // Combined dirt reads its transition color under the "_0_single" key.
        String transitionKey = uuid.toString() + "_0_single";
        WeatheringFeatureRenderer.ColorTransitionState transition = WeatheringFeatureRenderer.LAYER_TRANSITIONS.get(transitionKey);
        if (transition != null) {
            r = transition.currentR;
            g = transition.currentG;
            b = transition.currentB;
        }

        int offset = isRightArm ? 53 : 41;
        float factor = WeatheringFeatureRenderer.getPartFactor(layerSeed, offset);
        float vr = Math.max(0.0f, Math.min(1.0f, r * factor));
        float vg = Math.max(0.0f, Math.min(1.0f, g * factor));
        float vb = Math.max(0.0f, Math.min(1.0f, b * factor));

        // Fixed scale equal to that of the first layered dirt layer, because only one dirt overlay
        // is drawn here.
        float layerScale = 1.0041f;
        arm.xScale = arm.yScale = arm.zScale = layerScale;
        sleeve.xScale = sleeve.yScale = sleeve.zScale = layerScale;

        if (config.sequentialDirt && !WeatheringFeatureRenderer.DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size();
            WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(groupIndex);
            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start)
                    stageAlpha = 0.0f;
                else if (maxLevel >= end)
                    stageAlpha = 1.0f;
                else
                    stageAlpha = (maxLevel - start) / 0.25f;

                stageAlpha *= washRatio;

                if (stageAlpha > 0.01f) {
                    Identifier stageTex = group.getStage(i + 1);
                    int argbColor = ((int) (stageAlpha * 255) << 24) | ((int) (vr * 255) << 16) | ((int) (vg * 255) << 8)
                            | (int) (vb * 255);
                    RenderType rt = RenderTypes.entityTranslucent(stageTex);
                    submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                    submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
                }
            }
        } else if (!WeatheringFeatureRenderer.DIRT_MASKS.isEmpty()) {
            int dirtIndex = Math.abs(layerSeed) % WeatheringFeatureRenderer.DIRT_MASKS.size();
            Identifier selectedDirt = WeatheringFeatureRenderer.DIRT_MASKS.get(dirtIndex);
            // Alpha follows the clamped combined level, so it never exceeds 255.
            int argbColor = ((int) (totalLevel * 255) << 24) | ((int) (vr * 255) << 16) | ((int) (vg * 255) << 8)
                    | (int) (vb * 255);
            RenderType rt = RenderTypes.entityTranslucent(selectedDirt);
            submitNodeCollector.submitModelPart(arm, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
            submitNodeCollector.submitModelPart(sleeve, matrices, rt, light, OverlayTexture.NO_OVERLAY, null, argbColor, null, 0);
        }

        arm.xScale = arm.yScale = arm.zScale = 1.0f;
        sleeve.xScale = sleeve.yScale = sleeve.zScale = 1.0f;
    }
}
