package com.example.weathering.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Central registry for dynamic UV mask skin effects.
 *
 * <p>NOTE: It is strongly recommended to register a SkinEffect only during mod init
 * (e.g., inside the {@code ClientModInitializer#onInitializeClient} callback) to prevent
 * concurrent modification issues during rendering loops.</p>
 */
public class SkinEffectRegistry {
    /**
     * A LinkedHashMap keeps registration order, so getAll iterates effects in the order they were
     * first registered.
     */
    private static final Map<Identifier, SkinEffect> EFFECTS = new LinkedHashMap<>();

    /**
     * Registers a custom {@link SkinEffect}.
     *
     * @param effect The effect to register.
     * @throws IllegalArgumentException if effect is null.
     */
    public static synchronized void register(SkinEffect effect) {
        if (effect == null) throw new IllegalArgumentException("Cannot register a null SkinEffect");
        // Registering an id that is already present replaces the earlier effect but keeps its
        // original position in the iteration order.
        EFFECTS.put(effect.getId(), effect);
    }

    /**
     * Gets a {@link SkinEffect} given its identifier.
     *
     * @param id the effect id.
     * @return the effect if present, or null otherwise.
     */
    public static synchronized SkinEffect get(Identifier id) {
        return EFFECTS.get(id);
    }

    /**
     * @return a collection of all registered effects.
     */
    public static synchronized Collection<SkinEffect> getAll() {
        // This returns the live values view. Iterating it without holding this class's lock can
        // fail if register runs concurrently.
        return EFFECTS.values();
    }
}
