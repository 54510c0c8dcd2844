/*
 * Checks how starting the mod handles its config file, and that fabric.mod.json, the mixin config,
 * the mixin classes and the language file agree with the code. Each Game.start uses a new
 * temporary game folder and initializes the mod again, which replaces its settings.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1282;
import net.minecraft.class_1321;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @AfterEach
    void defaults() {
        // The settings outlive the test, so defaults are restored for the tests that follow.
        Game.start(null);
    }

    /** Alice's tamed wolf kills a victim; returns how much her kill count rose. */
    private static int wolfKillScore() {
        // A new Game has its own server and scoreboard, so the score read back starts from zero.
        Game game = new Game();
        class_1321 wolf = new class_1321(new class_1299("wolf"), game.world, new class_2338(1, 64, 0), game.alice);
        game.kill(game.player("Bob", new class_2338(2, 64, 0)), new class_1282(null, "mob", wolf, wolf));
        return game.score("kills");
    }

    @Test
    void configIsCreatedKeptNormalizedOrLeftAlone() throws Exception {
        Path created = Game.start(null);
        assertTrue(Files.readString(created).contains("\"enableScoreboardKillCredits\": true"));

        // A kept false survives, a null list is written back as [], and a missing key gets its
        // default of true; with credit off, the wolf's kill scores nothing.
        Path kept = Game.start("{\"enableScoreboardKillCredits\": false, \"extraObjectiveNames\": null}");
        String rewritten = Files.readString(kept);
        assertTrue(rewritten.contains("\"enableScoreboardKillCredits\": false"), rewritten);
        assertTrue(rewritten.contains("\"extraObjectiveNames\": []"), rewritten);
        assertTrue(rewritten.contains("\"incrementTotalKillCount\": true"), rewritten);
        assertEquals(0, wolfKillScore());

        // A file holding the JSON null is treated as holding no settings: defaults are written and
        // credit is back on.
        Path nulled = Game.start("null");
        assertTrue(Files.readString(nulled).contains("\"enableScoreboardKillCredits\": true"));
        assertEquals(1, wolfKillScore());

        Game.start("{\"enableScoreboardKillCredits\": false}");
        // A file that does not parse is left byte for byte, and the false from the previous start
        // does not carry over: credit is on again.
        Path malformed = Game.start("{\"enableScoreboardKillCredits\": ");
        assertEquals("{\"enableScoreboardKillCredits\": ", Files.readString(malformed));
        assertEquals(1, wolfKillScore());
    }

    @Test
    void resourcesJoinUp() throws Exception {
        JsonObject mod = json("/fabric.mod.json");
        assertEquals(VelvoLin.MOD_ID, mod.get("id").getAsString());
        String main = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        assertTrue(ModInitializer.class.isAssignableFrom(Class.forName(main)));

        // The check runs both ways, so every class file in the mixin package must be listed and
        // every listed name must exist. new File needs a file URI, so this works only while the
        // package is a directory on the classpath.
        String mixinConfig = mod.getAsJsonArray("mixins").get(0).getAsString();
        JsonObject mixins = json("/" + mixinConfig);
        String pkg = mixins.get("package").getAsString();
        Set<String> named = new HashSet<>();
        for (var name : mixins.getAsJsonArray("mixins")) named.add(name.getAsString());
        File dir = new File(getClass().getResource("/" + pkg.replace('.', '/')).toURI());
        Set<String> classes = new HashSet<>();
        for (String file : dir.list()) classes.add(file.replace(".class", ""));
        assertEquals(classes, named);

        JsonObject lang = json("/assets/" + VelvoLin.MOD_ID + "/lang/en_us.json");
        for (VelvoLin.Cause cause : VelvoLin.Cause.values()) {
            // Locale.ROOT keeps the lower-casing independent of the machine's locale.
            assertTrue(lang.has("death.attack.killcreditplus." + cause.name().toLowerCase(Locale.ROOT)), cause.name());
        }
    }

    private JsonObject json(String resource) throws Exception {
        try (var reader = new InputStreamReader(getClass().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
