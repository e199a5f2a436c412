// Stand-in for Minecraft's CommandBuildContext (not Mojang's code): the registry access that
// command registration receives; the mod reads nothing from it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
