// Stand-in for the game's launcher (not Mojang's code): a short singleplayer session in the
// stand-in host, booted from fabric.mod.json, that prints what the mod did and drew. It holds none
// of the mod's logic; run it with KnotClassLoader as the system class loader (see the README).
package net.minecraft.client.main;

import com.example.weathering.WeatheringDataManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.ModMenu;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    private static final int LIGHT = 0xF000F0;

    private Main() { }

    /**
     * Unlike the game's Main, which parses launch options and runs the client until it is closed,
     * this ignores args and plays one fixed session, then returns.
     */
    public static void main(String[] args) {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Minecraft client = Minecraft.start();
        MinecraftServer server = new MinecraftServer();
        server.overworld().setBiome(Holder.of(ResourceKey.create("worldgen/biome", Identifier.parse("minecraft:swamp")), new Biome(0.8f)));
        BlockState grass = new Block(Identifier.parse("minecraft:grass_block")).defaultBlockState();
        for (int x = 0; x < 32; x++) server.overworld().setBlock(new BlockPos(x, 63, 0), grass);

        LocalPlayer player = client.joinSingleplayer(server, "Steve");
        ServerPlayer serverPlayer = server.getPlayerList().getPlayers().get(0);
        UUID uuid = player.getUUID();
        serverPlayer.setPos(0.5, 64, 0.5);
        System.out.println("== Steve walks on grass in a swamp for 80 ticks");
        for (int tick = 0; tick < 80; tick++) {
            serverPlayer.setPos(serverPlayer.getX() + 0.2, 64, 0.5);
            server.tick();
            client.tick();
        }
        System.out.printf("dirt %.5f%n", WeatheringDataManager.getDirt(uuid));

        System.out.println("== Steve takes a hit of 4");
        serverPlayer.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 4);
        client.tick();
        System.out.printf("blood %.3f%n", WeatheringDataManager.getBlood(uuid));

        CommandSourceStack source = serverPlayer.createCommandSourceStack();
        for (String command : new String[] {"/weathering blood", "/weathering shake 0.5"}) {
            System.out.println("== " + command);
            server.getCommands().performPrefixedCommand(source, command);
            source.replies.forEach(reply -> System.out.println("reply: " + reply.getString()));
            source.replies.clear();
        }
        server.tick();
        client.tick();

        AvatarRenderer<AbstractClientPlayer> renderer = client.getAvatarRenderer(player.getSkin().model());
        System.out.println("== Third-person frame");
        SubmitNodeCollector frame = new SubmitNodeCollector();
        renderer.submit(renderer.extractRenderState(player, 0.0f), new PoseStack(), frame, LIGHT);
        print(frame);
        System.out.printf("head zRot %.4f (shiver)%n", renderer.getModel().head.zRot);
        System.out.println("== First-person right hand");
        SubmitNodeCollector hand = new SubmitNodeCollector();
        renderer.renderRightHand(new PoseStack(), hand, LIGHT, player.getSkin().body().id(), false);
        print(hand);

        System.out.println("== Settings screen from Mod Menu");
        ClothConfigScreen screen = (ClothConfigScreen) ModMenu.openConfigScreen(null);
        System.out.println(screen.getTitle().getString());
        for (ConfigCategory category : screen.getCategories()) {
            System.out.println("  " + category.getCategoryKey().getString() + ": " + category.getEntries().size() + " entries");
        }
    }

    private static void print(SubmitNodeCollector collector) {
        for (SubmitNodeCollector.Submission s : collector.getSubmissions()) {
            System.out.printf("  order %d  %-18s %-13s #%08X  x%.4f  %s%n", s.order(), s.renderType().name(), s.part(), s.color(), s.scale(), s.renderType().texture());
        }
    }

}
