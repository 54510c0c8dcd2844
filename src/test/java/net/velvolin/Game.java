package net.velvolin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_274;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5250;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/**
 * Test helper: the mod started as Fabric Loader starts it, and a server with a world of its own
 * (the mod's state outlives each test) on which the game's part of each action is played.
 */
final class Game {
    private static final AtomicInteger WORLDS = new AtomicInteger();

    static {
        try {
            class_5250.loadLanguage(VelvoLin.MOD_ID);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        start(null);
    }

    final MinecraftServer server = new MinecraftServer();
    final class_3218 world = server.addWorld("test:world" + WORLDS.incrementAndGet());
    final class_2995 scoreboard = server.method_3845();
    final class_3222 alice = player("Alice", new class_2338(0, 64, 0));

    Game() {
        scoreboard.addObjective("kills", class_274.field_1457);
        scoreboard.addObjective("playerKills", class_274.field_1463);
    }

    /** Starts the mod in a new game folder whose config file holds the JSON (none when null); returns that file. */
    static Path start(String configJson) {
        try {
            Path gameDir = Files.createTempDirectory("killcreditplus");
            Path config = gameDir.resolve("config").resolve(VelvoLin.MOD_ID + ".json");
            if (configJson != null) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, configJson);
            }
            System.setProperty("stubs.gameDir", gameDir.toString());
            new VelvoLin().onInitialize();
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    class_3222 player(String name, class_2338 pos) {
        return new class_3222(world, pos, name);
    }

    class_1309 mob(String type, class_2338 pos) {
        return new class_1309(new class_1299(type), world, pos);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** The player right-clicks the top of the block holding the item; returns the position above it. */
    class_2338 use(class_3222 player, class_1792 item, class_2338 clicked) {
        player.setStackInHand(class_1268.MAIN_HAND, new class_1799(item));
        UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND, new class_3965(clicked, class_2350.UP));
        return clicked.method_10084();
    }

    /** The player uses the item on the block below pos, and the game places the block at pos (BlockItemMixin for a block item). */
    class_2338 place(class_3222 player, class_1792 item, class_2248 block, class_2338 pos) {
        use(player, item, pos.method_10074());
        world.setBlockState(pos, block.getDefaultState());
        if (item instanceof class_1747) VelvoLin.onBlockItemPlaced(player, world, pos, world.method_8320(pos));
        return pos;
    }

    static class_1282 damage(String name) {
        return new class_1282(null, name, null, null);
    }

    /** One hit, through the damage tracker as the game applies it. */
    void hurt(class_1309 victim, class_1282 source, float amount) {
        VelvoLin.onTrackedDamage(victim, source, amount);
        victim.method_64397(world, source, amount);
    }

    /** A deadly hit; returns the death message as shown, or null when the game's own one stays. */
    String kill(class_1309 victim, class_1282 source) {
        hurt(victim, source, 20.0F);
        return message(victim);
    }

    static String message(class_1309 victim) {
        class_2561 message = VelvoLin.replacementDeathMessage(victim);
        return message == null ? null : message.getString();
    }

    int score(String objective) {
        return scoreboard.getScore("Alice", objective);
    }

    /** The block at pos is knocked loose: its scheduled tick, the spawn and the first entity tick. */
    class_1540 fall(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        boolean dripstone = state.method_27852(class_2246.field_28048);
        VelvoLin.onFallingHazardScheduledTick(world, pos, state, dripstone ? "dripstone-scheduledtick" : "fallingblock-scheduledtick");
        if (dripstone) VelvoLin.onFallingHazardScheduledTick(world, pos, state, "dripstone-spawnfallingblock");
        class_1540 falling = class_1540.method_40005(world, pos, state);
        VelvoLin.onFallingBlockSpawned(falling, world, pos, state);
        VelvoLin.onFallingBlockTick(falling);
        return falling;
    }

    /** The falling block lands at pos: fall damage, its damage source, and the hit on the victim; returns the death message. */
    String land(class_1540 falling, class_2338 pos, class_1309 victim) {
        falling.setPosition(pos);
        VelvoLin.onFallingBlockTick(falling);
        VelvoLin.onFallingBlockImpact(falling, damage("fall"), 10.0D, 2.0F);
        class_2680 state = falling.method_6962();
        class_1282 source;
        if (state.method_27852(class_2246.field_28048)) {
            source = new class_1282(class_8111.field_42358, "fallingStalactite", falling, falling);
            VelvoLin.onFallingHazardDamageSourceCreated(falling, VelvoLin.Cause.DRIPSTONE, source);
        } else if (state.method_27852(class_2246.field_10535)) {
            source = new class_1282(class_8111.field_42357, "anvil", falling, falling);
            VelvoLin.onFallingHazardDamageSourceCreated(falling, VelvoLin.Cause.ANVIL, source);
        } else {
            source = new class_1282(class_8111.field_42356, "fallingBlock", falling, falling);
        }
        VelvoLin.beforeFallingBlockDamagesEntity(falling, victim, world, source, 20.0F);
        return kill(victim, source);
    }
}
