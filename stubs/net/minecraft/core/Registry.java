// Stand-in for Minecraft's Registry (not Mojang's code): values by id, both ways.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    /**
     * This stub never freezes, so late registration succeeds here; the game's frozen registries
     * throw.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        synchronized (registry) {
            if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
            registry.byId.put(id, value);
            registry.ids.put(value, id);
        }
        return value;
    }

    public synchronized Identifier getKey(T value) { return ids.get(value); }

    public synchronized T getValue(Identifier id) { return byId.get(id); }
}
