package com.example.weathering;

import com.example.weathering.network.WeatheringSyncPayload;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Starts the stand-in game once (mods booted from fabric.mod.json) and builds what tests place in it. */
final class TestHost {
    private TestHost() { }

    /**
     * Each call returns a new server once the game has been started.
     */
    static MinecraftServer server() {
        Minecraft.start();
        return new MinecraftServer();
    }

    /** A singleplayer session: the client joined to a new server as its local player. */
    record Session(MinecraftServer server, Minecraft client, LocalPlayer player) {
        ServerPlayer serverPlayer() {
            // This is the server-side player that shares the local player's UUID.
            return server.getPlayerList().getPlayer(player.getUUID());
        }

        /** One third-person frame of the local player. */
        SubmitNodeCollector frame() {
            // The renderer is picked by the skin's model, so each model is drawn by its own
            // renderer.
            AvatarRenderer<AbstractClientPlayer> renderer = client.getAvatarRenderer(player.getSkin().model());
            SubmitNodeCollector collector = new SubmitNodeCollector();
            // With a partial tick of 0.0 the frame shows the player as of the current tick, with
            // nothing blended from the previous one.
            renderer.submit(renderer.extractRenderState(player, 0.0f), new PoseStack(), collector, LIGHT);
            return collector;
        }
    }

    /**
     * Packed light in Minecraft's usual layout: block 15 (0xF0 = 15 << 4) and sky 15 (0xF00000 =
     * 15 << 20), which is full brightness.
     */
    static final int LIGHT = 0xF000F0;

    static Session singleplayer(String name) {
        Minecraft client = Minecraft.start();
        MinecraftServer server = new MinecraftServer();
        return new Session(server, client, client.joinSingleplayer(server, name));
    }

    static Holder<Biome> biome(String id, float temperature) {
        return Holder.of(ResourceKey.create("worldgen/biome", Identifier.parse(id)), new Biome(temperature));
    }

    @SafeVarargs
    static BlockState block(String id, TagKey<Block>... tags) {
        return new Block(Identifier.parse(id), tags).defaultBlockState();
    }

    /** Moves the player 0.2 blocks east before each of the server's ticks. */
    static void walk(MinecraftServer server, ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The move comes before each tick so the tick sees it. For example, 20 ticks move the
            // player 4 blocks.
            player.setPos(player.getX() + 0.2, player.getY(), player.getZ());
            server.tick();
        }
    }

    /** The sync payloads that reached the player, decoded with the mod's own codec. */
    static List<WeatheringSyncPayload> syncs(ServerPlayer player) {
        // Packets of other types are skipped. Decoding with STREAM_CODEC makes a test fail
        // whenever encoding and decoding disagree. Payloads keep the order they arrived in.
        return player.connection.received().stream()
                .filter(p -> p.type().equals(WeatheringSyncPayload.TYPE.id()))
                .map(p -> WeatheringSyncPayload.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(p.data())))
                .toList();
    }
}
