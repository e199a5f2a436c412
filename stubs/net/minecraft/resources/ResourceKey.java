// Stand-in for Minecraft's ResourceKey (not Mojang's code): an id within a named registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(String registry, Identifier identifier) {
        return new ResourceKey<>(Identifier.parse(registry), identifier);
    }
}
