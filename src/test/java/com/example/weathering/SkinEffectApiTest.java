/*
 * Registers a texture-backed skin effect and sets its intensity on a joined player through
 * SkinEffectManager. It checks that the value is clamped, that a mask is recorded, and that a sync
 * payload carries the same level and mask. An id that was never registered changes nothing and
 * sends nothing. Building the same id again without a texture throws IllegalArgumentException.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectManager;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.network.WeatheringSyncPayload;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SkinEffectApiTest {
    @Test
    void intensityIsClampedMaskedAndSyncedForRegisteredEffectsOnly() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = server.join("Painted");
        UUID uuid = player.getUUID();
        Identifier paint = Identifier.fromNamespaceAndPath("testmod", "paint");
        SkinEffectRegistry.register(SkinEffect.builder(paint).texture(Identifier.fromNamespaceAndPath("testmod", "textures/paint.png")).build());
        // Drops packets from joining, so syncs(player) counts only the payloads this test causes,
        // starting at index 0.
        player.connection.received().clear();

        // 1.7 is clamped, so both the stored level and the sent level are 1.0.
        SkinEffectManager.setIntensity(player, paint, 1.7f);
        assertEquals(1.0f, SkinEffectManager.getIntensity(player, paint));
        assertTrue(WeatheringDataManager.DYNAMIC_EFFECT_MASKS.get(uuid).containsKey(paint));
        WeatheringSyncPayload.DynamicEffectData sent = TestHost.syncs(player).get(0).dynamicEffects().stream()
                .filter(e -> e.id().equals(paint)).findFirst().orElseThrow();
        assertEquals(1.0f, sent.level());
        // The mask sent to the client must equal the index the manager reports.
        assertEquals(SkinEffectManager.getMaskIndex(player, paint), sent.mask());

        Identifier unknown = Identifier.fromNamespaceAndPath("testmod", "unregistered");
        SkinEffectManager.setIntensity(player, unknown, 0.5f);
        // An unregistered id reads back 0 and sends no payload: the sync count stays at one.
        assertEquals(0, SkinEffectManager.getIntensity(player, unknown));
        assertEquals(1, TestHost.syncs(player).size());

        // Setting 0 still syncs: a second payload carries level 0 for the effect.
        SkinEffectManager.setIntensity(player, paint, 0);
        assertEquals(2, TestHost.syncs(player).size());
        assertEquals(0, TestHost.syncs(player).get(1).dynamicEffects().stream().filter(e -> e.id().equals(paint)).findFirst().orElseThrow().level());
        assertThrows(IllegalArgumentException.class, () -> SkinEffect.builder(paint).build());
    }
}
