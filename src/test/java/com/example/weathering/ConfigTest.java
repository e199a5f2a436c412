/*
 * Checks loading of the config JSON: a missing file is written with defaults, and an older file is
 * migrated and written back. Each load builds WeatheringConfig in a new class loader with the
 * fabric.configDir property pointed at a temporary folder, then reads one public float field by
 * reflection.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each load is a fresh game start: the mod's classes in a class loader of their own, with the config directory given. */
class ConfigTest {
    private static float load(Path configDir, String field) throws Exception {
        // The class folder is found through the resource that sits at its root, and Gson is added
        // from its jar. With the platform loader as parent, the test's own copy of the config
        // class is never reused.
        URL classes = Path.of(ConfigTest.class.getClassLoader().getResource("fabric.mod.json").toURI()).getParent().toUri().toURL();
        URL gson = Gson.class.getProtectionDomain().getCodeSource().getLocation();
        String before = System.getProperty("fabric.configDir");
        // The property must be set before the class is initialised in the new loader, since that
        // load is when the folder is read.
        System.setProperty("fabric.configDir", configDir.toString());
        try (URLClassLoader game = new URLClassLoader(new URL[] {classes, gson}, ClassLoader.getPlatformClassLoader())) {
            Class<?> type = Class.forName(WeatheringConfig.class.getName(), true, game);
            Object config = type.getMethod("get").invoke(null);
            return type.getField(field).getFloat(config);
        } finally {
            System.setProperty("fabric.configDir", before);
        }
    }

    private static JsonObject saved(Path configDir) throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve("skin_weathering.json"))).getAsJsonObject();
    }

    @Test
    void missingFileIsCreatedWithDefaults(@TempDir Path dir) throws Exception {
        // The file is read after load() has returned, so it shows what that load wrote.
        assertEquals(83.33f, load(dir, "dirtBaseRate"));
        assertEquals(2.0f, saved(dir).get("dirtAccumulationRate").getAsFloat());
        assertTrue(saved(dir).get("showDirt").getAsBoolean());
    }

    @Test
    void oldPerTickValuesAreMigratedAndZeroWashRatesReset(@TempDir Path dir) throws Exception {
        // The old file holds a per-tick value, a zero wash rate and a normal rate. 0.00008333 ×
        // 1,000,000 is 83.33, the current scale.
        Files.writeString(dir.resolve("skin_weathering.json"), "{\"dirtBaseRate\": 0.00008333, \"waterDirtWashRate\": 0, \"dirtSandRate\": 5.0}");
        assertEquals(83.33f, load(dir, "dirtBaseRate"), 1e-3f);
        // The zero wash rate is replaced by 5000, not kept.
        assertEquals(5000.0f, load(dir, "waterDirtWashRate"));
        JsonObject rewritten = saved(dir);
        assertEquals(83.33f, rewritten.get("dirtBaseRate").getAsFloat(), 1e-3f);
        assertEquals(5000.0f, rewritten.get("waterDirtWashRate").getAsFloat());
        // A value needing no migration is written back unchanged.
        assertEquals(5.0f, rewritten.get("dirtSandRate").getAsFloat());
    }
}
