/*
 * Checks deaths from entities tied to a player: arrows fired by a dispenser a player used, a tamed
 * wolf, and a firework. Each kill puts a new Bob at bobPos and returns the shown message, or null
 * when the game's own message stays.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1671;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class OwnedEntityTest {
    private final Game game = new Game();
    private final class_2338 bobPos = new class_2338(10, 64, 10);

    private String killBob(class_1282 source) {
        return game.kill(game.player("Bob", bobPos), source);
    }

    @Test
    void theLastPlayerToUseADispenserIsCreditedForItsShots() {
        class_2338 dispenser = new class_2338(0, 64, 0);
        game.world.setBlockState(dispenser, class_2246.field_10200.getDefaultState());
        game.use(game.alice, new class_1792("stick"), dispenser);
        // The arrow has no owner and the source has no attacker, so only the dispenser use can
        // name anyone.
        class_1676 arrow = new class_1676(new class_1299("arrow"), game.world, bobPos, null);
        assertEquals("Bob was shot by a dispenser used by Alice", killBob(new class_1282(null, "arrow", arrow, null)));

        class_3222 carol = game.player("Carol", new class_2338(1, 64, 0));
        // A later use by Carol takes over the credit for the same arrow.
        game.use(carol, new class_1792("stick"), dispenser);
        assertEquals("Bob was shot by a dispenser used by Carol", killBob(new class_1282(null, "arrow", arrow, null)));

        class_1309 skeleton = game.mob("skeleton", new class_2338(5, 64, 5));
        class_1676 skeletonArrow = new class_1676(new class_1299("arrow"), game.world, bobPos, skeleton);
        // An arrow owned by a mob gets no replacement, even though a player's dispenser use is
        // recorded.
        assertNull(killBob(new class_1282(null, "arrow", skeletonArrow, skeleton)));
    }

    @Test
    void aTamedWolfCreditsItsOwner() {
        class_1321 wolf = new class_1321(new class_1299("wolf"), game.world, bobPos, game.alice);
        // Without a custom name, the message uses the type's name; once a custom name is set, it
        // replaces the type's name.
        assertEquals("Bob was mauled by Wolf, the pet of Alice", killBob(new class_1282(null, "mob", wolf, wolf)));
        wolf.setCustomName("Rex");
        assertEquals("Bob was mauled by Rex, the pet of Alice", killBob(new class_1282(null, "mob", wolf, wolf)));
    }

    @Test
    void aFireworkCreditsItsShooter() {
        class_1671 rocket = new class_1671(game.world, bobPos, game.alice);
        assertEquals("Bob went off with a bang from a firework shot by Alice", killBob(new class_1282(null, "fireworks", rocket, game.alice)));
    }
}
