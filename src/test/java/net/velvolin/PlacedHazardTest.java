/*
 * Checks when hazards a player placed credit that player for deaths by matching damage nearby: a
 * use that places nothing, unowned hazards, unconfirmed placements, and nearer hazards of another
 * owner or cause. Game.place sends the use and the placement hook, and the ticks that follow let
 * the mod confirm the placement.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class PlacedHazardTest {
    private final Game game = new Game();

    private String killNear(class_2338 pos, String damage) {
        return game.kill(game.player("Bob", pos), Game.damage(damage));
    }

    @Test
    void placedHazardsCreditTheirPlacer() {
        // Each row holds the item, the block, the damage name and the expected message; the two
        // fire rows have different damage but share one message.
        Object[][] cases = {
                {class_1802.field_8187, class_2246.field_10164, "lava", "Bob tried to swim in lava placed by Alice"},
                {class_1802.field_8884, class_2246.field_10036, "inFire", "Bob went up in flames lit by Alice"},
                {class_1802.field_8814, class_2246.field_22089, "onFire", "Bob went up in flames lit by Alice"},
                {class_1802.field_17520, class_2246.field_10029, "cactus", "Bob was pricked to death by cactus placed by Alice"},
                {class_1802.field_16998, class_2246.field_16999, "sweetBerryBush", "Bob was poked to death by a sweet berry bush planted by Alice"},
        };
        int x = 0;
        for (Object[] c : cases) {
            // Steps of 100 blocks keep each hazard far from the others.
            x += 100;
            class_2338 pos = game.place(game.alice, (class_1792) c[0], (class_2248) c[1], new class_2338(x, 64, 0));
            game.ticks(2);
            assertEquals(c[3], killNear(pos, (String) c[2]));
        }
    }

    @Test
    void aUseThatPlacesNothingCreditsNobody() {
        class_2338 pos = game.use(game.alice, class_1802.field_8187, new class_2338(0, 63, 0));
        // The lava is set only after the three ticks and without the placement hook, so the use
        // alone credits nobody.
        game.ticks(3);
        game.world.setBlockState(pos, class_2246.field_10164.getDefaultState());
        assertNull(killNear(pos, "lava"));

        class_2338 natural = new class_2338(52, 64, 2);
        game.world.setBlockState(natural, class_2246.field_10164.getDefaultState());
        game.place(game.alice, class_1802.field_8187, class_2246.field_10164, new class_2338(50, 64, 0));
        game.ticks(2);
        // Bob, three blocks from Alice's lava, is credited. At (59, 64, 2), nine blocks in x from
        // her lava and seven from the unowned lava, nobody is.
        assertEquals("Bob tried to swim in lava placed by Alice", killNear(new class_2338(50, 64, -3), "lava"));
        assertNull(killNear(new class_2338(59, 64, 2), "lava"));
    }

    @Test
    void aPlacementIsConfirmedTwoTicksAfterTheUse() {
        class_2338 pos = game.place(game.alice, class_1802.field_17520, class_2246.field_10029, new class_2338(0, 64, 0));
        game.ticks(1);
        // One tick after the use the placement is not yet confirmed; the second tick confirms it.
        assertNull(killNear(pos, "cactus"));
        game.ticks(1);
        assertEquals("Bob was pricked to death by cactus placed by Alice", killNear(pos, "cactus"));
    }

    @Test
    void theNearestOwnerWins() {
        class_3222 carol = game.player("Carol", new class_2338(0, 64, 5));
        game.place(game.alice, class_1802.field_8187, class_2246.field_10164, new class_2338(3, 64, 0));
        game.place(carol, class_1802.field_8187, class_2246.field_10164, new class_2338(-1, 64, 0));
        game.ticks(2);
        // Bob is one block from Carol's lava and three from Alice's, so Carol is named.
        assertEquals("Bob tried to swim in lava placed by Carol", killNear(new class_2338(0, 64, 0), "lava"));
    }

    @Test
    void aHazardOfAnotherCauseNeverCredits() {
        class_3222 carol = game.player("Carol", new class_2338(0, 64, 5));
        game.place(game.alice, class_1802.field_8187, class_2246.field_10164, new class_2338(3, 64, 0));
        // Carol's cactus is nearer, but only the lava matches lava damage, so Alice is named.
        game.place(carol, class_1802.field_17520, class_2246.field_10029, new class_2338(1, 64, 0));
        game.ticks(2);
        assertEquals("Bob tried to swim in lava placed by Alice", killNear(new class_2338(0, 64, 0), "lava"));
    }
}
