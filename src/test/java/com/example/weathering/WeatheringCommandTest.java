package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WeatheringCommandTest {
    @Test
    void dirtCommandCoversThePlayerAndTheConsoleChangesNothing() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = server.join("DirtCommander");
        UUID uuid = player.getUUID();
        CommandSourceStack source = player.createCommandSourceStack();

        assertEquals(1, server.getCommands().performPrefixedCommand(source, "/weathering dirt"));
        assertEquals(1.0f, WeatheringDataManager.getDirt(uuid));
        int seed = WeatheringDataManager.getDirtMaskIndex(uuid);
        assertTrue(source.replies.get(0).getString().endsWith("#" + seed + ")"), source.replies.toString());

        CommandSourceStack console = server.createCommandSourceStack();
        assertEquals(0, server.getCommands().performPrefixedCommand(console, "/weathering dirt"));
        assertTrue(console.replies.isEmpty());
        assertEquals(seed, WeatheringDataManager.getDirtMaskIndex(uuid));
    }
}
