package com.example.weathering.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu entry point: the mod's settings screen, built by ClothConfigScreenHelper.
 */
public class WeatheringModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu calls this each time it opens the settings screen.
        return ClothConfigScreenHelper.createScreenFactory();
    }
}
