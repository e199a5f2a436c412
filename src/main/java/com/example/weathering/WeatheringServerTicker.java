/*
 * Advances each online player's weathering values once per server tick: four dirt layers, blood,
 * wetness, charred and frost, all held in WeatheringDataManager. The end-of-tick handler
 * registered by register seeds a player on first sight, then calls updateWeathering, which reads
 * the stored values, computes new ones from washing, weather, fire, temperature and movement,
 * writes back only on change and raises NEEDS_SYNC. The same handler then sends queued changes
 * through WeatheringNetworking under a per-player cooldown. Movement dirt comes from
 * getBlockDirtType, falling back to getBiomeDirtType, and cleanupPlayer drops a player's entries
 * from all four maps.
 */
package com.example.weathering;

import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WeatheringServerTicker {
    /**
     * Horizontal position from the previous tick, used for movement detection; having an entry
     * here also marks the player as seeded by the tick handler.
     */
    private static final ConcurrentHashMap<UUID, Vec3> LAST_POSITIONS = new ConcurrentHashMap<>();
    /**
     * Ticks left before another sync may be sent; set to 20 after each sync and counted down by
     * the tick handler.
     */
    private static final ConcurrentHashMap<UUID, Integer> SYNC_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Set by updateWeathering whenever any stored value changed, and cleared once the change is
     * sent.
     */
    private static final ConcurrentHashMap<UUID, Boolean> NEEDS_SYNC = new ConcurrentHashMap<>();
    /**
     * Counted down by one per tick inside updateWeathering; while positive, the washing branch
     * replaces all passive weather and fire effects.
     */
    public static final ConcurrentHashMap<UUID, Integer> WASHING_TIMERS = new ConcurrentHashMap<>(); // Ticks remaining in automatic washing

    public static void register() {
        // Runs once after every server tick and visits each connected player in turn.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                UUID uuid = player.getUUID();

                // On a player's first tick only the position is recorded, so the next tick
                // measures movement from a real previous position rather than from nothing.
                if (!LAST_POSITIONS.containsKey(uuid)) {
                    LAST_POSITIONS.put(uuid, player.position());
                    SYNC_COOLDOWNS.put(uuid, 0);
                    NEEDS_SYNC.put(uuid, false);
                    continue;
                }

                // Weathering is updated before the sync check, so a change made this tick can be
                // sent in the same tick if the cooldown allows.
                updateWeathering(player, uuid);

                // Decrement sync cooldown
                int cooldown = SYNC_COOLDOWNS.getOrDefault(uuid, 0);
                if (cooldown > 0) {
                    SYNC_COOLDOWNS.put(uuid, cooldown - 1);
                }

                // If the state has changed and cooldown is 0, sync to clients
                boolean shouldSync = NEEDS_SYNC.getOrDefault(uuid, false);
                // The cooldown value is read before it is decremented, so after a sync sets 20 the
                // next ticks read 20, 19 … 1 and the earliest following sync lands 21 ticks later.
                if (shouldSync && cooldown <= 0) {
                    WeatheringNetworking.syncToClients(player);
                    NEEDS_SYNC.put(uuid, false);
                    SYNC_COOLDOWNS.put(uuid, 20);
                }
            }
        });
    }

    /**
     * Copies every stored value into an old/new pair, edits only the new copies, and compares them
     * at the end; those comparisons drive the clamping, the writes back and the sync flag.
     */
    private static void updateWeathering(ServerPlayer player, UUID uuid) {
        WeatheringConfig config = WeatheringConfig.get();
        float[] oldLayers = new float[4];
        float[] newLayers = new float[4];
        for (int i = 0; i < 4; i++) {
            oldLayers[i] = WeatheringDataManager.getDirtLayer(uuid, i);
            newLayers[i] = oldLayers[i];
        }
        float oldBlood = WeatheringDataManager.getBlood(uuid);
        float oldWet = WeatheringDataManager.getWetness(uuid);
        float oldChar = WeatheringDataManager.getCharred(uuid);
        float oldFrost = WeatheringDataManager.getFrost(uuid);

        float newBlood = oldBlood;
        float newWet = oldWet;
        float newChar = oldChar;
        float newFrost = oldFrost;

        Vec3 lastPos = LAST_POSITIONS.get(uuid);
        Vec3 currentPos = player.position();

        // Re-seeds and skips this tick if no previous position is recorded.
        if (lastPos == null) {
            LAST_POSITIONS.put(uuid, currentPos);
            return;
        }

        double deltaX = currentPos.x - lastPos.x;
        double deltaZ = currentPos.z - lastPos.z;
        // Only horizontal distance counts, so falling or jumping in place never adds dirt; the
        // 0.0001 threshold equals 0.01 blocks moved in one tick.
        double distanceSquared = (deltaX * deltaX) + (deltaZ * deltaZ);

        boolean isMoving = distanceSquared > 0.0001 && !player.isSpectator() && !player.getAbilities().flying;
        
        BlockPos pos = player.blockPosition();
        Holder<net.minecraft.world.level.biome.Biome> biome = player.level().getBiome(pos);
        // isCold is used both for frost growth and to stop rain from washing off dirt and blood.
        boolean isCold = biome.value().coldEnoughToSnow(pos, player.level().getSeaLevel());
        // Counts as in water either when the entity reports it or when the fluid in the feet block
        // is water.
        boolean inWater = player.isInWater() || player.level().getFluidState(pos).is(FluidTags.WATER);

        // --- Automatic timed washing ---
        int washTicks = WASHING_TIMERS.getOrDefault(uuid, 0);
        int resolvedType = -1;
        // Washing removes 0.017 per tick from dirt, blood and char, so a full 1.0 clears in about
        // 59 ticks, and frost at 0.03 melts in about 34 ticks.
        if (washTicks > 0) {
            WASHING_TIMERS.put(uuid, washTicks - 1);

            // Faster dirt/blood removal
            for (int i = 0; i < 4; i++) {
                newLayers[i] = Math.max(0.0f, oldLayers[i] - 0.017f);
            }
            newBlood = Math.max(0.0f, oldBlood - 0.017f);
            newChar = Math.max(0.0f, oldChar - 0.017f);  // Also clean charred
            newFrost = Math.max(0.0f, oldFrost - 0.03f);  // Melt frost
            newWet = Math.min(1.0f, oldWet + 0.02f); // Washing makes the player wet

            // Randomly spawn water/wax/glow particles
            if (player.level() instanceof ServerLevel serverWorld) {
                // Each of the three particle kinds gets its own independent random roll every
                // tick.
                if (player.getRandom().nextFloat() < 0.35f) {
                    serverWorld.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                            player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.5,
                            player.getY() + 0.3 + player.getRandom().nextDouble() * 1.0,
                            player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.5,
                            1, 0, 0, 0, 0);
                }
                if (player.getRandom().nextFloat() < 0.25f) {
                    serverWorld.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                            player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.4,
                            player.getY() + 0.5 + player.getRandom().nextDouble() * 0.8,
                            player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.4,
                            1, 0, 0, 0, 0);
                }
                if (player.getRandom().nextFloat() < 0.2f) {
                    serverWorld.sendParticles(net.minecraft.core.particles.ParticleTypes.GLOW,
                            player.getX() + (player.getRandom().nextDouble() - 0.5) * 0.5,
                            player.getY() + 0.2 + player.getRandom().nextDouble() * 1.2,
                            player.getZ() + (player.getRandom().nextDouble() - 0.5) * 0.5,
                            1, 0, 0, 0, 0);
                }

                // Water splash sound cadence
                if (washTicks % 8 == 0) {
                    // Uses the timer value from before this tick's decrement; a wash of 40 ticks
                    // plays this at 40, 32, 24, 16 and 8.
                    serverWorld.playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.WET_GRASS_HIT, net.minecraft.sounds.SoundSource.PLAYERS, 0.45f, 1.3f);
                }
                if (washTicks % 12 == 0) {
                    // Coincides with the 8-tick sound whenever the remaining ticks are a multiple
                    // of 24.
                    serverWorld.playSound(null, player.getX(), player.getY(), player.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.PLAYERS, 0.25f, 1.5f);
                }
            }

            // Clear washing timer when everything is clean
            if (WeatheringDataManager.getDirt(uuid) <= 0 && newBlood <= 0 && newChar <= 0 && washTicks < 15) {
                // getDirt reads the stored value from before this tick's write, and the timer ends
                // early only in its last 14 ticks; wetness and frost never hold it open.
                WASHING_TIMERS.remove(uuid);
            }
        } else {
            // --- Passive atmospheric and temperature interactions ---
            if (player.isOnFire()) {
                newWet = 0.0f;
                newChar = Math.min(1.0f, oldChar + config.sootAccumulationRate);
                newFrost = 0.0f;
            } else {
                // Soot and Smoke Dispersal/Accumulation
                if (inWater) {
                    // Soot cleaning is exclusive: water first, then open-sky rain, and natural
                    // dispersal otherwise; the water and rain rates are used as direct per-tick
                    // amounts.
                    newChar = Math.max(0.0f, oldChar - config.sootWaterWashRate); // Water shock cleaning
                } else if (player.level().isRaining() && player.level().canSeeSky(pos)) {
                    newChar = Math.max(0.0f, oldChar - config.sootRainWashRate); // Rain shock cleaning
                } else {
                    // Config rates are stored in millionths per tick. For example, 500
                    // becomes 0.0005 per tick, so a full 1.0 takes 2000 ticks.
                    newChar = Math.max(0.0f, oldChar - config.sootNaturalDispersalRate / 1000000.0f);
                }

                // Wetness
                if (inWater) {
                    // At 0.05 per tick a dry player is fully soaked after 20 ticks in water; rain
                    // at 0.02 takes 50 ticks.
                    newWet = Math.min(1.0f, oldWet + 0.05f); // Being in water soaks the clothes quickly
                } else if (player.level().isRaining() && player.level().canSeeSky(pos)) {
                    newWet = Math.min(1.0f, oldWet + 0.02f); // Sitting in rain soaks the clothes fast
                } else {
                    newWet = Math.max(0.0f, oldWet - config.wetnessDryRate / 1000000.0f);
                }

                // Ice and Frost
                if (inWater) {
                    // Frost picks one case in order: water melts it, being frozen grows it by the
                    // configured rate, a cold biome grows it, and otherwise it melts.
                    newFrost = Math.max(0.0f, oldFrost - config.frostMeltingWaterRate / 1000000.0f);
                } else if (player.getTicksFrozen() > 0) {
                    newFrost = Math.min(1.0f, oldFrost + config.frostFreezeSnowRate / 1000000.0f);
                } else if (isCold) {
                    if (player.level().isRaining() && player.level().canSeeSky(pos)) {
                        // Open-sky precipitation in a cold biome adds a fixed 0.001 per tick on
                        // top of the configured storm rate.
                        newFrost = Math.min(1.0f, oldFrost + config.frostStormRate / 1000000.0f + 0.001f);
                    } else {
                        newFrost = Math.min(1.0f, oldFrost + 0.0005f);
                    }
                } else {
                    // Melting in warm conditions
                    float meltRate = config.frostMeltingWarmRate / 1000000.0f;
                    newFrost = Math.max(0.0f, oldFrost - meltRate);
                    if (oldFrost > 0.0f) {
                        // Melting frost turns half of the melt rate into wetness, but only while
                        // some frost was present at the start of the tick.
                        newWet = Math.min(1.0f, newWet + meltRate * 0.5f);
                    }
                    // With layering on, layer 3 is the snow and ice layer and thaws by 0.002 per
                    // tick; without layering only layer 0 is used, and it thaws only when the
                    // stored dirt type is 3.
                    if (config.enableLayering) {
                        newLayers[3] = Math.max(0.0f, oldLayers[3] - 0.002f);
                    } else {
                        int type = WeatheringDataManager.getDirtType(uuid);
                        if (type == 3) {
                            newLayers[0] = Math.max(0.0f, oldLayers[0] - 0.002f);
                        }
                    }
                }
            }

            // Passive cleaning by natural conditions
            if (inWater) {
                // Computed from oldLayers, so in warm open-sky rain the rain rate replaces the
                // layer-3 thaw written just above instead of adding to it.
                for (int i = 0; i < 4; i++) {
                    newLayers[i] = Math.max(0.0f, oldLayers[i] - config.waterDirtWashRate / 1000000.0f);
                }
                newBlood = Math.max(0.0f, oldBlood - config.waterBloodWashRate / 1000000.0f);
            } else if (player.level().isRaining() && player.level().canSeeSky(pos) && !isCold) {
                for (int i = 0; i < 4; i++) {
                    newLayers[i] = Math.max(0.0f, oldLayers[i] - config.rainDirtWashRate / 1000000.0f);
                }
                newBlood = Math.max(0.0f, oldBlood - config.rainBloodWashRate / 1000000.0f);
            }
        }

        // Runs after both branches, so moving on land also adds dirt during a timed wash, on top
        // of the washing reduction.
        if (isMoving && !inWater) {
            // Calculate dynamic terrain modifier
            float factor = config.dirtAccumulationRate * (player.isSprinting() ? config.dirtSprintingMultiplier : 1.0f);
            
            BlockState steppingBlock = player.getBlockStateOn();
            BlockState feetBlock = player.level().getBlockState(pos);
            
            // The feet block is checked first, which catches blocks such as carpets or snow that
            // occupy the feet cell. The block below is used when the feet block is air or unknown,
            // but an air result from it is ignored, so an unknown feet block stays -2.
            resolvedType = getBlockDirtType(feetBlock);
            if (resolvedType == -1 || resolvedType == -2) {
                int stepType = getBlockDirtType(steppingBlock);
                if (stepType != -1) {
                    resolvedType = stepType;
                }
            }
            
            // getBiomeDirtType only returns 0, 1 or 3, so the forced 2 below Y 50 is the only way
            // an unknown block gives stone dust.
            if (resolvedType == -2) {
                // Unknown block: fall back to the biome's dirt type
                resolvedType = getBiomeDirtType(player);
                // Below Y 50, use stone dust instead
                if (player.blockPosition().getY() < 50) {
                    resolvedType = 2; // STONE_DUST
                }
            }

            // A clean floor (-3) subtracts from the already weathered newLayers, so it adds to any
            // rain or water cleaning this tick.
            if (resolvedType == -3) {
                // Clean surfaces wipe off dirt
                for (int i = 0; i < 4; i++) {
                    newLayers[i] = Math.max(0.0f, newLayers[i] - config.carpetCleaningRate / 1000000.0f);
                }
            } else if (resolvedType >= 0 && resolvedType < 4) {
                // Type codes 0 dirt, 1 sand, 2 stone dust and 3 snow or ice double as layer
                // indexes.
                int oldType = WeatheringDataManager.getDirtType(uuid);
                if (oldType != resolvedType) {
                    WeatheringDataManager.setDirtType(uuid, resolvedType);
                }

                int targetLayer = resolvedType;

                // Biome tags are chosen by the first substring match in order: "mangrove_swamp"
                // gives 1, "frozen_peaks" gives 3, "badlands" gives 4, and a missing key gives an
                // empty path and 0.
                Identifier biomeId = biome.unwrapKey().map(net.minecraft.resources.ResourceKey::identifier).orElse(null);
                String biomePath = biomeId != null ? biomeId.getPath().toLowerCase() : "";
                int biomeType = 0;
                if (biomePath.contains("swamp") || biomePath.contains("mangrove")) {
                    biomeType = 1;
                } else if (biomePath.contains("jungle")) {
                    biomeType = 2;
                } else if (biomePath.contains("taiga") || biomePath.contains("snowy") || biomePath.contains("cold") || biomePath.contains("frozen") || biomePath.contains("ice")) {
                    biomeType = 3;
                } else if (biomePath.contains("badlands") || biomePath.contains("mesa")) {
                    biomeType = 4;
                }
                WeatheringDataManager.setLayerBiomeType(uuid, targetLayer, biomeType);

                // Accumulation rate depends on the terrain type
                float rate = 0.0f;
                if (resolvedType == 0) {
                    // The mud or clay check looks only at the block underfoot, even when the type
                    // came from the feet block.
                    String blockId = steppingBlock.getBlock().getDescriptionId().toLowerCase();
                    rate = (blockId.contains("mud") || blockId.contains("clay")) ? config.dirtMudClayRate : config.dirtBaseRate;
                } else if (resolvedType == 1) {
                    rate = config.dirtSandRate;
                } else if (resolvedType == 2) {
                    rate = config.dirtStoneDustRate;
                } else if (resolvedType == 3) {
                    rate = config.dirtSnowIceRate;
                }

                // Rates are in millionths; a rate of 500 with a factor of 1 adds 0.0005 per tick,
                // so a layer fills from 0 to 1.0 in 2000 moving ticks.
                float tickIncrement = (rate / 1000000.0f) * factor;
                float oldVal = newLayers[targetLayer];
                newLayers[targetLayer] = Math.min(1.0f, oldVal + tickIncrement);

                // Dynamically promote layer if it was clean
                if (oldVal <= 0.01f && newLayers[targetLayer] > 0.01f) {
                    // Only the tick on which a layer rises past 0.01 from near zero promotes it,
                    // so an already dirty layer keeps its place.
                    WeatheringDataManager.promoteLayerToTop(uuid, targetLayer);
                }
            }
        }

        // --- Clamp tiny values to zero for quick cleanups ---
        if (newWet < oldWet && newWet < 0.005f) newWet = 0.0f;
        // Values are zeroed only while falling, so a slowly rising value below 0.005 is never
        // erased.
        if (newChar < oldChar && newChar < 0.005f) newChar = 0.0f;
        if (newFrost < oldFrost && newFrost < 0.005f) newFrost = 0.0f;
        
        if (newBlood < oldBlood && newBlood < 0.005f) newBlood = 0.0f;

        for (int i = 0; i < 4; i++) {
            if (newLayers[i] < oldLayers[i] && newLayers[i] < 0.005f) {
                newLayers[i] = 0.0f;
            }
        }

        // Values between 0 and 0.01 leave masks untouched, so a mask survives while a layer fades
        // until the clamp reaches zero.
        for (int i = 0; i < 4; i++) {
            if (newLayers[i] > 0.01f) {
                WeatheringDataManager.getDirtLayerMask(uuid, i);
            } else if (newLayers[i] <= 0.0f) {
                WeatheringDataManager.setDirtLayerMask(uuid, i, 0);
            }
        }

        // A blood mask is requested only when the value is visible and no entry exists yet, so an
        // existing mask index is kept while blood builds up.
        if (newBlood > 0.01f && (!WeatheringDataManager.BLOOD_MASKS.containsKey(uuid))) {
            WeatheringDataManager.getBloodMaskIndex(uuid); // assign blood mask on the fly
        } else if (newBlood <= 0.0f) {
            WeatheringDataManager.setBloodMaskIndex(uuid, 0);
        }

        if (newWet > 0.01f && (!WeatheringDataManager.WET_MASKS.containsKey(uuid))) {
            WeatheringDataManager.getWetMaskIndex(uuid); // assign wet mask on the fly
        } else if (newWet <= 0.0f) {
            WeatheringDataManager.setWetMaskIndex(uuid, 0);
        }

        if (newChar > 0.01f && (!WeatheringDataManager.CHAR_MASKS.containsKey(uuid))) {
            WeatheringDataManager.getCharMaskIndex(uuid); // assign char mask on the fly
        } else if (newChar <= 0.0f) {
            WeatheringDataManager.setCharMaskIndex(uuid, 0);
        }

        if (newFrost > 0.01f && (!WeatheringDataManager.FROST_MASKS.containsKey(uuid))) {
            WeatheringDataManager.getFrostMaskIndex(uuid); // assign frost mask on the fly
        } else if (newFrost <= 0.0f) {
            WeatheringDataManager.setFrostMaskIndex(uuid, 0);
        }

        // Update last position
        LAST_POSITIONS.put(uuid, currentPos);

        // Apply changes and queue sync to clients if changed
        boolean dirtChanged = false;
        // Each dirt layer is written only if it changed, while the four scalar values are all
        // written together whenever anything changed.
        for (int i = 0; i < 4; i++) {
            if (oldLayers[i] != newLayers[i]) {
                dirtChanged = true;
                WeatheringDataManager.setDirtLayer(uuid, i, newLayers[i]);
            }
        }

        // Exact float comparison works because each new value is a copy of its old value unless
        // some branch assigned it.
        if (dirtChanged || oldBlood != newBlood || oldWet != newWet || oldChar != newChar || oldFrost != newFrost) {
            WeatheringDataManager.setBlood(uuid, newBlood);
            WeatheringDataManager.setWetness(uuid, newWet);
            WeatheringDataManager.setCharred(uuid, newChar);
            WeatheringDataManager.setFrost(uuid, newFrost);
            
            NEEDS_SYNC.put(uuid, true);
        }
    }

    /**
     * Returns -1 for air, -3 for clean floors, 3 snow or ice, 1 sand, 2 stone, 0 soil and -2 for
     * anything else. Checks run in this order on the lowercased description id, so "sandstone"
     * matches sand before stone and "stone_bricks" matches brick and counts as clean.
     */
    private static int getBlockDirtType(BlockState state) {
        if (state.isAir()) return -1;
        String blockId = state.getBlock().getDescriptionId().toLowerCase();

        // Check for Clean Materials (planks, carpet, wool, brick, etc.)
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL_CARPETS) || blockId.contains("carpet") || blockId.contains("wool") || blockId.contains("brick") || blockId.contains("terracotta") || blockId.contains("concrete") || blockId.contains("smooth_stone") || blockId.contains("glass") || blockId.contains("quartz")) {
            return -3; // Clean
        }

        // Check for Ice/Snow
        if (state.is(BlockTags.SNOW) || blockId.contains("snow") || blockId.contains("ice")) {
            return 3;
        }

        // Check for Sand
        if (state.is(BlockTags.SAND) || blockId.contains("sand")) {
            return 1;
        }

        // Check for Stone/Gravel
        if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER) || blockId.contains("stone") || blockId.contains("deepslate") || blockId.contains("andesite") || blockId.contains("diorite") || blockId.contains("granite") || blockId.contains("ore") || blockId.contains("tuff") || blockId.contains("basalt") || blockId.contains("blackstone") || blockId.contains("netherrack") || blockId.contains("end_stone") || blockId.contains("cobble") || blockId.contains("gravel")) {
            return 2;
        }

        // Check for Soil/Grass/Dirt Blocks (matched explicitly so they don't fall back to the biome check)
        if (blockId.contains("dirt") || blockId.contains("grass") || blockId.contains("mud") || blockId.contains("clay") || blockId.contains("podzol") || blockId.contains("mycelium") || blockId.contains("farmland") || blockId.contains("root") || blockId.contains("moss")) {
            return 0; // Dirt (mud/clay rate is chosen in updateWeathering)
        }

        return -2; // Unknown block, fallback to biome check
    }

    /**
     * Gives only 3, 1 or 0; snowy names are checked before sandy ones, so "snowy_beach" gives 3.
     */
    private static int getBiomeDirtType(ServerPlayer player) {
        Holder<net.minecraft.world.level.biome.Biome> biomeEntry = player.level().getBiome(player.blockPosition());
        Identifier id = biomeEntry.unwrapKey()
                .map(net.minecraft.resources.ResourceKey::identifier)
                .orElse(null);

        if (id == null) return 0; // DIRT default

        String path = id.getPath().toLowerCase();

        if (path.contains("snow") || path.contains("frozen") || path.contains("ice") || path.contains("cold") || path.contains("slopes") || path.contains("peaks") || path.contains("taiga")) {
            return 3; // SNOW_ICE
        }
        if (path.contains("desert") || path.contains("beach") || path.contains("badlands") || path.contains("sand") || path.contains("savanna")) {
            return 1; // SAND
        }

        return 0; // DIRT
    }

    /**
     * Removes only this ticker's state and leaves the stored weathering values alone; a returning
     * player is seeded again on the next tick.
     */
    public static void cleanupPlayer(UUID uuid) {
        LAST_POSITIONS.remove(uuid);
        SYNC_COOLDOWNS.remove(uuid);
        NEEDS_SYNC.remove(uuid);
        WASHING_TIMERS.remove(uuid);
    }
}
