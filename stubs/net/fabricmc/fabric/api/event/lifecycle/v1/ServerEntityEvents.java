// Stand-in for Fabric API's ServerEntityEvents (not Fabric's code).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, world) -> listeners.forEach(l -> l.onLoad(entity, world)));

    public interface Load {
        void onLoad(Entity entity, ServerLevel world);
    }

    private ServerEntityEvents() { }
}
