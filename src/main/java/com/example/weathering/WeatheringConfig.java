/*
 * Holds the mod's tunable settings as public fields and keeps them as pretty-printed JSON in the
 * loader's config directory. get() loads one shared instance on its first call. load() reads the
 * file through Gson, repairs certain rates that fall outside their expected ranges, and writes the
 * file back only when a repair happened. A missing file, or one that parses to null, is replaced
 * by defaults that are saved at once; a parse error gives defaults in memory and leaves the file
 * alone. Field changes made at runtime persist only once save() is called.
 */
package com.example.weathering;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

public class WeatheringConfig {

    /**
     * The settings file sits directly in the loader's config directory, so the same path is used
     * for reading in load() and writing in save().
     */
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(),
            "skin_weathering.json");

    /**
     * Pretty printing keeps the saved file readable and hand-editable, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // --- Visual Toggles ---
    public boolean showDirt = true;
    public boolean showBlood = true;
    public boolean showWetness = true;
    public boolean showCharred = true;
    public boolean showFrost = true;

    public boolean enableShaking = true;
    public boolean enableLayering = true;
    public boolean useAdaptiveDirt = true;
    public boolean useAdaptiveBlood = true;
    /**
     * Stored as an int, so Gson writes it to the file as a plain decimal number rather than in
     * hex.
     */
    public int customBloodColor = 0xA60707;

    // --- Interaction Particles ---
    public boolean showFirstPersonParticles = true;
    public boolean sequentialDirt = true;

    // --- Pacing & System Rates ---
    public float dirtAccumulationRate = 2.0f;

    public float dirtBaseRate = 83.33f;
    public float dirtMudClayRate = 166.66f;
    public float dirtSandRate = 119.05f;
    public float dirtStoneDustRate = 64.10f;
    public float dirtSnowIceRate = 83.33f;

    public float dirtSprintingMultiplier = 1.5f;

    public float carpetCleaningRate = 10000.0f;
    public float dirtDripChance = 0.10f;

    // --- Combat Accumulation ---
    public float bloodDamageMultiplier = 1.5f;
    public float zombieBloodAccumulationMultiplier = 0.33f;
    public boolean skeletonImmunity = true;

    // --- Health Thresholds ---
    public float lowHpBleedingThreshold = 0.3f;
    public float bloodDripChanceNormal = 0.08f;
    public float bloodDripChanceLowHp = 0.04f;

    // --- Environmental Rates ---
    public float wetnessDryRate = 1666.67f;
    public float wetnessDripChance = 0.12f;

    public float sootAccumulationRate = 0.003f;
    public float sootWaterWashRate = 0.020f;
    public float sootRainWashRate = 0.002f;
    public float sootNaturalDispersalRate = 160.0f;

    // --- Breathing ---
    public int breathCycleTicks = 120;
    public int breathDurationTicks = 25;
    public float breathOpacity = 0.65f;
    public boolean breathOnlyInCold = true;

    public float waterDirtWashRate = 5000.0f;
    public float waterBloodWashRate = 5000.0f;

    public float rainDirtWashRate = 1667.0f;
    public float rainBloodWashRate = 1000.0f;

    public float frostFreezeSnowRate = 12000.0f;
    public float frostStormRate = 200.0f;
    public float frostMeltingWaterRate = 50000.0f;
    public float frostMeltingWarmRate = 5000.0f;
    public float frostMeltingNormalRate = 1000.0f;
    public float frostDripChance = 0.08f;

    // --- Soap / Washing Consumption ---
    public boolean consumeSoap = false;

    // --- Swamp Zombie Spawn Dirt ---
    public boolean swampZombiesSpawnDirty = true;
    public float swampZombiesSpawnDirtLevel = 1.0f;

    // --- Create Module Wash Rates ---
    public float createDirtWashRate = 0.04f;
    public float createBloodWashRate = 0.035f;
    public float createCharredWashRate = 0.05f;
    public float createWetnessFillRate = 0.06f;

    /**
     * Lazily filled by get(); null until the first call, after which every caller shares this one
     * object.
     */
    private static WeatheringConfig instance;

    /**
     * The first call performs the file read (and possibly a write), so it is better made once at
     * startup than in a hot path.
     */
    public static WeatheringConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * Returns a usable config in every path: parsed-and-repaired, defaults without saving on an
     * exception, or fresh defaults that are saved.
     */
    private static WeatheringConfig load() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                // Gson builds the object through the no-argument constructor, so any field absent
                // from the JSON keeps its default from the declarations above.
                WeatheringConfig config = GSON.fromJson(reader, WeatheringConfig.class);
                if (config != null) {
                    boolean migrated = false;
                    // Any of these eight rates lying strictly between 0 and 1 is scaled by
                    // 1,000,000; for example 0.00008333 becomes 83.33. A value of exactly 0 or at
                    // least 1 is left as read.
                    if (config.dirtBaseRate > 0.0f && config.dirtBaseRate < 1.0f) {
                        config.dirtBaseRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtMudClayRate > 0.0f && config.dirtMudClayRate < 1.0f) {
                        config.dirtMudClayRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtSandRate > 0.0f && config.dirtSandRate < 1.0f) {
                        config.dirtSandRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtStoneDustRate > 0.0f && config.dirtStoneDustRate < 1.0f) {
                        config.dirtStoneDustRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtSnowIceRate > 0.0f && config.dirtSnowIceRate < 1.0f) {
                        config.dirtSnowIceRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.carpetCleaningRate > 0.0f && config.carpetCleaningRate < 1.0f) {
                        config.carpetCleaningRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.wetnessDryRate > 0.0f && config.wetnessDryRate < 1.0f) {
                        config.wetnessDryRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.sootNaturalDispersalRate > 0.0f && config.sootNaturalDispersalRate < 1.0f) {
                        config.sootNaturalDispersalRate *= 1000000.0f;
                        migrated = true;
                    }
                    // A wash rate of zero or below is reset to its declared default. Unlike the
                    // scaling above, this also catches a field written out as 0.
                    if (config.waterDirtWashRate <= 0.0f) {
                        config.waterDirtWashRate = 5000.0f;
                        migrated = true;
                    }
                    if (config.waterBloodWashRate <= 0.0f) {
                        config.waterBloodWashRate = 5000.0f;
                        migrated = true;
                    }
                    if (config.rainDirtWashRate <= 0.0f) {
                        config.rainDirtWashRate = 1667.0f;
                        migrated = true;
                    }
                    if (config.rainBloodWashRate <= 0.0f) {
                        config.rainBloodWashRate = 1000.0f;
                        migrated = true;
                    }
                    // The file is rewritten only when a value was changed, so a valid file is not
                    // touched on every load.
                    if (migrated) config.save();
                    return config;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable file is kept as it is for the user to fix; defaults are used.
                return new WeatheringConfig();
            }
        }

        // Reached when the file is missing or parses to null, as an empty file does.
        WeatheringConfig newConfig = new WeatheringConfig();
        newConfig.save();
        return newConfig;
    }

    /**
     * Overwrites the whole file with every current field. A write error is only printed, so the
     * in-memory values stay in effect even when nothing reached the disk.
     */
    public void save() {
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(this, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
