/*
 * Drives the server tick that weathers moving and standing players, then checks the stored levels
 * and the sync packets sent. The config rates are per million per tick, so the expected values
 * divide them by 1,000,000. TestHost.walk moves a player for a number of ticks along the floor row
 * that onFloor lays. The soap test also checks one wash at a time and item use.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FluidState;

import org.junit.jupiter.api.Test;

class ServerTickerTest {
    private static final float EPS = 1e-6f;

    /** A player of that name standing at (0.5, y, z + 0.5) on a row of the given block, which runs under x 0..99. */
    private static ServerPlayer onFloor(MinecraftServer server, String name, String block, int y, int z) {
        ServerPlayer player = server.join(name);
        player.setPos(0.5, y, z + 0.5);
        var state = TestHost.block(block);
        for (int x = 0; x < 100; x++) server.overworld().setBlock(new BlockPos(x, y - 1, z), state);
        return player;
    }

    private static ServerPlayer onFloor(MinecraftServer server, String name, String block) {
        return onFloor(server, name, block, 64, 0);
    }

    @Test
    void walkingOnGrassInASwampDirtiesTheSoilLayerAndSyncs() {
        MinecraftServer server = TestHost.server();
        server.overworld().setBiome(TestHost.biome("minecraft:swamp", 0.8f));
        ServerPlayer player = onFloor(server, "SwampWalker", "minecraft:grass_block");
        UUID uuid = player.getUUID();
        player.connection.received().clear();

        TestHost.walk(server, player, 11);
        WeatheringConfig cfg = WeatheringConfig.get();
        // Eleven walking ticks add ten ticks of dirt, each worth base rate ÷ 1,000,000 × the
        // accumulation rate. The swamp marks the layer with biome type 1, and one sync is sent.
        float perTick = cfg.dirtBaseRate / 1000000.0f * cfg.dirtAccumulationRate;
        assertEquals(10 * perTick, WeatheringDataManager.getDirtLayer(uuid, 0), EPS);
        assertEquals(1, WeatheringDataManager.getLayerBiomeType(uuid, 0));
        assertEquals(1, TestHost.syncs(player).size());
    }

    @Test
    void syncsComeAtMostEveryTwentyOneTicks() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = onFloor(server, "CooldownWalker", "minecraft:dirt");
        player.connection.received().clear();
        TestHost.walk(server, player, 22);
        // After 22 walking ticks one sync has been sent, and the second comes only on the 23rd.
        assertEquals(1, TestHost.syncs(player).size());
        TestHost.walk(server, player, 1);
        assertEquals(2, TestHost.syncs(player).size());
        assertEquals(player.getId(), TestHost.syncs(player).get(1).entityId());
    }

    @Test
    void carpetWipesAndUnknownBlocksFallBackToBiomeOrStoneDust() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = onFloor(server, "CarpetWalker", "minecraft:grass_block");
        UUID uuid = player.getUUID();
        WeatheringDataManager.setDirtLayer(uuid, 0, 0.5f);
        // A carpet at the feet counts before the grass underneath.
        for (int x = 0; x < 100; x++) level.setBlock(new BlockPos(x, 64, 0), TestHost.block("minecraft:white_carpet"));
        TestHost.walk(server, player, 3);
        // Three walking ticks give two ticks of cleaning.
        assertEquals(0.5f - 2 * WeatheringConfig.get().carpetCleaningRate / 1000000.0f, WeatheringDataManager.getDirtLayer(uuid, 0), EPS);

        // An unknown block in a desert gives sand above y 50 and stone dust below it.
        level.setBiome(TestHost.biome("minecraft:desert", 2.0f));
        ServerPlayer high = onFloor(server, "DesertWalker", "minecraft:obsidian", 64, 3);
        ServerPlayer deep = onFloor(server, "CaveWalker", "minecraft:obsidian", 30, 5);
        TestHost.walk(server, high, 3);
        TestHost.walk(server, deep, 3);
        assertTrue(WeatheringDataManager.getDirtLayer(high.getUUID(), 1) > 0);
        assertTrue(WeatheringDataManager.getDirtLayer(deep.getUUID(), 2) > 0);
        assertEquals(0, WeatheringDataManager.getDirtLayer(deep.getUUID(), 1));
    }

    @Test
    void sprintingOnMudUsesTheMudRateAndSprintFactor() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = onFloor(server, "MudSprinter", "minecraft:mud");
        player.setSprinting(true);
        TestHost.walk(server, player, 2);
        WeatheringConfig cfg = WeatheringConfig.get();
        // Two walking ticks give one tick at the mud rate, scaled by the accumulation rate and the
        // sprint multiplier.
        float expected = cfg.dirtMudClayRate / 1000000.0f * cfg.dirtAccumulationRate * cfg.dirtSprintingMultiplier;
        assertEquals(expected, WeatheringDataManager.getDirtLayer(player.getUUID(), 0), EPS);
    }

    @Test
    void waterSoaksAndWashesFireDriesAndCharsColdFreezesWarmthMelts() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        WeatheringConfig cfg = WeatheringConfig.get();

        ServerPlayer swimmer = server.join("Swimmer");
        swimmer.setPos(0.5, 64, 0.5);
        level.setFluid(new BlockPos(0, 64, 0), new FluidState(FluidTags.WATER));
        UUID wet = swimmer.getUUID();
        WeatheringDataManager.setDirtLayer(wet, 0, 0.5f);
        WeatheringDataManager.setCharred(wet, 0.5f);
        // After two ticks the values match one step: wetness at 0.05, and char and layer 0 each
        // reduced by one wash step.
        server.tick();
        server.tick();
        assertEquals(0.05f, WeatheringDataManager.getWetness(wet), EPS);
        assertEquals(0.5f - cfg.sootWaterWashRate, WeatheringDataManager.getCharred(wet), EPS);
        assertEquals(0.5f - cfg.waterDirtWashRate / 1000000.0f, WeatheringDataManager.getDirtLayer(wet, 0), EPS);

        ServerPlayer burning = server.join("Burning");
        burning.setPos(10.5, 64, 0.5);
        burning.setRemainingFireTicks(100);
        WeatheringDataManager.setWetness(burning.getUUID(), 0.8f);
        server.tick();
        server.tick();
        // Fire dries wetness fully and adds one step of soot.
        assertEquals(0.0f, WeatheringDataManager.getWetness(burning.getUUID()));
        assertEquals(cfg.sootAccumulationRate, WeatheringDataManager.getCharred(burning.getUUID()), EPS);

        // A second server keeps the snowy biome from affecting the players on the first.
        MinecraftServer coldServer = TestHost.server();
        coldServer.overworld().setBiome(TestHost.biome("minecraft:snowy_plains", 0.0f));
        ServerPlayer cold = coldServer.join("Freezing");
        coldServer.tick();
        coldServer.tick();
        assertEquals(0.0005f, WeatheringDataManager.getFrost(cold.getUUID()), EPS);

        ServerPlayer thawing = server.join("Thawing");
        thawing.setPos(20.5, 64, 0.5);
        WeatheringDataManager.setFrost(thawing.getUUID(), 0.5f);
        server.tick();
        server.tick();
        // The frost lost to warmth comes back as wetness at half the amount.
        float melt = cfg.frostMeltingWarmRate / 1000000.0f;
        assertEquals(0.5f - melt, WeatheringDataManager.getFrost(thawing.getUUID()), EPS);
        assertEquals(melt * 0.5f, WeatheringDataManager.getWetness(thawing.getUUID()), EPS);
    }

    /**
     * An item already registered under this id is reused; otherwise a plain item is registered, so
     * running the test again does not register it twice.
     */
    private static Item soap() {
        Identifier id = Identifier.parse("supplementaries:soap");
        Item soap = BuiltInRegistries.ITEM.getValue(id);
        return soap != null ? soap : Registry.register(BuiltInRegistries.ITEM, id, new Item());
    }

    @Test
    void soapWashesOnceAtATimeAndIsSpentOnlyWhenConfigured() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.join("SoapUser");
        UUID uuid = player.getUUID();
        ItemStack bar = new ItemStack(soap(), 5);
        player.setItemInHand(InteractionHand.MAIN_HAND, bar);
        server.tick();

        // Clean: nothing starts and nothing is spent.
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));
        assertTrue(level.sounds.isEmpty());

        WeatheringDataManager.setDirt(uuid, 1.0f);
        WeatheringDataManager.setBlood(uuid, 1.0f);
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));
        // While a wash is running a second use passes, and with consumeSoap off the bar keeps all
        // five.
        assertEquals(InteractionResult.PASS, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals(5, bar.getCount());
        // Sixty ticks finish the wash: dirt and blood reach 0, wetness passes 0.5, and splashes
        // and several sounds are produced.
        for (int i = 0; i < 60; i++) server.tick();
        assertEquals(0.0f, WeatheringDataManager.getDirt(uuid));
        assertEquals(0.0f, WeatheringDataManager.getBlood(uuid));
        assertTrue(WeatheringDataManager.getWetness(uuid) > 0.5f);
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.SPLASH));
        assertTrue(level.sounds.size() > 2, level.sounds.toString());

        WeatheringConfig cfg = WeatheringConfig.get();
        cfg.consumeSoap = true;
        try {
            // A clean player spends no soap, a dirty one spends one, and a player with instabuild
            // spends none.
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(5, bar.getCount());
            WeatheringDataManager.setDirt(uuid, 1.0f);
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(4, bar.getCount());
            for (int i = 0; i < 60; i++) server.tick();
            player.getAbilities().instabuild = true;
            WeatheringDataManager.setDirt(uuid, 1.0f);
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(4, bar.getCount());
        } finally {
            // The config is shared, so the default is restored for the other tests.
            cfg.consumeSoap = false;
        }
    }
}
