/*
 * Checks that a falling block landing on a victim is credited to its placer. Game.place records
 * the placement, two ticks confirm it, Game.fall sends the knock-loose hooks, and Game.land sends
 * the landing hooks and returns the shown death message or null. The mod's state outlives each
 * test, so the drops are kept apart in space.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1540;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class FallingHazardTest {
    private final Game game = new Game();

    private class_3222 bob() {
        return game.player("Bob", new class_2338(0, 64, 0));
    }

    /**
     * Places with the item and block of the anvil case and waits the two ticks a placement needs
     * before it counts, then knocks it loose; callers choose only the placer and the position.
     */
    private class_1540 placeAndDrop(class_3222 player, class_2338 pos) {
        game.place(player, class_1802.field_8782, class_2246.field_10535, pos);
        game.ticks(2);
        return game.fall(pos);
    }

    @Test
    void aFallingAnvilOrDripstoneCreditsItsPlacer() {
        class_1540 anvil = placeAndDrop(game.alice, new class_2338(0, 75, 0));
        game.ticks(5);
        // The anvil lands at y 65, ten blocks below its start, with Bob standing at 64 beneath it.
        assertEquals("Bob was squashed by an anvil placed by Alice", game.land(anvil, new class_2338(0, 65, 0), bob()));

        // Forty blocks off in x keeps this drop away from the first anvil; Game.fall sees the
        // dripstone state and sends both dripstone hooks instead of the plain scheduled tick.
        class_2338 dripstonePos = game.place(game.alice, class_1802.field_28042, class_2246.field_28048, new class_2338(40, 75, 0));
        game.ticks(2);
        class_1540 dripstone = game.fall(dripstonePos);
        game.ticks(5);
        assertEquals("Bob was skewered by pointed dripstone placed by Alice",
                game.land(dripstone, new class_2338(40, 65, 0), game.player("Bob", new class_2338(40, 64, 0))));
    }

    @Test
    void fallingSandIsCreditedOnlyNearAnOwnedAnvil() {
        class_2338 sandPos = new class_2338(0, 70, 0);
        game.world.setBlockState(sandPos, class_2246.SAND.getDefaultState());
        // Sand set straight into the world has no placer, so it lands with no replacement.
        assertNull(game.land(game.fall(sandPos), new class_2338(0, 65, 0), bob()));

        // An anvil Alice placed three blocks from the sand column makes the same drop credited,
        // and the message then names the anvil rather than the sand.
        game.place(game.alice, class_1802.field_8782, class_2246.field_10535, new class_2338(3, 64, 0));
        game.ticks(2);
        game.world.setBlockState(sandPos, class_2246.SAND.getDefaultState());
        assertEquals("Bob was squashed by an anvil placed by Alice", game.land(game.fall(sandPos), new class_2338(0, 65, 0), bob()));
    }

    @Test
    void anImpactMarkIsUsedOnceAndLastsFiveTicks() {
        class_1540 carols = placeAndDrop(game.player("Carol", new class_2338(50, 64, 50)), new class_2338(8, 70, 0));
        class_1540 alices = placeAndDrop(game.alice, new class_2338(4, 70, 0));
        class_3222 bob = game.player("Bob", new class_2338(8, 64, 0));
        // Carol's anvil is still falling just above Bob; Alice's lands a few blocks away and marks him.
        carols.setPosition(new class_2338(8, 66, 0));
        // Alice's anvil lands four blocks from Bob, while Carol's is still in the air two blocks
        // above him.
        alices.setPosition(new class_2338(4, 64, 0));
        String carol = "Bob was squashed by an anvil placed by Carol";

        VelvoLin.onFallingBlockTick(carols);
        VelvoLin.onFallingBlockImpact(alices, Game.damage("fall"), 6.0D, 2.0F);
        game.hurt(bob, Game.damage("fallingBlock"), 1.0F);
        assertEquals("Bob was squashed by an anvil placed by Alice", Game.message(bob));
        // The first hit used up the mark of Alice's impact, so this hit goes to Carol's anvil,
        // which last ticked just above Bob.
        game.hurt(bob, Game.damage("fallingBlock"), 1.0F);
        assertEquals(carol, Game.message(bob));

        VelvoLin.onFallingBlockImpact(alices, Game.damage("fall"), 6.0D, 2.0F);
        // Six ticks outlast the five-tick mark, so Alice's impact no longer counts and the hit
        // goes to Carol.
        game.ticks(6);
        VelvoLin.onFallingBlockTick(carols);
        game.hurt(bob, Game.damage("fallingBlock"), 1.0F);
        assertEquals(carol, Game.message(bob));
    }
}
