// Stand-in for the Minecraft client (not Mojang's code): start() boots the mods, loads resources
// (running the reload listeners) and builds the wide and slim player renderers (running the layer
// registration callback for each); a singleplayer session joins its server as the local player,
// and the client handles the payloads that reached that player.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.PlayerModelType;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    private MinecraftServer server;
    private ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> avatarRenderers = new EnumMap<>(PlayerModelType.class);

    private Minecraft() { }

    /** Null until start(). */
    public static Minecraft getInstance() { return instance; }

    public static synchronized Minecraft start() {
        if (instance != null) return instance;
        instance = new Minecraft();
        FabricLoader.getInstance().boot();
        instance.reloadResources(instance.resourceManager);
        for (PlayerModelType type : PlayerModelType.values()) {
            AvatarRenderer<AbstractClientPlayer> renderer = new AvatarRenderer<>(type == PlayerModelType.SLIM);
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(renderer, layer -> renderer.addLayer(castLayer(layer)));
            instance.avatarRenderers.put(type, renderer);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static RenderLayer<AvatarRenderState, PlayerModel> castLayer(RenderLayer<?, ?> layer) {
        return (RenderLayer<AvatarRenderState, PlayerModel>) layer;
    }

    public ResourceManager getResourceManager() { return resourceManager; }

    /** Loads resources anew from the given manager and runs every reload listener. */
    public void reloadResources(ResourceManager manager) {
        resourceManager = manager;
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(manager);
    }

    public AvatarRenderer<AbstractClientPlayer> getAvatarRenderer(PlayerModelType type) { return avatarRenderers.get(type); }

    /** Joins the server as its local player; the client level shows the server's level. */
    public LocalPlayer joinSingleplayer(MinecraftServer server, String name) {
        this.server = server;
        ServerPlayer serverPlayer = server.join(name);
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer);
        level.addEntity(player);
        return player;
    }

    /** One client tick: the payloads that arrived are handled and the client's entities age. */
    public void tick() {
        handlePackets();
        // Only tickCount advances here; Minecraft's client tick also runs each entity's own tick.
        level.getEntities().forEach(entity -> entity.tickCount++);
    }

    /** Decodes, with their registered codecs, the payloads that reached the local player, and hands each to its receiver. */
    public void handlePackets() {
        // Payloads are read straight from the server player's connection, whereas Minecraft's
        // client receives them over its network connection.
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) return;
        List<ServerGamePacketListenerImpl.Packet> packets = List.copyOf(serverPlayer.connection.received());
        serverPlayer.connection.received().removeAll(packets);
        for (ServerGamePacketListenerImpl.Packet packet : packets) {
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().codec(packet.type()).decode(new RegistryFriendlyByteBuf(packet.data()));
            ClientPlayNetworking.receive(payload, this);
        }
    }
}
