/*
 * Opens the mod's settings screen through ModMenu and checks its six categories and their order.
 * It then requires every title, category, option and tooltip string to be defined as a key in the
 * mod's en_us.json. Finally it saves two valid edits to skin_weathering.json, confirms a refused
 * value leaves the file untouched, and restores the defaults. The defaults are restored inside
 * finally, so they are reset even when an assert fails.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    @Test
    void modMenuOpensTheSettingsScreenWhichSavesToTheFile() throws Exception {
        Minecraft.start();
        ClothConfigScreen screen = (ClothConfigScreen) ModMenu.openConfigScreen(null);
        // The shared key prefix is stripped, so text.skin_weathering.category.dirt compares as
        // dirt; List equality checks order as well as contents.
        assertEquals(List.of("general", "dirt", "blood", "wetness_soot", "frost", "integrations"), screen.getCategories().stream()
                .map(c -> c.getCategoryKey().getString().replace("text.skin_weathering.category.", "")).toList());

        // Starts with the screen title, then adds each category key, each entry's field name and
        // each tooltip line, all as raw strings looked up as language keys.
        List<String> keys = new ArrayList<>(List.of(screen.getTitle().getString()));
        for (ConfigCategory category : screen.getCategories()) {
            keys.add(category.getCategoryKey().getString());
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                keys.add(entry.getFieldName().getString());
                for (Component tip : entry.getTooltip()) keys.add(tip.getString());
            }
        }
        JsonObject lang;
        // Reads en_us.json through the client resource manager; orElseThrow fails the test when
        // the resource is absent.
        try (var in = new InputStreamReader(Minecraft.getInstance().getResourceManager()
                .getResource(Identifier.parse("skin_weathering:lang/en_us.json")).orElseThrow().open(), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(in).getAsJsonObject();
        }
        // The failure message lists only the keys missing from the file.
        assertTrue(keys.stream().allMatch(lang::has), keys.stream().filter(k -> !lang.has(k)).toList().toString());

        Path file = FabricLoader.getInstance().getConfigDir().resolve("skin_weathering.json");
        // Fetched before the edits; the asserts after the finally block read this object again
        // once the defaults are saved.
        WeatheringConfig config = WeatheringConfig.get();
        try {
            // Two accepted edits; a successful save must write both under the JSON keys showDirt
            // and dirtAccumulationRate.
            screen.set("text.skin_weathering.option.showDirt", false);
            screen.set("text.skin_weathering.option.dirtAccumulationRate", 3.5f);
            assertTrue(screen.save());
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertFalse(saved.get("showDirt").getAsBoolean());
            assertEquals(3.5f, saved.get("dirtAccumulationRate").getAsFloat());

            String before = Files.readString(file);
            // The test expects 1.5 to be refused for dirtDripChance: save returns false, errors
            // are reported and the file text stays exactly as before.
            screen.set("text.skin_weathering.option.dirtDripChance", 1.5f);
            assertFalse(screen.save());
            assertFalse(screen.getErrors().isEmpty());
            assertEquals(before, Files.readString(file));
        } finally {
            screen.reset("text.skin_weathering.option.showDirt");
            screen.reset("text.skin_weathering.option.dirtAccumulationRate");
            screen.reset("text.skin_weathering.option.dirtDripChance");
            assertTrue(screen.save());
        }
        // After the reset the config holds true and 2.0.
        assertTrue(config.showDirt);
        assertEquals(2.0f, config.dirtAccumulationRate);
    }
}
