// Stand-in for Minecraft's PackType (not Mojang's code).
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES }
