// Stand-in for Minecraft's AbstractClientPlayer (not Mojang's code): a player as the client sees
// it, with a skin.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;

public class AbstractClientPlayer extends Player {
    /**
     * Wide Steve for every player, whereas Minecraft's default skin depends on the UUID.
     */
    private PlayerSkin skin = PlayerSkin.of(Identifier.parse("minecraft:textures/entity/player/wide/steve.png"), PlayerModelType.WIDE);

    protected AbstractClientPlayer(ClientLevel level, UUID uuid, int id) {
        super(level, uuid, id);
    }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
