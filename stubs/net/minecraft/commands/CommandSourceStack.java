// Stand-in for Minecraft's CommandSourceStack (not Mojang's code): who runs a command, with what
// permission, and the replies it got.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    public final List<Component> replies = new CopyOnWriteArrayList<>();
    public final List<Component> failures = new CopyOnWriteArrayList<>();

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** Null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * broadcastToOps is ignored here; Minecraft also relays such a reply to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { replies.add(message.get()); }

    public void sendFailure(Component message) { failures.add(message); }
}
