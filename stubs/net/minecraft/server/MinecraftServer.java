// Stand-in for Minecraft's server (not Mojang's code): one level, a player list and the command
// dispatcher that Fabric's CommandRegistrationCallback fills at start; tick() runs END_SERVER_TICK.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel level = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED);

    public ServerLevel overworld() { return level; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public void tick() {
        // Entities only count ticks, and START_SERVER_TICK never fires, unlike a running Fabric
        // server.
        level.getEntities().forEach(entity -> entity.tickCount++);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A player of that name (and its UUID) joins. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(level, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        playerList.placeNewPlayer(player);
        return player;
    }

    /** The console: no player, every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4);
    }
}
