// Stand-in for Fabric API's PlayerLookup (not Fabric's code).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() { }

    /** The players tracking the entity, never the entity itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        // A client-side entity fails this cast with ClassCastException; Fabric API throws
        // IllegalArgumentException.
        return ((ServerLevel) entity.level()).getTrackingPlayers(entity);
    }
}
