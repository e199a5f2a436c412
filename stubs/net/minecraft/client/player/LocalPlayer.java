// Stand-in for Minecraft's LocalPlayer (not Mojang's code): the client's copy of its own server
// player, with the same UUID and network id.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID(), serverPlayer.getId());
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }
}
