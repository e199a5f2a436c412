// Stand-in for Minecraft's ServerLevel (not Mojang's code): adding an entity fires Fabric's
// ENTITY_LOAD and starts tracking by the players near it; particles and sounds sent are kept.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** Players track entities within this many blocks. */
    public static final double TRACKING_RANGE = 64.0;

    public record SentParticle(ParticleOptions type, double x, double y, double z, int count) { }
    public record PlayedSound(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public final List<SentParticle> particles = new CopyOnWriteArrayList<>();
    public final List<PlayedSound> sounds = new CopyOnWriteArrayList<>();
    private final MinecraftServer server;
    private final Map<Integer, Set<ServerPlayer>> trackers = new ConcurrentHashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(new World(), false);
        this.server = server;
    }

    /** The world data that a client level showing this one shares. */
    public World world() { return world; }

    public void addFreshEntity(Entity entity) {
        addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) startTracking(entity, player);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        trackers.remove(entity.getId());
        trackers.values().forEach(players -> players.remove(entity));
    }

    /**
     * Range is checked only when this is called, on add or join; entities that move later never
     * start or stop being tracked, unlike the game.
     */
    public void startTracking(Entity entity, ServerPlayer player) {
        if (entity == player) return;
        double dx = entity.getX() - player.getX(), dz = entity.getZ() - player.getZ();
        if (dx * dx + dz * dz > TRACKING_RANGE * TRACKING_RANGE) return;
        if (trackers.computeIfAbsent(entity.getId(), k -> ConcurrentHashMap.newKeySet()).add(player)) {
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
        }
    }

    public Collection<ServerPlayer> getTrackingPlayers(Entity entity) {
        return List.copyOf(trackers.getOrDefault(entity.getId(), Set.of()));
    }

    /**
     * Only records the particle: nothing reaches players, spread and speed are ignored, and it
     * returns count where the game returns how many players got it.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new SentParticle(type, x, y, z, count));
        return count;
    }

    @Override
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, category, volume, pitch));
    }
}
