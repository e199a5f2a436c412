// Stand-in for Minecraft's server-side play connection (not Mojang's code): it keeps the encoded
// payloads sent to its player until the client handles them.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    public record Packet(Identifier type, byte[] data) { }

    private final ServerPlayer player;
    private final List<Packet> received = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public void send(Identifier type, byte[] data) { received.add(new Packet(type, data)); }

    /** What was sent and not yet handled, oldest first. */
    public List<Packet> received() { return received; }
}
