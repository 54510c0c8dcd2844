/*
 * Checks what a credited kill adds to the owner's kills and playerKills scores. A death counts
 * once, playerKills rises only for player victims unless the config says otherwise, extra
 * objectives named in the config are scored too, and nothing is added when the attacker is already
 * the player.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1671;
import net.minecraft.class_2338;
import net.minecraft.class_274;
import org.junit.jupiter.api.Test;

/** Turning scoreboard credit off is in ModLoadingTest. */
class ScoreboardCreditTest {
    private final Game game = new Game();
    private final class_2338 pos = new class_2338(5, 64, 0);
    private final class_1321 wolf = new class_1321(new class_1299("wolf"), game.world, pos, game.alice);

    private void wolfKill(class_1309 victim) {
        assertNotNull(game.kill(victim, new class_1282(null, "mob", wolf, wolf)));
    }

    private void assertScores(int kills, int playerKills) {
        assertEquals(kills, game.score("kills"));
        assertEquals(playerKills, game.score("playerKills"));
    }

    @Test
    void aCreditedDeathCountsOnceAndPlayerKillsOnlyForPlayers() {
        class_1309 bob = game.player("Bob", pos);
        wolfKill(bob);
        // One credited death adds one to each score; asking for the message again adds nothing.
        assertScores(1, 1);
        assertNotNull(Game.message(bob));
        assertScores(1, 1);

        wolfKill(game.mob("zombie", pos));
        // A zombie victim adds to kills only.
        assertScores(2, 1);
    }

    @Test
    void extraObjectivesAndNonPlayerVictimsFollowTheConfig() {
        try {
            Game.start("{\"countNonPlayerVictimsAsPlayerKills\": true, \"extraObjectiveNames\": [\"bounty\", \" missing \", \"kills2\"]}");
            // The objectives are added after the start and are still scored, so the config names
            // are matched when the kill happens; the padded name with no objective does not make
            // the kill fail.
            game.scoreboard.addObjective("bounty", class_274.DUMMY);
            game.scoreboard.addObjective("kills2", class_274.field_1457);
            wolfKill(game.mob("zombie", pos));
            // With countNonPlayerVictimsAsPlayerKills on, the zombie also counts toward
            // playerKills.
            assertScores(1, 1);
            assertEquals(1, game.score("bounty"));
            assertEquals(1, game.score("kills2"));
        } finally {
            Game.start(null);
        }
    }

    @Test
    void aKillTheGameAlreadyCreditsToThePlayerIsNotCountedAgain() {
        class_1671 rocket = new class_1671(game.world, pos, game.alice);
        assertNotNull(game.kill(game.player("Bob", pos), new class_1282(null, "fireworks", rocket, game.alice)));
        // The firework source already has Alice as its attacker, and both scores stay at zero.
        assertScores(0, 0);
    }
}
