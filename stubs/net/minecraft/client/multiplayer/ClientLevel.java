// Stand-in for Minecraft's ClientLevel (not Mojang's code): the client's view of the singleplayer
// server level; it shares that level's world and keeps its own entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shown) {
        super(shown.world(), true);
    }
}
