// Stand-in for Minecraft's PlayerList (not Mojang's code): joining fires Fabric's JOIN and starts
// tracking both ways, leaving fires DISCONNECT, respawning fires AFTER_RESPAWN with a new player
// of the same UUID and entity id.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    /** The player of that UUID, or null. */
    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public void placeNewPlayer(ServerPlayer player) {
        ServerLevel level = server.overworld();
        level.addEntity(player);
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, server);
        startTracking(level, player);
    }

    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        server.overworld().removeEntity(player);
    }

    /** alive is true for a return from the End, false after a death. */
    public ServerPlayer respawn(ServerPlayer oldPlayer, boolean alive) {
        ServerLevel level = server.overworld();
        ServerPlayer newPlayer = new ServerPlayer(level, oldPlayer.getUUID(), oldPlayer.getId());
        // Respawns in place; Minecraft moves a dead player to its spawn point.
        newPlayer.setPos(oldPlayer.getX(), oldPlayer.getY(), oldPlayer.getZ());
        players.set(players.indexOf(oldPlayer), newPlayer);
        level.removeEntity(oldPlayer);
        level.addEntity(newPlayer);
        // COPY_FROM never fires here; Fabric fires it before AFTER_RESPAWN.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, alive);
        startTracking(level, newPlayer);
        return newPlayer;
    }

    private void startTracking(ServerLevel level, ServerPlayer player) {
        for (Entity entity : level.getEntities()) {
            level.startTracking(entity, player);
            if (entity instanceof ServerPlayer other) level.startTracking(player, other);
        }
    }
}
