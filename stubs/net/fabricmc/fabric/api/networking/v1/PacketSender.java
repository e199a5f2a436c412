// Stand-in for Fabric API's PacketSender (not Fabric's code): what JOIN hands its listeners to
// send with; the mod sends through ServerPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1;

/**
 * No methods here, unlike Fabric API's PacketSender, which can send packets.
 */
public interface PacketSender {
}
