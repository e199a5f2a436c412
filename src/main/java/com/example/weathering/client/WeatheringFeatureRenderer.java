/*
 * Draws weathering overlays on player models: dirt, wetness, blood, frost, registered custom
 * effects, and a breath puff in front of the head. loadMasks fills the static texture lists from
 * the resource manager. Each submit call then reads per-player levels and mask seeds from
 * WeatheringDataManager, picks textures from those lists by seed, tints them, and submits the
 * parent model again at slightly enlarged scales. State that must last across frames lives in
 * static concurrent maps keyed by UUID-based strings: smoothed dirt colours, peak dirt levels, and
 * the captured pose of the current breath puff.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;
import com.example.weathering.WeatheringDataManager;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * A render layer over the avatar render state whose submit draws every overlay for one player.
 * Most overlays are skipped while the mask lists are still empty.
 */
public class WeatheringFeatureRenderer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Holds every .png under textures_dirt in the skin_weathering namespace, grouped or not.
     * Wetness and frost also pick their masks from this list, and after loadMasks it holds at
     * least the default dirt mask.
     */
    public static final List<Identifier> DIRT_MASKS = new ArrayList<>();
    /**
     * Holds the blood masks from textures_blood. loadMasks adds a default blood mask when the
     * folder yields none.
     */
    public static final List<Identifier> BLOOD_MASKS = new ArrayList<>();

    /**
     * Four textures for one dirt group, drawn as stacked stages as the peak dirt level rises.
     * loadMasks fills any stage a group lacks from the stage below it.
     */
    public static class DirtMaskGroup {
        public final Identifier stage1, stage2, stage3, stage4;
        public DirtMaskGroup(Identifier s1, Identifier s2, Identifier s3, Identifier s4) {
            this.stage1 = s1; this.stage2 = s2; this.stage3 = s3; this.stage4 = s4;
        }
        /**
         * Stages are 1-based, and any value outside 1 to 4 returns the first stage.
         */
        public Identifier getStage(int stage) {
            return switch (stage) {
                case 1 -> stage1;
                case 2 -> stage2;
                case 3 -> stage3;
                case 4 -> stage4;
                default -> stage1;
            };
        }
    }
    
    /**
     * Holds the sequential groups built by loadMasks. A player's group is the absolute mask seed
     * modulo this list's size, so the choice depends on list order, which follows the resource
     * map's iteration.
     */
    public static final List<DirtMaskGroup> DIRT_MASK_GROUPS = new ArrayList<>();

    /**
     * Texture sampled for the breath cubes. drawVertex gives every vertex UV 0,0, so each cube
     * samples it at one point.
     */
    private static final Identifier GENERIC_PARTICLE_TEXTURE = Identifier.fromNamespaceAndPath("minecraft","textures/particle/generic_0.png");
    /**
     * Used when a group has no stage 1, when no groups or dirt masks load, and when a custom
     * effect lists no textures.
     */
    private static final Identifier DEFAULT_DIRT_MASK = Identifier.fromNamespaceAndPath("skin_weathering","textures/entity/textures_dirt/dirt_mask.png");

    /**
     * Smoothed dirt tint for one key in LAYER_TRANSITIONS. The render methods move it 5% of the
     * way toward the target colour on each call.
     */
    public static class ColorTransitionState {
        public float currentR, currentG, currentB;
        public ColorTransitionState(float r, float g, float b) { this.currentR = r; this.currentG = g; this.currentB = b; }
    }

    /**
     * Head rotation in radians and pivot in model pixel units, copied from the head part when a
     * breath puff starts.
     */
    public static class HeadRotationState {
        public final float yaw, pitch, roll, pivotX, pivotY, pivotZ;
        public HeadRotationState(float yaw, float pitch, float roll, float pivotX, float pivotY, float pivotZ) {
            this.yaw = yaw; this.pitch = pitch; this.roll = roll;
            this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        }
    }

    /**
     * Pose captured on the first frame of a breath puff: head rotation, render position and body
     * yaw. Later frames of the same puff use it to stay anchored to where the puff began.
     */
    public static class BreathState {
        public final HeadRotationState headRotation;
        public final Vec3 startPos;
        public final float bodyYaw;
        public BreathState(HeadRotationState headRotation, Vec3 startPos, float bodyYaw) {
            this.headRotation = headRotation; this.startPos = startPos; this.bodyYaw = bodyYaw;
        }
    }

    /**
     * Keys are the uuid, the dirt slot and "_multi" in layered mode, or the uuid plus "_0_single"
     * in the non-layered path. Entries are created on first use, and nothing in this class removes
     * them.
     */
    public static final ConcurrentHashMap<String, ColorTransitionState> LAYER_TRANSITIONS = new ConcurrentHashMap<>();
    /**
     * One entry per player with a puff in progress. submit removes it between puffs so the next
     * puff captures a fresh pose.
     */
    private static final ConcurrentHashMap<UUID, BreathState> BREATH_STATES = new ConcurrentHashMap<>();
    /**
     * Highest dirt level seen for each key since the level last fell to 0.01 or below. The current
     * level divided by this peak gives the wash ratio, which fades stages without dropping them.
     */
    public static final ConcurrentHashMap<String, Float> MAX_DIRT_LEVELS = new ConcurrentHashMap<>();

    public WeatheringFeatureRenderer(RenderLayerParent<AvatarRenderState, PlayerModel> context) {
        super(context);
    }

    /**
     * Clears and rebuilds all three mask lists from the resource manager. The render paths check
     * each list for emptiness before taking an index modulo its size.
     */
    public static void loadMasks(ResourceManager resourceManager) {
        DIRT_MASKS.clear();
        BLOOD_MASKS.clear();
        DIRT_MASK_GROUPS.clear();

        // Only .png files in the skin_weathering namespace count, so masks from other namespaces
        // in the same folder are ignored.
        Map<Identifier, Resource> bloodResources = resourceManager.listResources("textures/entity/textures_blood", 
            location -> location.getPath().endsWith(".png") && location.getNamespace().equals("skin_weathering"));
            
        for (Identifier id : bloodResources.keySet()) {
            BLOOD_MASKS.add(id);
        }

        Map<Identifier, Resource> dirtResources = resourceManager.listResources("textures/entity/textures_dirt", 
            location -> location.getPath().endsWith(".png") && location.getNamespace().equals("skin_weathering"));
            
        // Maps group folder name to stage number to texture. It is filled before any group is
        // built, so stages can arrive in any order.
        Map<String, Map<Integer, Identifier>> tempGroups = new HashMap<>();

        for (Identifier id : dirtResources.keySet()) {
            DIRT_MASKS.add(id);
            String path = id.getPath();
            
            String prefix = "textures/entity/textures_dirt/";
            // A file below a subfolder of textures_dirt joins the group named after the first
            // folder, e.g. textures_dirt/mud/stage-2.png gives group mud, stage 2. Files directly
            // in textures_dirt have no slash left in their subpath and only go into DIRT_MASKS.
            if (path.startsWith(prefix)) {
                String subPath = path.substring(prefix.length());
                int slashIndex = subPath.indexOf('/');
                if (slashIndex != -1) {
                    String groupName = subPath.substring(0, slashIndex);
                    String fileName = subPath.substring(slashIndex + 1);
                    
                    // The first of stage-1 to stage-4 found in the file name sets the stage, and a
                    // file with none of them joins no group. A later file with the same group and
                    // stage replaces the earlier one.
                    int stageNum = -1;
                    if (fileName.contains("stage-1")) stageNum = 1;
                    else if (fileName.contains("stage-2")) stageNum = 2;
                    else if (fileName.contains("stage-3")) stageNum = 3;
                    else if (fileName.contains("stage-4")) stageNum = 4;
                    
                    if (stageNum != -1) {
                        tempGroups.computeIfAbsent(groupName, k -> new HashMap<>()).put(stageNum, id);
                    }
                }
            }
        }

        // Missing stages copy the stage below, so every stage index yields a texture. For example,
        // a group with only stage-2 and stage-4 becomes default, stage-2, stage-2, stage-4.
        for (Map.Entry<String, Map<Integer, Identifier>> entry : tempGroups.entrySet()) {
            Map<Integer, Identifier> stageMap = entry.getValue();
            Identifier s1 = stageMap.get(1);
            Identifier s2 = stageMap.get(2);
            Identifier s3 = stageMap.get(3);
            Identifier s4 = stageMap.get(4);
            
            if (s1 == null) s1 = DEFAULT_DIRT_MASK;
            if (s2 == null) s2 = s1;
            if (s3 == null) s3 = s2;
            if (s4 == null) s4 = s3;

            DIRT_MASK_GROUPS.add(new DirtMaskGroup(s1, s2, s3, s4));
        }

        // With no subfolder groups, each loose dirt mask becomes a one-texture group, so
        // sequential rendering still varies the mask by seed.
        if (DIRT_MASK_GROUPS.isEmpty() && !DIRT_MASKS.isEmpty()) {
            for (Identifier fallbackId : DIRT_MASKS) {
                DIRT_MASK_GROUPS.add(new DirtMaskGroup(fallbackId, fallbackId, fallbackId, fallbackId));
            }
        }

        // Guarantees this method never leaves DIRT_MASK_GROUPS empty.
        if (DIRT_MASK_GROUPS.isEmpty()) {
            DIRT_MASK_GROUPS.add(new DirtMaskGroup(DEFAULT_DIRT_MASK, DEFAULT_DIRT_MASK, DEFAULT_DIRT_MASK, DEFAULT_DIRT_MASK));
        }

        // Does the same for the flat lists, so each ends with at least one entry.
        if (DIRT_MASKS.isEmpty()) DIRT_MASKS.add(DEFAULT_DIRT_MASK);
        if (BLOOD_MASKS.isEmpty()) BLOOD_MASKS.add(Identifier.fromNamespaceAndPath("skin_weathering", "textures/entity/textures_blood/blood_mask.png"));
        
        System.out.println("[Weathering Scanner] Loaded sequential dirt groups: " + DIRT_MASK_GROUPS.size() + 
                           " | dirt masks: " + DIRT_MASKS.size() + " | blood masks: " + BLOOD_MASKS.size());
    }

    /**
     * Dirt tint plus shadow tint, with each channel kept between 0 and 1 by the clamps and factors
     * in calculateAdaptiveDirtColor.
     */
    public static class AdaptiveColor {
        public final float r, g, b, shadowR, shadowG, shadowB;
        public AdaptiveColor(float r, float g, float b, float sr, float sg, float sb) {
            this.r = r; this.g = g; this.b = b;
            this.shadowR = sr; this.shadowG = sg; this.shadowB = sb;
        }
    }

    /**
     * Picks a base colour from the dirt type and the layer's biome category, adapts it to the skin
     * unless dirtType is 3, then derives shadow tones from per-channel factors. Any type other
     * than 1, 2 and 3 uses the biome-based palette in the last branch.
     */
    public static AdaptiveColor calculateAdaptiveDirtColor(int dirtType, int layerBiomeType, float skinLuminance, float skinR, float skinG, float skinB) {
        float baseR, baseG, baseB;
        
        // Base color palettes by dirt type and biome category
        if (dirtType == 1) {
            if (layerBiomeType == 4) { // rust / terracotta tone
                baseR = 0.65f; baseG = 0.28f; baseB = 0.15f;
            } else { // pale tan
                baseR = 0.78f; baseG = 0.60f; baseB = 0.36f;
            }
        } else if (dirtType == 2) { // dark slate grey
            baseR = 0.42f; baseG = 0.43f; baseB = 0.45f;
        } else if (dirtType == 3) { // frost white-blue
            baseR = 0.95f; baseG = 0.98f; baseB = 1.0f;
        } else {
            if (layerBiomeType == 1) { // dark sludge
                baseR = 0.11f; baseG = 0.12f; baseB = 0.08f;
            } else if (layerBiomeType == 2) { // dark green / moss tint
                baseR = 0.20f; baseG = 0.24f; baseB = 0.12f;
            } else if (layerBiomeType == 3) { // grey stone mix
                baseR = 0.25f; baseG = 0.23f; baseB = 0.22f;
            } else { // brown earth tones
                baseR = 0.35f; baseG = 0.22f; baseB = 0.12f;
            }
        }
        
        // Type 3 keeps its base colour whatever the skin.
        if (dirtType != 3) {
            // Skins darker than luminance 0.32 lift every channel, capped at 1. For example,
            // luminance 0.12 gives boost 0.17, which raises brown 0.35, 0.22, 0.12 to about 0.57,
            // 0.41, 0.27.
            if (skinLuminance < 0.32f) {
                float boost = (0.32f - skinLuminance) * 0.85f;
                baseR = Math.min(1.0f, baseR + boost * 1.3f);
                baseG = Math.min(1.0f, baseG + boost * 1.1f);
                baseB = Math.min(1.0f, baseB + boost * 0.9f);
            } else {
                // Modulate dirt shade by the skin's color, clamped to a fixed range
                baseR = Math.max(0.1f, Math.min(0.95f, baseR * (skinR / 0.82f)));
                // Each channel is scaled by the skin channel over references 0.82, 0.70 and 0.60.
                // The default skin colour 0.85, 0.70, 0.60 used in submit therefore leaves brown
                // almost unchanged at about 0.36, 0.22, 0.12.
                baseG = Math.max(0.08f, Math.min(0.95f, baseG * (skinG / 0.70f)));
                baseB = Math.max(0.04f, Math.min(0.95f, baseB * (skinB / 0.60f)));
            }
        }
        
        // Shadow tones based on dirt type
        float shadowR = baseR * 0.38f;
        // Default shadow multipliers. Types 1 and 3 override them below, type 3 with factors near
        // 1 so its shadow stays close to the base.
        float shadowG = baseG * 0.32f;
        float shadowB = baseB * 0.28f;
        
        if (dirtType == 1) {
            shadowR = baseR * 0.55f;
            shadowG = baseG * 0.45f;
            shadowB = baseB * 0.35f;
        } else if (dirtType == 3) {
            shadowR = baseR * 0.7f;
            shadowG = baseG * 0.8f;
            shadowB = baseB * 0.92f;
        }
        
        return new AdaptiveColor(baseR, baseG, baseB, shadowR, shadowG, shadowB);
    }

    /**
     * Mixes a seed and an offset into a factor from 0.85 to 1.15. For example, seed 5 and offset 2
     * give 5 ^ 62 = 59, then 59 % 31 = 28, so 1.13. Math.abs turns the negative remainders of
     * negative hashes into the same 0 to 30 range.
     */
    public static float getPartFactor(int seed, int offset) {
        int hash = seed ^ (offset * 31);
        return 0.85f + (Math.abs(hash % 31) / 100f);
    }

    /**
     * Sets one uniform scale on every part of the shared parent model, outer layers included. Each
     * overlay pass enlarges it slightly so the overlay sits just outside the skin, and must reset
     * it to 1.0 afterwards or later passes would draw on an enlarged model.
     */
    private void setModelScale(PlayerModel model, float scale) {
        if (model == null) return;
        setScale(model.head, scale);
        setScale(model.hat, scale);
        setScale(model.body, scale);
        setScale(model.rightArm, scale);
        setScale(model.leftArm, scale);
        setScale(model.rightLeg, scale);
        setScale(model.leftLeg, scale);
        setScale(model.leftSleeve, scale);
        setScale(model.rightSleeve, scale);
        setScale(model.leftPants, scale);
        setScale(model.rightPants, scale);
        setScale(model.jacket, scale);
    }

    /**
     * Null parts are skipped.
     */
    private void setScale(ModelPart part, float scale) {
        if (part != null) {
            part.xScale = scale;
            part.yScale = scale;
            part.zScale = scale;
        }
    }

    /**
     * Draws one dirt slot in layered mode: reads the slot's level and mask seed, tracks its peak,
     * smooths its tint, then submits either staged group textures or one flat mask. layerType
     * selects the data slot only when layering is enabled; otherwise slot 0 is read.
     */
    private void renderDirtLayer(int layerType, int renderOrderIndex, UUID uuid, PlayerModel model, AvatarRenderState state, 
                                 PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, WeatheringConfig config,
                                 float skinLum, float skinR, float skinG, float skinB, int dirtSeed) {
        float layerLevel = WeatheringDataManager.getDirtLayer(uuid, config.enableLayering ? layerType : 0);
        String maxLevelKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0);
        // Layers at or below 1% are skipped, and their peak level is dropped so the stages build
        // up again from clean; the smoothed colour is not updated.
        if (layerLevel <= 0.01f) {
            MAX_DIRT_LEVELS.remove(maxLevelKey);
            return;
        }
        
        // The seed fixes which group or mask this slot uses for as long as the data manager
        // returns the same seed.
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, config.enableLayering ? layerType : 0);

        // Per-key update that keeps the larger of the stored peak and the current level.
        float maxLevel = MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || layerLevel > currentMax) return layerLevel;
            return currentMax;
        });

        // Current level over the peak, between 0 and 1 because the peak is never below the current
        // level. For example, level 0.3 under a peak of 0.6 gives 0.5.
        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            washRatio = layerLevel / maxLevel;
        }

        // Biome category of this layer
        int layerBiomeType = WeatheringDataManager.getLayerBiomeType(uuid, layerType);
        
        // Derive adaptive color including shadow tones
        AdaptiveColor finalColors = calculateAdaptiveDirtColor(layerType, layerBiomeType, skinLum, skinR, skinG, skinB);
        
        // Smooth color interpolation
        String transitionKey = uuid.toString() + "_" + (config.enableLayering ? layerType : 0) + (config.enableLayering ? "_multi" : "_single");
        // The first call for a key starts at the target colour, so there is no fade-in from black.
        ColorTransitionState transition = LAYER_TRANSITIONS.computeIfAbsent(transitionKey, k -> new ColorTransitionState(finalColors.r, finalColors.g, finalColors.b));
        // Each call closes 5% of the gap to the target, so about 14 calls halve it (0.95^14 is
        // about 0.49). The speed of the blend therefore follows how often this runs.
        float lerpSpeed = 0.05f;
        transition.currentR += (finalColors.r - transition.currentR) * lerpSpeed;
        transition.currentG += (finalColors.g - transition.currentG) * lerpSpeed;
        transition.currentB += (finalColors.b - transition.currentB) * lerpSpeed;

        // Each later render position is drawn 0.0002 larger, from 1.001 at index 0 to 1.0016 at
        // index 3, so overlapping slots do not share a depth.
        float layerScale = 1.001f + (renderOrderIndex * 0.0002f); 
        setModelScale(model, layerScale);

        // Slots get collector orders 1 to 4 by render position.
        int order = 1 + renderOrderIndex;
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);

        // Render sequential dirt groups if config enabled and groups are loaded
        if (config.sequentialDirt && !DIRT_MASK_GROUPS.isEmpty()) {
            // Keep group assignment stable by hashing on layerSeed
            int groupIndex = Math.abs(layerSeed) % DIRT_MASK_GROUPS.size();
            DirtMaskGroup group = DIRT_MASK_GROUPS.get(groupIndex);
            
            // Stacking alpha layers model
            for (int i = 0; i < 4; i++) {
                // Stage i covers peaks from i*0.25 to (i+1)*0.25, so a peak of 0.6 gives stage
                // alphas 1, 1, 0.4 and 0. The wash ratio then scales them all: washing down to
                // half the peak gives 0.5, 0.5, 0.2 and 0, fading the textures rather than
                // removing stages.
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start) {
                    stageAlpha = 0.0f;
                } else if (maxLevel >= end) {
                    stageAlpha = 1.0f;
                } else {
                    stageAlpha = (maxLevel - start) / 0.25f;
                }
                
                stageAlpha *= washRatio;
                // Stages at 0.01 alpha or less are not submitted.
                if (stageAlpha > 0.01f) {
                    Identifier stageTex = group.getStage(i + 1);
                    
                    // Packs alpha, red, green and blue into one ARGB int, each scaled to 0 to 255.
                    // For example, alpha 0.4 becomes 102 in the top byte.
                    int argbColor = ((int)(stageAlpha * 255f) << 24) | 
                                    ((int)(transition.currentR * 255f) << 16) | 
                                    ((int)(transition.currentG * 255f) << 8) | 
                                    ((int)(transition.currentB * 255f));
                                    
                    submitNodeCollector.order(order).submitModel(
                        model, state, matrices, RenderTypes.entityTranslucent(stageTex), 
                        light, overlay, argbColor, null, 0, null
                    );
                }
            }
        } else if (!DIRT_MASKS.isEmpty()) {
            // Fall back to single mask from the stable layerSeed hash
            int dirtIndex = Math.abs(layerSeed) % DIRT_MASKS.size();
            // Without sequential groups, the alpha is the raw level rather than a staged value, so
            // the single mask fades in linearly.
            Identifier selectedDirt = DIRT_MASKS.get(dirtIndex);

            int argbColor = ((int)(layerLevel * 255f) << 24) | 
                            ((int)(transition.currentR * 255f) << 16) | 
                            ((int)(transition.currentG * 255f) << 8) | 
                            ((int)(transition.currentB * 255f));

            submitNodeCollector.order(order).submitModel(
                model, state, matrices, RenderTypes.entityTranslucent(selectedDirt), 
                light, overlay, argbColor, null, 0, null
            );
        }

        // Restores normal scale so the next overlay starts from 1.0.
        setModelScale(model, 1.0f);
    }

    /**
     * Non-layered dirt: the summed level of all slots drives one stage stack under its own peak
     * key. The tint targets the player's current dirt type, so a type change blends toward the new
     * colour through the "_0_single" transition. This path always uses collector order 1 and scale
     * 1.001.
     */
    private void renderDirtLayerSingle(int activeType, float totalLevel, UUID uuid, PlayerModel model, AvatarRenderState state, 
                                       PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, WeatheringConfig config,
                                       float skinLum, float skinR, float skinG, float skinB, int dirtSeed) {
        // Slot 0's mask seed picks the group or mask, whatever the active type is.
        int layerSeed = WeatheringDataManager.getDirtLayerMask(uuid, 0);
        
        // submit deletes this key once the total falls to 0.01 or below, because this method is
        // only called above that level.
        String maxLevelKey = uuid.toString() + "_0_single_max";
        float maxLevel = MAX_DIRT_LEVELS.compute(maxLevelKey, (k, currentMax) -> {
            if (currentMax == null || totalLevel > currentMax) return totalLevel;
            return currentMax;
        });

        float washRatio = 1.0f;
        if (maxLevel > 0.01f) {
            washRatio = totalLevel / maxLevel;
        }

        // The biome category comes from the active type's slot.
        int activeBiomeType = WeatheringDataManager.getLayerBiomeType(uuid, activeType);
        
        AdaptiveColor finalColors = calculateAdaptiveDirtColor(activeType, activeBiomeType, skinLum, skinR, skinG, skinB);
        
        String transitionKey = uuid.toString() + "_0_single";
        ColorTransitionState transition = LAYER_TRANSITIONS.computeIfAbsent(transitionKey, k -> new ColorTransitionState(finalColors.r, finalColors.g, finalColors.b));
        float lerpSpeed = 0.05f;
        transition.currentR += (finalColors.r - transition.currentR) * lerpSpeed;
        transition.currentG += (finalColors.g - transition.currentG) * lerpSpeed;
        transition.currentB += (finalColors.b - transition.currentB) * lerpSpeed;

        setModelScale(model, 1.001f);
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);

        if (config.sequentialDirt && !DIRT_MASK_GROUPS.isEmpty()) {
            int groupIndex = Math.abs(layerSeed) % DIRT_MASK_GROUPS.size();
            DirtMaskGroup group = DIRT_MASK_GROUPS.get(groupIndex);
            
            for (int i = 0; i < 4; i++) {
                float start = i * 0.25f;
                float end = start + 0.25f;
                float stageAlpha;
                if (maxLevel <= start) {
                    stageAlpha = 0.0f;
                } else if (maxLevel >= end) {
                    stageAlpha = 1.0f;
                } else {
                    stageAlpha = (maxLevel - start) / 0.25f;
                }
                
                stageAlpha *= washRatio;
                if (stageAlpha > 0.01f) {
                    Identifier stageTex = group.getStage(i + 1);
                    
                    int argbColor = ((int)(stageAlpha * 255f) << 24) | 
                                    ((int)(transition.currentR * 255f) << 16) | 
                                    ((int)(transition.currentG * 255f) << 8) | 
                                    ((int)(transition.currentB * 255f));
                                    
                    submitNodeCollector.order(1).submitModel(
                        model, state, matrices, RenderTypes.entityTranslucent(stageTex), 
                        light, overlay, argbColor, null, 0, null
                    );
                }
            }
        } else if (!DIRT_MASKS.isEmpty()) {
            int dirtIndex = Math.abs(layerSeed) % DIRT_MASKS.size();
            Identifier selectedDirt = DIRT_MASKS.get(dirtIndex);

            int argbColor = ((int)(totalLevel * 255f) << 24) | 
                            ((int)(transition.currentR * 255f) << 16) | 
                            ((int)(transition.currentG * 255f) << 8) | 
                            ((int)(transition.currentB * 255f));

            submitNodeCollector.order(1).submitModel(
                model, state, matrices, RenderTypes.entityTranslucent(selectedDirt), 
                light, overlay, argbColor, null, 0, null
            );
        }

        setModelScale(model, 1.0f);
    }

    /**
     * Resolves the entity from the client level and draws a breath puff when conditions hold. It
     * then submits wetness, dirt, blood, frost and registered effects, with collector orders 1, 1
     * to 4, 2, 3 and 4 respectively.
     */
    @Override
    public void submit(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light,
                       AvatarRenderState state, float yRot, float xRot) {
        Minecraft client = Minecraft.getInstance();
        // Without a client level or a matching entity, nothing is drawn and no stored state
        // changes.
        if (client.level == null) return;

        Entity entity = client.level.getEntity(state.id);
        if (entity == null) return;

        UUID uuid = entity.getUUID();
        PlayerModel model = getParentModel();
        WeatheringConfig config = WeatheringConfig.get();

        BlockPos pos = entity.blockPosition();
        Holder<Biome> biome = entity.level().getBiome(pos);
        Level world = entity.level();

        // Estimates temperature from the biome base, lowered by 1/600 per block above y 64 and by
        // 0.45 from tick 13000 of the day clock. For example, base 0.8 at y 184 at night gives 0.8
        // - 0.2 - 0.45 = 0.15, below the 0.35 cold threshold.
        float dynamicTemp = biome.value().getBaseTemperature();
        if (pos.getY() > 64) {
            dynamicTemp -= ((pos.getY() - 64) / 600f);
        }
        long timeOfDay = world.getDefaultClockTime() % 24000L;
        if (timeOfDay >= 13000L) {
            dynamicTemp -= 0.45f;
        }

        boolean isCold = dynamicTemp < 0.35f;
        boolean isSleeping = (entity instanceof LivingEntity le) && le.isSleeping();
        // Breath shows unless it is disabled for this player, and only in the cold when
        // breathOnlyInCold is set. Spectators, players in water and sleeping players get no puff.
        boolean shouldBreathe = !WeatheringDataManager.isBreathingDisabled(uuid) && (!config.breathOnlyInCold || isCold);

        if (shouldBreathe && !entity.isSpectator() && !entity.isInWater() && !isSleeping) {
            // The cast binds before %, so the age is truncated to whole ticks, and the first
            // breathDurationTicks of each cycle form one puff. The puff also needs DIRT_MASKS to
            // be non-empty.
            int breathCycle = (int) state.ageInTicks % config.breathCycleTicks;
            if (breathCycle < config.breathDurationTicks && !DIRT_MASKS.isEmpty()) {
                // Progress runs from 0 to just under 1. At 0.5 the cube is 0.12 wide, the forward
                // and upward offsets are 0.14 and 0.04, and alpha is half of breathOpacity.
                float progress = (float) breathCycle / config.breathDurationTicks;
                float size = 0.04f + progress * 0.16f;
                float forwardOffset = progress * 0.28f;
                float upwardOffset = progress * 0.08f;
                float alpha = (1.0f - progress) * config.breathOpacity;

                float currentBodyYaw = state.bodyRot;

                // Captured only on the first frame of a puff and kept until the puff ends, so head
                // turns during a puff do not move it.
                BreathState breathState = BREATH_STATES.computeIfAbsent(uuid, k -> new BreathState(
                    new HeadRotationState(model.head.yRot, model.head.xRot, model.head.zRot, model.head.x, model.head.y, model.head.z),
                    new Vec3(state.x, state.y, state.z),
                    currentBodyYaw
                ));

                // Distance the player has moved since the puff started.
                Vec3 currentRenderPos = new Vec3(state.x, state.y, state.z);
                Vec3 worldDelta = currentRenderPos.subtract(breathState.startPos);

                // Undoes a flip and a rotation by the current body yaw, shifts back by the
                // movement, then reapplies the flip and body yaw captured at the start. The puff
                // therefore stays where it was emitted in the world.
                matrices.pushPose();
                matrices.scale(-1.0f, -1.0f, 1.0f);
                matrices.mulPose(Axis.YP.rotationDegrees(currentBodyYaw - 180.0f));
                matrices.translate(-worldDelta.x, -worldDelta.y, -worldDelta.z);
                matrices.mulPose(Axis.YP.rotationDegrees(180.0f - breathState.bodyYaw));
                matrices.scale(-1.0f, -1.0f, 1.0f);

                HeadRotationState rot = breathState.headRotation;
                // The head pivot is in model pixels, 16 per block. The captured rotations are
                // applied in roll, yaw, pitch order, and zero angles are skipped.
                matrices.translate(rot.pivotX / 16f, rot.pivotY / 16f, rot.pivotZ / 16f);
                if (rot.roll != 0.0f) matrices.mulPose(Axis.ZP.rotation(rot.roll));
                if (rot.yaw != 0.0f) matrices.mulPose(Axis.YP.rotation(rot.yaw));
                if (rot.pitch != 0.0f) matrices.mulPose(Axis.XP.rotation(rot.pitch));

                // Offsets the puff from the head pivot by fixed amounts plus the progress-driven
                // drift.
                matrices.translate(0f, -0.05f - upwardOffset, -0.25f - forwardOffset);

                // The main cube uses 80% of the puff alpha. The two smaller cubes below use 50%
                // and 40%, and their x offsets shrink toward zero as progress nears 1.
                submitNodeCollector.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(GENERIC_PARTICLE_TEXTURE), (pose, steamBuffer) -> {
                    drawCube(steamBuffer, pose, size, 0.92f, 0.95f, 0.98f, alpha * 0.8f, light);
                });

                matrices.pushPose();
                matrices.translate(0.015f * (1f - progress), 0.01f, 0.015f);
                submitNodeCollector.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(GENERIC_PARTICLE_TEXTURE), (pose, steamBuffer) -> {
                    drawCube(steamBuffer, pose, size * 0.75f, 0.90f, 0.93f, 0.97f, alpha * 0.5f, light);
                });
                matrices.popPose();

                matrices.pushPose();
                matrices.translate(-0.015f * (1f - progress), -0.01f, -0.015f);
                submitNodeCollector.submitCustomGeometry(matrices, RenderTypes.entityTranslucent(GENERIC_PARTICLE_TEXTURE), (pose, steamBuffer) -> {
                    drawCube(steamBuffer, pose, size * 0.60f, 0.88f, 0.91f, 0.95f, alpha * 0.4f, light);
                });
                matrices.popPose();
                // Closes the outer push so the overlays below use the unmodified pose.
                matrices.popPose();
            } else {
                // Outside the puff window, dropping the state makes the next puff capture a new
                // pose.
                BREATH_STATES.remove(uuid);
            }
        } else {
            BREATH_STATES.remove(uuid);
        }

        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
        float bloodLevel = WeatheringDataManager.getBlood(uuid);
        float wetLevel = WeatheringDataManager.getWetness(uuid);
        float frostLevel = WeatheringDataManager.getFrost(uuid);

        // Wetness reuses a dirt mask chosen by its own seed and tints it with a fixed colour at up
        // to 45% alpha.
        if (wetLevel > 0.01f && config.showWetness && !DIRT_MASKS.isEmpty()) {
            int wetSeed = WeatheringDataManager.getWetMaskIndex(uuid);
            int wetIndex = Math.abs(wetSeed) % DIRT_MASKS.size();
            Identifier selectedWet = DIRT_MASKS.get(wetIndex);
            
            float r = 0.20f, g = 0.22f, b = 0.26f;
            float alpha = wetLevel * 0.45f;

            setModelScale(model, 1.001f);
            int argbColor = ((int) (alpha * 255f) << 24) | ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | ((int) (b * 255f));
            submitNodeCollector.order(1).submitModel(
                model, state, matrices, RenderTypes.entityTranslucent(selectedWet), 
                light, overlay, argbColor, null, 0, null
            );
            setModelScale(model, 1.0f);
        }

        if (config.showDirt) {
            // Default skin colour and luminance, used when no skin texture is known; otherwise the
            // cached colours replace them.
            float skinLum = 0.65f;
            float skinR = 0.85f, skinG = 0.70f, skinB = 0.60f;
            if (state.skin != null && state.skin.body() != null) {
                SkinColorCache.ColorData colors = SkinColorCache.getColors(state.skin.body().id());
                skinLum = colors.skinLuminance;
                skinR = colors.r;
                skinG = colors.g;
                skinB = colors.b;
            }
            int dirtSeed = WeatheringDataManager.getDirtMaskIndex(uuid);

            if (!config.enableLayering) {
                int activeType = WeatheringDataManager.getDirtType(uuid);
                float totalLevel = 0.0f;
                // Non-layered mode sums the four slots and caps the total at 1, so 0.4 + 0.5 + 0.3
                // gives 1.0.
                for (int i = 0; i < 4; i++) {
                    totalLevel += WeatheringDataManager.getDirtLayer(uuid, i);
                }
                totalLevel = Math.min(1.0f, totalLevel);

                if (totalLevel > 0.01f) {
                    renderDirtLayerSingle(activeType, totalLevel, uuid, model, state, matrices, submitNodeCollector, light, config, skinLum, skinR, skinG, skinB, dirtSeed);
                } else {
                    // Clears the peak so dirt builds through the stages from zero next time.
                    MAX_DIRT_LEVELS.remove(uuid.toString() + "_0_single_max");
                }
            } else {
                // Index i is the render position, and getLayerOrder maps it to the slot whose data
                // is drawn there.
                for (int i = 0; i < 4; i++) {
                    int layerType = WeatheringDataManager.getLayerOrder(uuid, i);
                    renderDirtLayer(layerType, i, uuid, model, state, matrices, submitNodeCollector, light, config, skinLum, skinR, skinG, skinB, dirtSeed);
                }
            }
        }

        // The blood mask is chosen by its own seed and drawn at order 2 and scale 1.0015.
        if (bloodLevel > 0.01f && config.showBlood && !BLOOD_MASKS.isEmpty()) {
            int bloodSeed = WeatheringDataManager.getBloodMaskIndex(uuid);
            int bloodIndex = Math.abs(bloodSeed) % BLOOD_MASKS.size();
            Identifier selectedBlood = BLOOD_MASKS.get(bloodIndex);
            
            float bR, bG, bB;
            if (state.skin != null && state.skin.body() != null) {
                // The configured colour is masked to its low 24 bits and split into channels. With
                // adaptive blood each channel is multiplied by 1.5 times the skin's Rec. 601 luma:
                // luma 0.5 gives factor 0.75 and darkens it, while luma above about 0.67 brightens
                // it up to a cap of 1.
                int hex = config.customBloodColor & 0xFFFFFF;
                float customR = ((hex >> 16) & 0xFF) / 255.0f;
                float customG = ((hex >> 8) & 0xFF)  / 255.0f;
                float customB = (hex & 0xFF)       / 255.0f;
                
                if (config.useAdaptiveBlood) {
                    SkinColorCache.ColorData colors = SkinColorCache.getColors(state.skin.body().id());
                    float skinBrightnessFactor = (0.299f * colors.r + 0.587f * colors.g + 0.114f * colors.b);
                    bR = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    bG = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    bB = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    bR = customR;
                    bG = customG;
                    bB = customB;
                }
            } else {
                // Without a skin texture a fixed dark red is used, and the configured colour is
                // ignored.
                bR = 0.35f; bG = 0.02f; bB = 0.02f;
            }
            
            setModelScale(model, 1.0015f);
            int argbColor = ((int) (bloodLevel * 255f) << 24) | ((int) (bR * 255f) << 16) | ((int) (bG * 255f) << 8) | ((int) (bB * 255f));
            submitNodeCollector.order(2).submitModel(
                model, state, matrices, RenderTypes.entityTranslucent(selectedBlood), 
                light, overlay, argbColor, null, 0, null
            );
            setModelScale(model, 1.0f);
        }

        // Frost reuses a dirt mask picked by its own seed, drawn at up to 85% alpha with order 3
        // and scale 1.0012.
        if (frostLevel > 0.01f && config.showFrost && !DIRT_MASKS.isEmpty()) {
            int frostSeed = WeatheringDataManager.getFrostMaskIndex(uuid);
            int frostIndex = Math.abs(frostSeed) % DIRT_MASKS.size();
            Identifier selectedFrost = DIRT_MASKS.get(frostIndex);
            
            float r = 0.88f, g = 0.96f, b = 1.0f;
            float alpha = frostLevel * 0.85f;

            setModelScale(model, 1.0012f);
            int argbColor = ((int) (alpha * 255f) << 24) | ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | ((int) (b * 255f));
            submitNodeCollector.order(3).submitModel(
                model, state, matrices, RenderTypes.entityTranslucent(selectedFrost), 
                light, overlay, argbColor, null, 0, null
            );
            setModelScale(model, 1.0f);
        }

        // Each registered effect with a level above 0.01 is drawn at order 4 with its own scale,
        // and its alpha equals its level.
        for (SkinEffect effect : SkinEffectRegistry.getAll()) {
            float level = WeatheringDataManager.getDynamicEffectLevel(uuid, effect.getId());
            if (level > 0.01f) {
                int seed = WeatheringDataManager.getDynamicEffectMask(uuid, effect.getId());
                List<Identifier> textures = effect.getMaskTextures();
                // Slim-armed skins use the slim texture list only when the effect provides a
                // non-empty one.
                if (state.skin != null && state.skin.model() == PlayerModelType.SLIM && effect.getSlimMaskTextures() != null && !effect.getSlimMaskTextures().isEmpty()) {
                    textures = effect.getSlimMaskTextures();
                }
                // A null or empty list leaves the default dirt mask in place.
                Identifier texture = DEFAULT_DIRT_MASK;
                if (textures != null && !textures.isEmpty()) {
                    int index = Math.abs(seed) % textures.size();
                    texture = textures.get(index);
                }

                float r, g, b;
                // Adaptive effects use the same luma-times-1.5 scaling as adaptive blood, falling
                // back to the default skin colour when no skin is known.
                if (effect.isUseAdaptiveColor()) {
                    float skinLum = 0.65f;
                    float skinR = 0.85f, skinG = 0.70f, skinB = 0.60f;
                    if (state.skin != null && state.skin.body() != null) {
                        SkinColorCache.ColorData colors = SkinColorCache.getColors(state.skin.body().id());
                        skinLum = colors.skinLuminance;
                        skinR = colors.r;
                        skinG = colors.g;
                        skinB = colors.b;
                    }
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    float customR = ((hex >> 16) & 0xFF) / 255.0f;
                    float customG = ((hex >> 8) & 0xFF)  / 255.0f;
                    float customB = (hex & 0xFF)       / 255.0f;
                    float skinBrightnessFactor = (0.299f * skinR + 0.587f * skinG + 0.114f * skinB);
                    r = Math.min(1.0f, customR * (skinBrightnessFactor * 1.5f));
                    g = Math.min(1.0f, customG * (skinBrightnessFactor * 1.5f));
                    b = Math.min(1.0f, customB * (skinBrightnessFactor * 1.5f));
                } else {
                    int hex = effect.getDefaultColor() & 0xFFFFFF;
                    r = ((hex >> 16) & 0xFF) / 255.0f;
                    g = ((hex >> 8) & 0xFF)  / 255.0f;
                    b = (hex & 0xFF)       / 255.0f;
                }

                RenderType layer;
                // Glow effects use the eyes render type instead of the translucent one.
                if (effect.getBlendMode() == SkinEffect.BlendMode.GLOW) {
                    layer = RenderTypes.eyes(texture);
                } else {
                    layer = RenderTypes.entityTranslucent(texture);
                }

                // The effect's scale is applied to every part and reset afterwards, like the
                // built-in overlays.
                setModelScale(model, effect.getScale());
                int argbColor = ((int) (level * 255f) << 24) | ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | ((int) (b * 255f));
                submitNodeCollector.order(4).submitModel(
                    model, state, matrices, layer, 
                    light, overlay, argbColor, null, 0, null
                );
                setModelScale(model, 1.0f);
            }
        }
    }

    /**
     * Emits six faces of four vertices each, centred on the pose origin with side length size.
     * Each face gets its outward axis normal.
     */
    private void drawCube(VertexConsumer buffer, PoseStack.Pose entry,
                          float size, float r, float g, float b, float alpha, int light) {
        float h = size / 2.0f;
        drawVertex(buffer, entry, -h, h, -h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry, -h, h,  h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry,  h, h,  h, r, g, b, alpha, light, 0, 1, 0);
        drawVertex(buffer, entry,  h, h, -h, r, g, b, alpha, light, 0, 1, 0);

        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry,  h, -h, -h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry,  h, -h,  h, r, g, b, alpha, light, 0, -1, 0);
        drawVertex(buffer, entry, -h, -h,  h, r, g, b, alpha, light, 0, -1, 0);

        drawVertex(buffer, entry, -h, -h,  h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry,  h, -h,  h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry,  h,  h,  h, r, g, b, alpha, light, 0, 0, 1);
        drawVertex(buffer, entry, -h,  h,  h, r, g, b, alpha, light, 0, 0, 1);

        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry, -h,  h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry,  h,  h, -h, r, g, b, alpha, light, 0, 0, -1);
        drawVertex(buffer, entry,  h, -h, -h, r, g, b, alpha, light, 0, 0, -1);

        drawVertex(buffer, entry, -h, -h, -h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h, -h,  h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h,  h,  h, r, g, b, alpha, light, -1, 0, 0);
        drawVertex(buffer, entry, -h,  h, -h, r, g, b, alpha, light, -1, 0, 0);

        drawVertex(buffer, entry, h, -h, -h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h,  h, -h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h,  h,  h, r, g, b, alpha, light, 1, 0, 0);
        drawVertex(buffer, entry, h, -h,  h, r, g, b, alpha, light, 1, 0, 0);
    }

    /**
     * Emits one vertex with the pose matrix, flat colour, UV 0,0, no overlay, the given light, and
     * the normal transformed by the pose.
     */
    private void drawVertex(VertexConsumer buffer, PoseStack.Pose entry,
                            float x, float y, float z, float r, float g, float b, float alpha, int light,
                            float nx, float ny, float nz) {
        buffer.addVertex(entry.pose(), x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0.0f, 0.0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, nx, ny, nz);
    }
}
