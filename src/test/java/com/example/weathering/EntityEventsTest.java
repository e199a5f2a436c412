/*
 * Covers the server event hooks for living entities: damage adds blood, a zombie added in a swamp
 * can start muddy, a hard landing adds typed dirt, and respawn, disconnect, join and tracking run
 * the data through its life cycle. It also covers the Create splashing fan, which washes. Each
 * test reads the results from the static maps of WeatheringDataManager and the values in
 * WeatheringConfig.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.weathering.network.RegistrySyncPayload;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class EntityEventsTest {
    private static final float EPS = 1e-6f;
    private static final DamageSource HIT = new DamageSource(DamageTypes.MOB_ATTACK);

    @Test
    void physicalDamageBloodiesByShareOfHealth() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.join("Bleeder");
        UUID uuid = player.getUUID();
        // The expected blood is the damage's share of a 20-point health bar: 5 damage gives 0.25 ×
        // multiplier.
        float multiplier = WeatheringConfig.get().bloodDamageMultiplier;

        assertTrue(player.hurt(HIT, 5));
        assertEquals(5 / 20f * multiplier, WeatheringDataManager.getBlood(uuid), EPS);
        // A mask is chosen for the entity as soon as it first bleeds.
        assertTrue(WeatheringDataManager.BLOOD_MASKS.containsKey(uuid));
        // Magic damage is not physical, so the blood does not change.
        player.hurt(new DamageSource(DamageTypes.MAGIC), 5);
        assertEquals(5 / 20f * multiplier, WeatheringDataManager.getBlood(uuid), EPS);

        Skeleton skeleton = new Skeleton(level);
        level.addFreshEntity(skeleton);
        // The skeleton really takes the hit, falling to 15 health, yet gains no blood.
        assertTrue(skeleton.hurt(HIT, 5));
        assertEquals(15, skeleton.getHealth());
        assertEquals(0, WeatheringDataManager.getBlood(skeleton.getUUID()));

        Zombie zombie = new Zombie(level);
        level.addFreshEntity(zombie);
        zombie.hurt(HIT, 5);
        // The zombie uses the same share, scaled again by the zombie multiplier.
        assertEquals(5 / 20f * multiplier * WeatheringConfig.get().zombieBloodAccumulationMultiplier, WeatheringDataManager.getBlood(zombie.getUUID()), EPS);
    }

    @Test
    void zombiesLoadedInSwampsStartDirty() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        WeatheringConfig cfg = WeatheringConfig.get();
        level.setBiome(new BlockPos(0, 64, 0), TestHost.biome("minecraft:mangrove_swamp", 0.8f));

        Zombie swampZombie = new Zombie(level);
        swampZombie.setPos(0.5, 64, 0.5);
        // The dirt type is set before the zombie is added, which is when the swamp check runs.
        WeatheringDataManager.setDirtType(swampZombie.getUUID(), 1);
        level.addFreshEntity(swampZombie);
        assertEquals(cfg.swampZombiesSpawnDirtLevel, WeatheringDataManager.getDirtLayer(swampZombie.getUUID(), 0));

        Zombie plainsZombie = new Zombie(level);
        // The swamp biome was set at one position only, so a zombie at z 10.5 stands outside it.
        plainsZombie.setPos(0.5, 64, 10.5);
        level.addFreshEntity(plainsZombie);
        assertEquals(0, WeatheringDataManager.getDirt(plainsZombie.getUUID()));

        // The config is a shared singleton, so the flag is put back in finally for later tests.
        cfg.swampZombiesSpawnDirty = false;
        try {
            Zombie offZombie = new Zombie(level);
            offZombie.setPos(0.5, 64, 0.5);
            level.addFreshEntity(offZombie);
            assertEquals(0, WeatheringDataManager.getDirt(offZombie.getUUID()));
        } finally {
            cfg.swampZombiesSpawnDirty = true;
        }
    }

    @Test
    void landingAfterALongFallAddsTypedDirtOnTop() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        level.setBlock(new BlockPos(0, 63, 0), TestHost.block("minecraft:sand"));
        level.setBlock(new BlockPos(5, 63, 0), TestHost.block("minecraft:glass"));
        ServerPlayer player = server.join("Faller");
        UUID uuid = player.getUUID();
        player.setPos(0.5, 64, 0.5);

        // A fall of 2 adds nothing. A fall of 7 on sand adds 0.06 to layer 1, places it at the top
        // order slot and resets the fall distance.
        player.landAfterFall(2);
        assertEquals(0, WeatheringDataManager.getDirt(uuid));
        player.landAfterFall(7);
        assertEquals(0.06f, WeatheringDataManager.getDirtLayer(uuid, 1), EPS);
        assertEquals(1, WeatheringDataManager.getLayerOrder(uuid, 3));
        assertEquals(0, player.fallDistance);

        player.setPos(5.5, 64, 0.5);
        // Glass gives no dirt, so the total stays at the earlier 0.06.
        player.landAfterFall(7);
        assertEquals(0.06f, WeatheringDataManager.getDirt(uuid), EPS);
    }

    @Test
    void respawnDisconnectJoinAndTrackingFollowTheLifeCycle() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = server.join("Mortal");
        UUID uuid = player.getUUID();
        // On join, the first packet the player receives is the effect registry sync.
        assertEquals(RegistrySyncPayload.TYPE.id(), player.connection.received().get(0).type());

        WeatheringDataManager.setBlood(uuid, 0.7f);
        // A respawn with true keeps the blood; the respawn with false clears it and sends a sync
        // carrying 0.
        ServerPlayer traveller = server.getPlayerList().respawn(player, true);
        assertEquals(0.7f, WeatheringDataManager.getBlood(uuid));
        ServerPlayer reborn = server.getPlayerList().respawn(traveller, false);
        assertEquals(0, WeatheringDataManager.getBlood(uuid));
        assertEquals(0, TestHost.syncs(reborn).get(0).blood());

        Zombie zombie = new Zombie(server.overworld());
        zombie.setPos(3, 64, 3);
        server.overworld().addFreshEntity(zombie);
        // Adding a zombie near the player sends its state as the next sync.
        assertEquals(zombie.getId(), TestHost.syncs(reborn).get(1).entityId());

        WeatheringDataManager.setBlood(uuid, 0.7f);
        server.getPlayerList().remove(reborn);
        // Disconnecting removes the player's entries from the maps.
        assertFalse(WeatheringDataManager.BLOOD_LEVELS.containsKey(uuid));
    }

    @Test
    void createSplashingFanWashesLivingEntities() {
        MinecraftServer server = TestHost.server();
        ServerLevel level = server.overworld();
        WeatheringConfig cfg = WeatheringConfig.get();
        Zombie zombie = new Zombie(level);
        level.addFreshEntity(zombie);
        UUID uuid = zombie.getUUID();
        WeatheringDataManager.setDirtLayer(uuid, 0, 0.3f);
        WeatheringDataManager.setDirtLayer(uuid, 2, 0.2f);
        WeatheringDataManager.setDirtType(uuid, 2);
        WeatheringDataManager.setBlood(uuid, 0.5f);
        WeatheringDataManager.setCharred(uuid, 0.5f);
        zombie.setRemainingFireTicks(100);

        // Each dirt layer loses one wash step. The total, the sum of the two layers, loses two:
        // 0.5 − 2 × rate. Blood and char drop by their own rates, wetness rises by the fill rate,
        // and 14 splash particles are spawned.
        new AllFanProcessingTypes.SplashingType().affectEntity(zombie, level);
        assertEquals(0.3f - cfg.createDirtWashRate, WeatheringDataManager.getDirtLayer(uuid, 0), EPS);
        assertEquals(0.2f - cfg.createDirtWashRate, WeatheringDataManager.getDirtLayer(uuid, 2), EPS);
        assertEquals(0.5f - 2 * cfg.createDirtWashRate, WeatheringDataManager.getDirt(uuid), EPS);
        assertEquals(0.5f - cfg.createBloodWashRate, WeatheringDataManager.getBlood(uuid), EPS);
        assertEquals(0.5f - cfg.createCharredWashRate, WeatheringDataManager.getCharred(uuid), EPS);
        assertEquals(cfg.createWetnessFillRate, WeatheringDataManager.getWetness(uuid), EPS);
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.SPLASH && p.count() == 14));

        Zombie dead = new Zombie(level);
        level.addFreshEntity(dead);
        // Twenty points of magic damage kill the zombie, and a dead entity is left untouched by
        // the fan.
        dead.hurt(new DamageSource(DamageTypes.MAGIC), 20);
        WeatheringDataManager.setDirt(dead.getUUID(), 0.5f);
        new AllFanProcessingTypes.SplashingType().affectEntity(dead, level);
        assertEquals(0.5f, WeatheringDataManager.getDirt(dead.getUUID()));
        assertEquals(0, WeatheringDataManager.getWetness(dead.getUUID()));
    }
}
