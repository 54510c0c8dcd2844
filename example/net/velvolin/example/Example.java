package net.velvolin.example;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1540;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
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
import net.velvolin.VelvoLin;

/**
 * The example start: it plays the part of Fabric Loader and of the game, on the stand-ins in
 * stubs/, and runs the mod through four deaths. Where a mixin would be woven in, it calls the same
 * VelvoLin hook with the same arguments as that mixin's handler. It is not part of the mod jar.
 */
public final class Example {
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final class_3218 WORLD = SERVER.addWorld("minecraft:overworld");
    private static final class_3222 ALICE = new class_3222(WORLD, new class_2338(0, 64, 0), "Alice");

    public static void main(String[] args) throws Exception {
        // As Fabric Loader: read fabric.mod.json, load the mod's language file, start the main entrypoint.
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        class_5250.loadLanguage(mod.get("id").getAsString());
        String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();

        class_2995 scoreboard = SERVER.method_3845();
        scoreboard.addObjective("kills", class_274.field_1457);
        scoreboard.addObjective("playerKills", class_274.field_1463);

        // Alice pours lava onto the top of a block; Bob walks into it.
        class_2338 lavaPos = useBlock(class_1802.field_8187, new class_2338(10, 63, 0));
        WORLD.setBlockState(lavaPos, class_2246.field_10164.getDefaultState());
        ticks(3);
        class_3222 bob = bob(lavaPos);
        hurtUntilDead(bob, new class_1282(null, "lava", null, null), 4.0F);
        die(bob, "Bob in Alice's lava");

        // Alice places an anvil high up; it is knocked loose and falls ten blocks onto Bob.
        class_2338 anvilPos = useBlock(class_1802.field_8782, new class_2338(20, 74, 0));
        WORLD.setBlockState(anvilPos, class_2246.field_10535.getDefaultState());
        class_2680 anvil = WORLD.method_8320(anvilPos);
        VelvoLin.onBlockItemPlaced(ALICE, WORLD, anvilPos, anvil);
        ticks(3);
        bob = bob(new class_2338(20, 64, 0));
        VelvoLin.onFallingHazardScheduledTick(WORLD, anvilPos, anvil, "fallingblock-scheduledtick");
        class_1540 falling = class_1540.method_40005(WORLD, anvilPos, anvil);
        VelvoLin.onFallingBlockSpawned(falling, WORLD, anvilPos, anvil);
        VelvoLin.onFallingBlockTick(falling);
        for (int y = 74; y >= 65; y--) {
            ticks(1);
            VelvoLin.onFallingBlockTick(falling);
            falling.setPosition(new class_2338(20, y, 0));
        }
        VelvoLin.onFallingBlockImpact(falling, new class_1282(null, "fall", null, null), 10.0D, 2.0F);
        class_1282 anvilDamage = new class_1282(class_8111.field_42357, "anvil", falling, falling);
        VelvoLin.onFallingHazardDamageSourceCreated(falling, VelvoLin.Cause.ANVIL, anvilDamage);
        VelvoLin.beforeFallingBlockDamagesEntity(falling, bob, WORLD, anvilDamage, 20.0F);
        hurtUntilDead(bob, anvilDamage, 20.0F);
        die(bob, "Bob under Alice's anvil");

        // Alice's tamed wolf, which she named Rex, bites Bob.
        ticks(5);
        bob = bob(new class_2338(30, 64, 0));
        class_1321 wolf = new class_1321(new class_1299("wolf"), WORLD, new class_2338(31, 64, 0), ALICE);
        wolf.setCustomName("Rex");
        hurtUntilDead(bob, new class_1282(null, "mob", wolf, wolf), 5.0F);
        die(bob, "Bob bitten by Alice's wolf");

        // Bob falls out of the world; nobody set that up.
        ticks(5);
        bob = bob(new class_2338(40, -70, 0));
        hurtUntilDead(bob, new class_1282(null, "outOfWorld", null, null), 4.0F);
        die(bob, "Bob out of the world");
    }

    /** Alice right-clicks the top of a block holding the item; returns where a placed block lands. */
    private static class_2338 useBlock(class_1792 item, class_2338 clicked) {
        ALICE.setStackInHand(class_1268.MAIN_HAND, new class_1799(item));
        UseBlockCallback.EVENT.invoker().interact(ALICE, WORLD, class_1268.MAIN_HAND, new class_3965(clicked, class_2350.UP));
        return clicked.method_10084();
    }

    private static class_3222 bob(class_2338 pos) {
        return new class_3222(WORLD, pos, "Bob");
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) SERVER.tick();
    }

    /** Each hit goes through the damage tracker (DamageTrackerMixin) as the game applies it. */
    private static void hurtUntilDead(class_1309 victim, class_1282 source, float amount) {
        while (victim.method_5805()) {
            VelvoLin.onTrackedDamage(victim, source, amount);
            victim.method_64397(WORLD, source, amount);
            ticks(1);
        }
    }

    private static void die(class_1309 victim, String what) {
        class_2561 message = VelvoLin.replacementDeathMessage(victim);
        System.out.println(what + ": " + (message == null ? "the game's own death message stays" : message.getString()));
        class_2995 scoreboard = SERVER.method_3845();
        System.out.println("  Alice's scores: kills=" + scoreboard.getScore("Alice", "kills")
                + " playerKills=" + scoreboard.getScore("Alice", "playerKills"));
    }
}
