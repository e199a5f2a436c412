// Stand-in for Fabric API's EntityTrackingEvents (not Fabric's code).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (entity, player) ->
            listeners.forEach(l -> l.onStartTracking(entity, player)));

    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    private EntityTrackingEvents() { }
}
