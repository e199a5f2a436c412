/*
 * Drives the /weathering command through the server's dispatcher as a player or as the console.
 * Each test checks both what WeatheringDataManager or WeatheringConfig then holds and the text
 * replies. The tests cover dirt and blood with their mask index in the reply, clear, the shake and
 * breath toggles, and shake intensity. They also cover a refused argument and a refused permission
 * level, and the global rate option saved to skin_weathering.json and reset to its default
 * afterwards.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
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

        // A leading slash is accepted; result 1 means the command ran, and it sets the issuing
        // player's dirt to 1.0.
        assertEquals(1, server.getCommands().performPrefixedCommand(source, "/weathering dirt"));
        assertEquals(1.0f, WeatheringDataManager.getDirt(uuid));
        int seed = WeatheringDataManager.getDirtMaskIndex(uuid);
        // The reply must end with the dirt mask index as "#<index>)"; all replies are printed on
        // failure.
        assertTrue(source.replies.get(0).getString().endsWith("#" + seed + ")"), source.replies.toString());

        CommandSourceStack console = server.createCommandSourceStack();
        // From the console the same command returns 0, replies nothing and leaves the player's
        // mask index unchanged.
        assertEquals(0, server.getCommands().performPrefixedCommand(console, "/weathering dirt"));
        assertTrue(console.replies.isEmpty());
        assertEquals(seed, WeatheringDataManager.getDirtMaskIndex(uuid));
    }

    /**
     * Runs one command that must return 1 and gives back its first reply; replies are cleared
     * first, so index 0 belongs to this command. The command text serves as the assert message.
     */
    private static String run(MinecraftServer server, CommandSourceStack source, String command) {
        source.replies.clear();
        assertEquals(1, server.getCommands().performPrefixedCommand(source, command), command);
        return source.replies.get(0).getString();
    }

    @Test
    void everySubcommandRepliesAndTakesEffect() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = server.join("Commander");
        UUID uuid = player.getUUID();
        CommandSourceStack source = player.createCommandSourceStack();

        String reply = run(server, source, "weathering blood");
        assertEquals(1.0f, WeatheringDataManager.getBlood(uuid));
        assertTrue(reply.endsWith("#" + WeatheringDataManager.getBloodMaskIndex(uuid) + ")"), reply);

        run(server, source, "weathering dirt");
        // clear, run after both dirt and blood, must zero both.
        run(server, source, "weathering clear");
        assertEquals(0, WeatheringDataManager.getDirt(uuid));
        assertEquals(0, WeatheringDataManager.getBlood(uuid));

        run(server, source, "weathering shake disable");
        assertTrue(WeatheringDataManager.isShakeDisabled(uuid));
        run(server, source, "weathering shake enable");
        assertFalse(WeatheringDataManager.isShakeDisabled(uuid));
        run(server, source, "weathering shake 0.5");
        assertEquals(0.5f, WeatheringDataManager.getShakeIntensity(uuid));
        // A negative intensity is accepted and stored, and its reply must mention automatic mode
        // ("автоматический").
        assertTrue(run(server, source, "weathering shake -0.5").contains("автоматический"));
        assertEquals(-0.5f, WeatheringDataManager.getShakeIntensity(uuid));

        run(server, source, "weathering breath disable");
        assertTrue(WeatheringDataManager.isBreathingDisabled(uuid));
        run(server, source, "weathering breath enable");
        assertFalse(WeatheringDataManager.isBreathingDisabled(uuid));
        // Expects nine sync payloads in total, matching the nine commands run above.
        assertEquals(9, TestHost.syncs(player).size());
    }

    @Test
    void parserAndPermissionRefuseBadCalls() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = server.join("Trespasser");
        CommandSourceStack source = player.createCommandSourceStack();
        // 1.5 fails parsing, so nothing runs: intensity keeps the -1.0 a newly joined player
        // reads, and the source records a failure.
        assertEquals(0, server.getCommands().performPrefixedCommand(source, "weathering shake 1.5"));
        assertEquals(-1.0f, WeatheringDataManager.getShakeIntensity(player.getUUID()));
        assertFalse(source.failures.isEmpty());

        // At permission level 1 the dirt command returns 0 and dirt stays 0.
        player.permissionLevel = 1;
        CommandSourceStack guest = player.createCommandSourceStack();
        assertEquals(0, server.getCommands().performPrefixedCommand(guest, "weathering dirt"));
        assertEquals(0, WeatheringDataManager.getDirt(player.getUUID()));
    }

    @Test
    void rateIsReadSavedAndReset() throws IOException {
        MinecraftServer server = TestHost.server();
        CommandSourceStack console = server.createCommandSourceStack();
        try {
            // Sets the global dirt accumulation rate from the console; the value must reach both
            // WeatheringConfig and the saved JSON file.
            run(server, console, "weathering rate 3.5");
            assertEquals(3.5f, WeatheringConfig.get().dirtAccumulationRate);
            String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("skin_weathering.json"));
            assertEquals(3.5f, JsonParser.parseString(saved).getAsJsonObject().get("dirtAccumulationRate").getAsFloat());
            // With no value given, the reply ends with the current rate.
            assertTrue(run(server, console, "weathering rate").endsWith("3.5"));
        } finally {
            // Restores the default in finally, so the config returns to 2.0 even when an assert
            // above fails.
            run(server, console, "weathering rate default");
        }
        assertEquals(2.0f, WeatheringConfig.get().dirtAccumulationRate);
    }
}
