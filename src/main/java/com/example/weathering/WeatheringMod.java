/*
 * Server-side setup that wires skin-weathering state (dirt, blood, charred, wet, shake and
 * breathing settings) to game events and keeps clients informed. Network payload types and the
 * blood-drip particle are registered first, then the tick handler and a set of Fabric event
 * listeners. The listeners read and write per-entity values in WeatheringDataManager, keyed by
 * UUID, and call WeatheringNetworking.syncToClients after each change. The soap handler and the
 * respawn and disconnect handlers share WeatheringServerTicker's state, including its
 * WASHING_TIMERS map. A gamemaster-only /weathering command lets a player set or clear their own
 * values and change the dirt rate stored in WeatheringConfig.
 */
package com.example.weathering;

import com.example.weathering.network.RegistrySyncPayload;
import com.example.weathering.network.WeatheringNetworking;
import com.example.weathering.network.WeatheringSyncPayload;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point run once by the mod loader. All behaviour is registered inside onInitialize, so the
 * class holds no per-instance state.
 */
public class WeatheringMod implements ModInitializer {
    /**
     * Used both as the logger name and as the namespace of the particle identifier, so
     * "blood_drip" is registered as skin_weathering:blood_drip.
     */
    public static final String MOD_ID = "skin_weathering";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final SimpleParticleType BLOOD_DRIP_PARTICLE = FabricParticleTypes.simple();

    @Override 
    public void onInitialize() {
        LOGGER.info("Adaptive Skin Weathering initialized with Dynamic Settings (26.2).");
        
        // Both payload types are registered for the clientbound play phase before any listener
        // below can send them.
        PayloadTypeRegistry.clientboundPlay().register(WeatheringSyncPayload.TYPE, WeatheringSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RegistrySyncPayload.TYPE, RegistrySyncPayload.STREAM_CODEC);

        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath(MOD_ID, "blood_drip"), BLOOD_DRIP_PARTICLE);
        
        WeatheringServerTicker.register();
        
        // The alive flag is false only for a respawn after death, so a death wipes all of the
        // player's weathering values and ticker state. The new player entity is then synced so
        // clients drop the old overlays.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            if (!alive) {
                UUID uuid = newPlayer.getUUID();
                WeatheringDataManager.clear(uuid);
                WeatheringServerTicker.cleanupPlayer(uuid);
                WeatheringNetworking.syncToClients(newPlayer);
            }
        });
        
        // Values are cleared on disconnect but not synced, because the player is leaving and has
        // no client left to update.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID uuid = handler.getPlayer().getUUID();
            WeatheringDataManager.clear(uuid);
            WeatheringServerTicker.cleanupPlayer(uuid);
        });
        
        // Each joining player gets a registry sync before any per-entity data, sent through
        // WeatheringNetworking.sendRegistrySync.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            WeatheringNetworking.sendRegistrySync(handler.getPlayer());
        });
        
        // Fires when a player begins tracking an entity, for example when it comes into range. Any
        // living entity is re-synced so that a client which missed earlier updates still gets its
        // current state.
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            if (entity instanceof LivingEntity living) {
                WeatheringNetworking.syncToClients(living);
            }
        });

        // Логика спавна грязных зомби
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            WeatheringConfig cfg = WeatheringConfig.get();
            if (!cfg.swampZombiesSpawnDirty) return;
            
            if (entity instanceof net.minecraft.world.entity.monster.zombie.Zombie zombie) {
                BlockPos pos = zombie.blockPosition();
                // A biome with no registry key maps to a null id and is skipped, so such zombies
                // never spawn dirty.
                Holder<Biome> biomeEntry = world.getBiome(pos);
                Identifier id = biomeEntry.unwrapKey().map(ResourceKey::identifier).orElse(null);
                
                if (id != null) {
                    // The match is by substring on the lowercased path, so "mangrove_swamp"
                    // qualifies on both words and any biome whose path contains either word
                    // counts.
                    String path = id.getPath().toLowerCase();
                    if (path.contains("swamp") || path.contains("mangrove")) {
                        UUID uuid = zombie.getUUID();
                        // ENTITY_LOAD also fires when an already saved zombie is loaded again. A
                        // zombie that already has dirt keeps its level and mask and is not
                        // re-rolled.
                        if (WeatheringDataManager.getDirt(uuid) > 0) return;
                        WeatheringDataManager.setDirtType(uuid, 0);
                        WeatheringDataManager.setDirt(uuid, cfg.swampZombiesSpawnDirtLevel);
                        // nextInt(9999) + 1 gives a mask index from 1 to 9999, so a random pick
                        // never equals the 0 that the clear command writes.
                        WeatheringDataManager.setDirtMaskIndex(uuid, ThreadLocalRandom.current().nextInt(9999) + 1);
                        WeatheringNetworking.syncToClients(zombie);
                    }
                }
            }
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            // The held item is identified by its full registry id string, so only an exact match
            // with that namespaced id is treated as soap.
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (itemId.equals("supplementaries:soap")) {
                if (!world.isClientSide()) {
                    UUID uuid = player.getUUID();
                    // Washing is only needed when dirt, blood or charred is above 0.02. At or
                    // below that level the soap does nothing but still returns SUCCESS.
                    boolean needsCleaning = WeatheringDataManager.getDirt(uuid) > 0.02f || WeatheringDataManager.getBlood(uuid) > 0.02f || WeatheringDataManager.getCharred(uuid) > 0.02f;
                    // While a wash timer for this player is still positive, a second use passes,
                    // so the timer is not restarted and no more soap is used.
                    if (WeatheringServerTicker.WASHING_TIMERS.getOrDefault(uuid, 0) > 0) return InteractionResult.PASS;
                    if (needsCleaning) {
                        // Stores 60 in WeatheringServerTicker's shared timer map. Counting it down
                        // and doing the washing is left to the ticker.
                        WeatheringServerTicker.WASHING_TIMERS.put(uuid, 60); 
                        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.HONEYCOMB_WAX_ON, SoundSource.PLAYERS, 1.0F, 1.1F);
                        
                        // Мыло тратится только по конфигу
                        if (!player.getAbilities().instabuild && WeatheringConfig.get().consumeSoap) {
                            // Soap is used up only outside creative (instabuild) and only when
                            // consumeSoap is enabled in the config.
                            stack.shrink(1);
                        }
                    }
                }
                // SUCCESS is returned on the client without any checks, and on the server whenever
                // the timer was not running.
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // The listener always returns true, so it never cancels damage. It only records blood for
        // the physical damage types that isPhysicalDamage lets through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            WeatheringConfig config = WeatheringConfig.get();
            if (isPhysicalDamage(source)) {
                // With skeletonImmunity on, skeletons take the damage normally but gain no blood.
                if (config.skeletonImmunity && entity instanceof AbstractSkeleton) return true;

                UUID uuid = entity.getUUID();
                float currentBlood = WeatheringDataManager.getBlood(uuid);
                
                // Blood grows with the share of max health lost. For example, 4 damage on a
                // 20-health entity gives 0.2, then 0.2 times bloodDamageMultiplier, and for
                // zombies also times zombieBloodAccumulationMultiplier.
                float damageRatio = amount / entity.getMaxHealth();
                float bloodAdded = damageRatio * config.bloodDamageMultiplier;

                if (entity instanceof net.minecraft.world.entity.monster.zombie.Zombie) {
                    bloodAdded *= config.zombieBloodAccumulationMultiplier;
                }

                WeatheringDataManager.setBlood(uuid, currentBlood + bloodAdded);
                
                // A new blood mask index is rolled only when blood starts from zero or below, so
                // the stain pattern stays the same while blood keeps adding up.
                if (currentBlood <= 0.0f && bloodAdded > 0.0f) {
                    int randomBloodIndex = ThreadLocalRandom.current().nextInt(9999) + 1;
                    WeatheringDataManager.setBloodMaskIndex(uuid, randomBloodIndex);
                }
                
                WeatheringNetworking.syncToClients(entity);
            }
            return true;
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Every subcommand requires gamemaster permission. The dirt, blood, clear, shake and
            // breath branches act on the command's own player.
            dispatcher.register(Commands.literal("weathering")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("dirt").executes(ctx -> {
                    // When the source is not a player, for example the server console, the command
                    // returns 0 and changes nothing.
                    ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                    // Dirt is set straight to 1.0 and given a new mask index, and the chosen index
                    // is echoed back in the reply.
                    UUID uuid = p.getUUID(); WeatheringDataManager.setDirt(uuid, 1.0f);
                    int randomDirtIndex = ThreadLocalRandom.current().nextInt(9999) + 1;
                    WeatheringDataManager.setDirtMaskIndex(uuid, randomDirtIndex);
                    WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Вы полностью покрылись грязью! (Выбран сид #" + randomDirtIndex + ")"), false); return 1;
                }))
                .then(Commands.literal("blood").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                    UUID uuid = p.getUUID(); WeatheringDataManager.setBlood(uuid, 1.0f);
                    int randomBloodIndex = ThreadLocalRandom.current().nextInt(9999) + 1;
                    WeatheringDataManager.setBloodMaskIndex(uuid, randomBloodIndex);
                    WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Вы покрылись кровью! (Выбран сид #" + randomBloodIndex + ")"), false); return 1;
                }))
                .then(Commands.literal("clear").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                    // After clear, all four mask indices are also reset to 0 so that no old
                    // pattern is reused.
                    UUID uuid = p.getUUID(); WeatheringDataManager.clear(uuid);
                    WeatheringDataManager.setDirtMaskIndex(uuid, 0); WeatheringDataManager.setBloodMaskIndex(uuid, 0);
                    WeatheringDataManager.setWetMaskIndex(uuid, 0); WeatheringDataManager.setCharMaskIndex(uuid, 0);
                    WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Ваш персонаж очищен!"), false); return 1;
                }))
                .then(Commands.literal("shake")
                    .then(Commands.literal("enable").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                        UUID uuid = p.getUUID(); WeatheringDataManager.setShakeDisabled(uuid, false);
                        WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Тряска включена!"), false); return 1;
                    })).then(Commands.literal("disable").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                        UUID uuid = p.getUUID(); WeatheringDataManager.setShakeDisabled(uuid, true);
                        WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Тряска отключена!"), false); return 1;
                    })).then(Commands.argument("value", FloatArgumentType.floatArg(-1.0f, 1.0f)).executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                        float val = FloatArgumentType.getFloat(ctx, "value"); UUID uuid = p.getUUID();
                        WeatheringDataManager.setShakeIntensity(uuid, val);
                        WeatheringNetworking.syncToClients(p);
                        if (val < 0) ctx.getSource().sendSuccess(() -> Component.literal("Тряска возвращена в автоматический режим (от холода)"), false);
                        else ctx.getSource().sendSuccess(() -> Component.literal("Интенсивность тряски установлена на " + String.format("%.2f", val)), false);
                        return 1;
                    }))
                )
                .then(Commands.literal("breath")
                    .then(Commands.literal("enable").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                        UUID uuid = p.getUUID(); WeatheringDataManager.setBreathingDisabled(uuid, false);
                        WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Дыхание включено!"), false); return 1;
                    })).then(Commands.literal("disable").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer(); if (p == null) return 0;
                        UUID uuid = p.getUUID(); WeatheringDataManager.setBreathingDisabled(uuid, true);
                        WeatheringNetworking.syncToClients(p); ctx.getSource().sendSuccess(() -> Component.literal("Дыхание отключено!"), false); return 1;
                    }))
                )
                // Команды для управления скоростью накопления грязи
                .then(Commands.literal("rate")
                    .executes(ctx -> {
                        // With no argument, rate only reports the current dirtAccumulationRate
                        // from the config.
                        float currentRate = WeatheringConfig.get().dirtAccumulationRate;
                        ctx.getSource().sendSuccess(() -> Component.literal("Текущий множитель скорости загрязнения: " + currentRate), false);
                        return 1;
                    })
                    .then(Commands.literal("default").executes(ctx -> {
                        // The config object from get() is changed in place and then written with
                        // save(). The default branch sets the rate to 2.0.
                        WeatheringConfig.get().dirtAccumulationRate = 2.0f;
                        WeatheringConfig.get().save();
                        ctx.getSource().sendSuccess(() -> Component.literal("Множитель скорости загрязнения сброшен на стандартное значение (2.0)"), false);
                        return 1;
                    }))
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f, 1000.0f)).executes(ctx -> {
                        float val = FloatArgumentType.getFloat(ctx, "value");
                        WeatheringConfig.get().dirtAccumulationRate = val;
                        WeatheringConfig.get().save();
                        ctx.getSource().sendSuccess(() -> Component.literal("Множитель скорости загрязнения установлен на: " + val), false);
                        return 1;
                    }))
                )
            );
        });
    }

    /**
     * Counts every damage type as physical except magic, starvation, drowning and freezing. Fire,
     * fall and all others pass, so they also add blood in the ALLOW_DAMAGE listener.
     */
    private static boolean isPhysicalDamage(DamageSource source) { return !source.is(DamageTypes.MAGIC) && !source.is(DamageTypes.STARVE) && !source.is(DamageTypes.DROWN) && !source.is(DamageTypes.FREEZE); }
}
