// Stand-in for Minecraft's RenderType (not Mojang's code): a kind of drawing and its texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) { }
