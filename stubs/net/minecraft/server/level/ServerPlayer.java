// Stand-in for Minecraft's ServerPlayer (not Mojang's code): a player with a connection and a
// permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /**
     * Defaults to the top level; Minecraft reads it from the op list.
     */
    public int permissionLevel = 4;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }

    /** A respawned player keeps the entity id of the one it replaces. */
    public ServerPlayer(ServerLevel level, UUID uuid, int id) {
        super(level, uuid, id);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }
}
