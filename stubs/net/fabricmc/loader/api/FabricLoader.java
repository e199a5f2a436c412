// Stand-in for Fabric Loader (not Fabric's code): it reads every fabric.mod.json on the class
// path, makes each entrypoint once when first asked for, and runs the "main" then the "client" ones once per JVM. The
// config directory is the fabric.configDir setting, else ./config.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, List<String>> entrypointClasses = new LinkedHashMap<>();
    private final Map<String, Object> entrypoints = new LinkedHashMap<>();
    private boolean booted;

    private FabricLoader() {
        try {
            Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("entrypoints")) continue;
                    for (Map.Entry<String, JsonElement> key : mod.getAsJsonObject("entrypoints").entrySet()) {
                        for (JsonElement name : key.getValue().getAsJsonArray()) {
                            // Only plain class-name strings are read here; Fabric Loader also
                            // accepts an object with an adapter and a value, which makes
                            // getAsString throw in this stub.
                            entrypointClasses.computeIfAbsent(key.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() {
        // The directory comes from a system property or the working directory, whereas Fabric
        // Loader puts it under the game directory.
        Path dir = Path.of(System.getProperty("fabric.configDir", "config"));
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String name : entrypointClasses.getOrDefault(key, Collections.emptyList())) {
            Object entrypoint = entrypoints.computeIfAbsent(name, n -> {
                try {
                    // Only a public no-argument constructor is used here, unlike Fabric Loader,
                    // which also resolves Class::member references.
                    return Class.forName(n).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not make entrypoint " + n, e);
                }
            });
            result.add(type.cast(entrypoint));
        }
        return result;
    }

    /** Starts the mods once: the "main" entrypoints, then the "client" ones. */
    public synchronized void boot() {
        if (booted) return;
        booted = true;
        getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }
}
