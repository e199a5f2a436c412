// Stand-in for Minecraft's TagKey (not Mojang's code): a named tag.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> of(String name) { return new TagKey<>(Identifier.parse(name)); }
}
