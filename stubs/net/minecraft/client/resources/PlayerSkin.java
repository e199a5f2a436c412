// Stand-in for Minecraft's PlayerSkin (not Mojang's code): the body texture and the arm width.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

public record PlayerSkin(Texture body, PlayerModelType model) {
    public record Texture(Identifier id) { }

    public static PlayerSkin of(Identifier body, PlayerModelType model) { return new PlayerSkin(new Texture(body), model); }
}
