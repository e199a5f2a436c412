// Stand-in for Minecraft's RenderTypes (not Mojang's code).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() { }

    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }

    /** Drawn at full brightness whatever the light. */
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
}
