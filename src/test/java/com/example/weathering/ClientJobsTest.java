/*
 * Exercises the client half in singleplayer TestHost sessions: syncs replayed from the server, the
 * overlay submissions of a rendered frame, mask discovery on resource reload, blood colour sampled
 * from the skin, snow shivering and the first-person arm. Each frame() call renders the player
 * once and collects ordered submissions, which the tests read by order, alpha, texture, part and
 * render type. WeatheringDataManager and the renderer's mask lists are static and shared by all
 * sessions, so the test that reloads resources restores the class-path resources before it leaves.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.weathering.TestHost.Session;
import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectManager;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ClientJobsTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("testmod", path);
    }

    /**
     * Gathers every synced field into one ordered list, so a single assertEquals compares the
     * whole state. Each of the four layers gives level, mask, biome and order, followed by the
     * scalar fields and one dynamic effect's level and mask.
     */
    private static List<Object> stateOf(UUID uuid, Identifier effect) {
        List<Object> state = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            state.addAll(List.of(WeatheringDataManager.getDirtLayer(uuid, i), WeatheringDataManager.getDirtLayerMask(uuid, i),
                    WeatheringDataManager.getLayerBiomeType(uuid, i), WeatheringDataManager.getLayerOrder(uuid, i)));
        }
        state.addAll(List.of(WeatheringDataManager.getDirtType(uuid), WeatheringDataManager.getBlood(uuid), WeatheringDataManager.getWetness(uuid),
                WeatheringDataManager.getCharred(uuid), WeatheringDataManager.getFrost(uuid), WeatheringDataManager.getBloodMaskIndex(uuid),
                WeatheringDataManager.getWetMaskIndex(uuid), WeatheringDataManager.getCharMaskIndex(uuid), WeatheringDataManager.getFrostMaskIndex(uuid),
                WeatheringDataManager.getShakeIntensity(uuid), WeatheringDataManager.isBreathingDisabled(uuid), WeatheringDataManager.isShakeDisabled(uuid),
                WeatheringDataManager.getDynamicEffectLevel(uuid, effect), WeatheringDataManager.getDynamicEffectMask(uuid, effect)));
        return state;
    }

    @Test
    void theClientAppliesWhatTheServerSyncs() {
        // A slim texture is set here so the check below can show that the synced rebuild keeps
        // slim masks taken from the local registration.
        SkinEffect sent = SkinEffect.builder(id("synced_glow")).texture(id("textures/glow.png")).slimTexture(id("textures/glow_slim.png")).defaultColor(0x33CC33)
                .scale(1.004f).blendMode(SkinEffect.BlendMode.GLOW).hideOuterLayers(true).build();
        SkinEffectRegistry.register(sent);
        Session session = TestHost.singleplayer("SyncedPlayer");
        var server = session.server();
        var source = session.serverPlayer().createCommandSourceStack();
        UUID uuid = session.player().getUUID();
        // The commands, the landing on sand and the set intensity each move a field away from its
        // default, so a lost field would change the compared state.
        server.getCommands().performPrefixedCommand(source, "weathering dirt");
        server.getCommands().performPrefixedCommand(source, "weathering blood");
        server.getCommands().performPrefixedCommand(source, "weathering shake 0.3");
        server.getCommands().performPrefixedCommand(source, "weathering breath disable");
        session.server().overworld().setBlock(new BlockPos(0, 63, 0), TestHost.block("minecraft:sand"));
        session.serverPlayer().landAfterFall(9);
        SkinEffectManager.setIntensity(session.serverPlayer(), sent.getId(), 0.6f);
        // The snapshot is taken before the clear, so it holds the values the server produced.
        List<Object> expected = stateOf(uuid, sent.getId());

        // With the local state wiped, the only source for what follows is the queued sync packets.
        WeatheringDataManager.clear(uuid);
        session.client().handlePackets();
        assertEquals(expected, stateOf(uuid, sent.getId()));
        // The sand landing puts layer 1 at the top slot of the order.
        assertEquals(1, WeatheringDataManager.getLayerOrder(uuid, 3));

        // The registry sync replaced the registered object with a rebuilt copy, which must still
        // match on every field, slim masks included.
        SkinEffect rebuilt = SkinEffectRegistry.get(sent.getId());
        assertNotSame(sent, rebuilt);
        assertEquals(List.of(sent.getMaskTextures(), sent.getSlimMaskTextures(), sent.getDefaultColor(), sent.getScale(), sent.getBlendMode(), sent.isHideOuterLayers()),
                List.of(rebuilt.getMaskTextures(), rebuilt.getSlimMaskTextures(), rebuilt.getDefaultColor(), rebuilt.getScale(), rebuilt.getBlendMode(), rebuilt.isHideOuterLayers()));
    }

    /** The mask a seed picks from a list, as the renderers pick it. */
    private static Identifier mask(List<Identifier> masks, int seed) {
        // For example, seed 5 over a list of two masks picks index 1.
        return masks.get(seed % masks.size());
    }

    private static void assertScalesReset(PlayerModel model) {
        // Overlays scale model parts up while drawing; each part must be back at 1 afterwards, and
        // the part name labels a failure.
        for (ModelPart part : model.allParts()) assertEquals(1.0f, part.xScale, part.name);
    }

    @Test
    void thirdPersonFrameDrawsEveryOverlayWithItsMaskOrderAndColour() {
        Session session = TestHost.singleplayer("OverlayPlayer");
        UUID uuid = session.player().getUUID();
        Identifier glow = id("overlay_glow");
        SkinEffectRegistry.register(SkinEffect.builder(glow).texture(id("textures/overlay_glow.png")).blendMode(SkinEffect.BlendMode.GLOW).build());
        WeatheringDataManager.setDirtLayer(uuid, 0, 0.6f);
        WeatheringDataManager.setDirtLayer(uuid, 1, 0.3f);
        WeatheringDataManager.setWetness(uuid, 1.0f);
        WeatheringDataManager.setBlood(uuid, 0.5f);
        WeatheringDataManager.setFrost(uuid, 0.5f);
        WeatheringDataManager.setDynamicEffectLevel(uuid, glow, 0.8f);

        // The bare model is submission 0, so the overlay list skips it. The alphas are colour >>>
        // 24, truncated: 0.4 × 255 gives 102, 0.2 × 255 gives 51, the blood at 0.5 gives 127 and
        // the frost at 0.5 × 0.85 gives 108.
        SubmitNodeCollector frame = session.frame();
        List<Identifier> dirtMasks = WeatheringFeatureRenderer.DIRT_MASKS;
        WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(0);
        Identifier wet = mask(dirtMasks, WeatheringDataManager.getWetMaskIndex(uuid));
        Identifier blood = mask(WeatheringFeatureRenderer.BLOOD_MASKS, WeatheringDataManager.getBloodMaskIndex(uuid));
        Identifier frost = mask(dirtMasks, WeatheringDataManager.getFrostMaskIndex(uuid));
        // After the bare model: wetness (alpha 0.45), layer 0 at peak 0.6 (stages 1, 2 and 0.4 of 3),
        // layer 1 at peak 0.3 (stage 1 and 0.2 of 2), blood, frost (alpha 0.85) and the effect.
        assertEquals(List.of("1 114 " + wet, "1 255 " + group.stage1, "1 255 " + group.stage2, "1 102 " + group.stage3,
                "2 255 " + group.stage1, "2 51 " + group.stage2, "2 127 " + blood, "3 108 " + frost, "4 204 testmod:textures/overlay_glow.png"),
                frame.getSubmissions().stream().skip(1).map(s -> s.order() + " " + (s.color() >>> 24) + " " + s.renderType().texture()).toList());
        // Every overlay is drawn at a scale above 1.
        assertTrue(frame.getSubmissions().stream().skip(1).allMatch(s -> s.scale() > 1.0f));
        // Index 9 is the last overlay, the GLOW effect, which is submitted with the "eyes" render
        // type.
        assertEquals("eyes", frame.getSubmissions().get(9).renderType().name());
        assertScalesReset(session.client().getAvatarRenderer(PlayerModelType.WIDE).getModel());
        // In this first frame no breath puffs are drawn.
        assertTrue(frame.getSubmissions().stream().noneMatch(s -> s.part().equals("geometry")));

        // Clock time, a cold taiga biome and a non-zero tick count together lead to breath puffs,
        // which are submitted as "geometry" parts.
        session.server().overworld().setDefaultClockTime(18000);
        session.server().overworld().setBiome(TestHost.biome("minecraft:taiga", 0.25f));
        session.player().tickCount = 5;
        List<Submission> puffs = session.frame().getSubmissions().stream().filter(s -> s.part().equals("geometry")).toList();
        assertEquals(3, puffs.size());
        assertEquals(24, puffs.get(0).vertices().size());
    }

    @Test
    void resourceReloadFindsMaskGroupsAndFlatListsOrFallsBackToDefaults() throws Exception {
        Session session = TestHost.singleplayer("MaskLoader");
        String dirt = "skin_weathering:textures/entity/textures_dirt/";
        String bloodDir = "skin_weathering:textures/entity/textures_blood/";
        // The test class path adds a dirt folder with stage-1 and stage-3, a flat dirt mask and a blood mask.
        WeatheringFeatureRenderer.DirtMaskGroup group = WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(0);
        // The test resources hold a single group folder, so exactly one group is found.
        assertEquals(1, WeatheringFeatureRenderer.DIRT_MASK_GROUPS.size());
        // The group has only stages 1 and 3, and the expected list shows each missing stage filled
        // from the stage just below it: stage 2 from 1 and stage 4 from 3.
        assertEquals(List.of("1", "1", "3", "3"), List.of(group.stage1, group.stage2, group.stage3, group.stage4).stream()
                .map(stage -> stage.getPath().replaceAll(".*stage-", "").replace(".png", "")).toList());
        // The flat list takes in the group's files as well as the loose masks and is expected in
        // path order.
        assertEquals(List.of(dirt + "dirt_mask.png", dirt + "flat_dirt.png", dirt + "test_group/dirt_stage-1.png", dirt + "test_group/dirt_stage-3.png"),
                WeatheringFeatureRenderer.DIRT_MASKS.stream().map(Identifier::toString).toList());
        assertEquals(List.of(bloodDir + "blood_mask.png", bloodDir + "test_blood.png"),
                WeatheringFeatureRenderer.BLOOD_MASKS.stream().map(Identifier::toString).toList());

        ResourceManager classPath = session.client().getResourceManager();
        // A loader with no URLs and no parent finds no resources, so the reload sees no masks at
        // all.
        try (URLClassLoader nothing = new URLClassLoader(new URL[0], null)) {
            session.client().reloadResources(new ResourceManager(nothing));
            // With nothing found, each list falls back to the single built-in mask.
            assertEquals(List.of(dirt + "dirt_mask.png"), WeatheringFeatureRenderer.DIRT_MASKS.stream().map(Identifier::toString).toList());
            assertEquals(List.of(bloodDir + "blood_mask.png"), WeatheringFeatureRenderer.BLOOD_MASKS.stream().map(Identifier::toString).toList());
            // The fallback group is also built from that default mask, down to stage 4.
            assertEquals(WeatheringFeatureRenderer.DIRT_MASKS.get(0), WeatheringFeatureRenderer.DIRT_MASK_GROUPS.get(0).stage4);
        } finally {
            // The mask lists are static, so the class-path resources are reloaded for the tests
            // that follow.
            session.client().reloadResources(classPath);
        }
    }

    /**
     * Swaps the skin, renders a frame and returns the full ARGB colour of the order-2 blood
     * overlay. orElseThrow fails the test if blood was not drawn.
     */
    private static int bloodColour(Session session, String skin) {
        session.player().setSkin(PlayerSkin.of(Identifier.parse(skin), PlayerModelType.WIDE));
        Identifier blood = mask(WeatheringFeatureRenderer.BLOOD_MASKS, WeatheringDataManager.getBloodMaskIndex(session.player().getUUID()));
        return session.frame().getSubmissions().stream().filter(s -> s.order() == 2 && s.renderType().texture().equals(blood)).findFirst().orElseThrow().color();
    }

    @Test
    void adaptiveBloodFollowsTheSkinsFaceColour() {
        Session session = TestHost.singleplayer("SkinSampler");
        WeatheringDataManager.setBlood(session.player().getUUID(), 1.0f);
        int white = bloodColour(session, "testskins:white_face.png");
        int grey = bloodColour(session, "testskins:grey_face.png");
        // Bits 16 to 23 hold red. A white face must give red more than 100 above a grey face, and
        // both colours appear in the failure message.
        assertTrue((white >> 16 & 0xFF) > (grey >> 16 & 0xFF) + 100, Integer.toHexString(white) + " " + Integer.toHexString(grey));
        // A missing skin and a fully transparent face end in the same colour, and that colour is
        // not the white face's.
        assertEquals(bloodColour(session, "testskins:missing_skin.png"), bloodColour(session, "testskins:transparent_face.png"));
        assertNotEquals(white, bloodColour(session, "testskins:transparent_face.png"));
        // Red weighs more than blue in the face's brightness, so a red face gives brighter blood.
        assertTrue((bloodColour(session, "testskins:red_face.png") >> 16 & 0xFF) > (bloodColour(session, "testskins:blue_face.png") >> 16 & 0xFF));
    }

    @Test
    void snowMakesThePlayerShiverUnlessArmouredOrDisabled() {
        Session session = TestHost.singleplayer("Shiverer");
        UUID uuid = session.player().getUUID();
        PlayerModel model = session.client().getAvatarRenderer(PlayerModelType.WIDE).getModel();
        // Layer 3 carries the snow that drives the shiver. A non-zero tick count is needed before
        // the head rolls.
        WeatheringDataManager.setDirtLayer(uuid, 3, 0.5f);
        session.player().tickCount = 1;
        session.frame();
        assertNotEquals(0.0f, model.head.zRot);

        // Plain items fill every equipment slot, and that alone stops the roll.
        for (EquipmentSlot slot : EquipmentSlot.values()) session.player().setItemSlot(slot, new ItemStack(new Item(), 1));
        session.frame();
        assertEquals(0.0f, model.head.zRot);

        // Emptying the head slot removes the armour's effect, so the disable command, delivered
        // through handlePackets, is the only thing that keeps the head still.
        session.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        session.server().getCommands().performPrefixedCommand(session.serverPlayer().createCommandSourceStack(), "weathering shake disable");
        session.client().handlePackets();
        session.frame();
        assertEquals(0.0f, model.head.zRot);
    }

    @Test
    void firstPersonArmGetsOverlaysAndEffectsMayHideTheSleeves() {
        Session session = TestHost.singleplayer("ArmViewer");
        UUID uuid = session.player().getUUID();
        AvatarRenderer<?> renderer = session.client().getAvatarRenderer(PlayerModelType.WIDE);
        PlayerModel model = renderer.getModel();
        Identifier skin = session.player().getSkin().body().id();
        WeatheringDataManager.setDirtLayer(uuid, 0, 0.6f);
        WeatheringDataManager.setBlood(uuid, 0.5f);

        SubmitNodeCollector hand = new SubmitNodeCollector();
        renderer.renderRightHand(new PoseStack(), hand, TestHost.LIGHT, skin, false);
        Identifier blood = mask(WeatheringFeatureRenderer.BLOOD_MASKS, WeatheringDataManager.getBloodMaskIndex(uuid));
        List<String> drawn = hand.getSubmissions().stream().map(s -> s.part() + " " + (s.color() >>> 24) + " " + s.renderType().texture()).toList();
        // The arm and sleeve are first drawn with the skin at full alpha, and the overlays follow.
        assertEquals(List.of("right_arm 255 " + skin, "right_sleeve 255 " + skin), drawn.subList(0, 2));
        assertTrue(drawn.containsAll(List.of("right_arm 127 " + blood, "right_sleeve 127 " + blood)), drawn.toString());
        // The count is two skin parts, three dirt stages for the 0.6 peak on each of two parts,
        // and blood on both parts: 2 + 6 + 2 = 10.
        assertEquals(2 + 3 * 2 + 2, drawn.size());
        assertScalesReset(model);

        Identifier cloak = id("cloak");
        // The first hand render ran without this effect; registering it with hideOuterLayers set
        // makes the next render hide the sleeves.
        SkinEffectRegistry.register(SkinEffect.builder(cloak).texture(id("textures/cloak.png")).hideOuterLayers(true).build());
        WeatheringDataManager.setDynamicEffectLevel(uuid, cloak, 0.5f);
        SubmitNodeCollector hidden = new SubmitNodeCollector();
        renderer.renderRightHand(new PoseStack(), hidden, TestHost.LIGHT, skin, false);
        // The left sleeve is hidden as well, although only the right hand was rendered.
        assertFalse(model.rightSleeve.visible);
        assertFalse(model.leftSleeve.visible);
        assertTrue(hidden.getSubmissions().stream().noneMatch(s -> s.part().equals("right_sleeve") && s.renderType().texture().equals(skin)));
    }
}
