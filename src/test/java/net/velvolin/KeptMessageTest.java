/*
 * Checks the limits on a recorded credit. The credit is dropped by later damage that cannot be
 * credited, expires after 200 ticks, and gives nothing once the recent damage has another cause; a
 * placement itself credits nobody after 36000 ticks.
 */
package net.velvolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class KeptMessageTest {
    private final Game game = new Game();
    /**
     * A field initializer, so each test instance places fresh lava at the origin before any tick.
     */
    private final class_2338 lava = game.place(game.alice, class_1802.field_8187, class_2246.field_10164, new class_2338(0, 64, 0));
    private final String credited = "Bob tried to swim in lava placed by Alice";

    private class_3222 bobInLava() {
        game.ticks(2);
        class_3222 bob = game.player("Bob", lava);
        game.hurt(bob, Game.damage("lava"), 1.0F);
        return bob;
    }

    @Test
    void damageThatCannotBeAttributedClearsTheCredit() {
        class_3222 bob = bobInLava();
        assertEquals(credited, Game.message(bob));
        // Bob walks on into lava nobody placed.
        bob.setPosition(new class_2338(50, 64, 0));
        game.hurt(bob, Game.damage("lava"), 1.0F);
        assertNull(Game.message(bob));
    }

    @Test
    void aCreditOlderThan200TicksGivesNoReplacement() {
        class_3222 bob = bobInLava();
        // Exactly 200 ticks after the hit the credit still holds; the 201st tick ends it.
        game.ticks(200);
        assertEquals(credited, Game.message(bob));
        game.ticks(1);
        assertNull(Game.message(bob));
    }

    @Test
    void aCreditWhoseCauseIsNotTheRecentDamageGivesNoReplacement() {
        class_3222 bob = bobInLava();
        // A hit the game takes without tracking it (nothing was applied) still becomes the recent source.
        bob.method_64397(game.world, Game.damage("cactus"), 1.0F);
        assertNull(Game.message(bob));
    }

    @Test
    void anOwnerOlderThan30MinutesCreditsNobody() {
        // After 36000 ticks, thirty minutes at twenty per second, the lava still credits Alice;
        // one tick more and it does not. Each kill uses a new Bob, so only the lava's age changes.
        game.ticks(36000);
        assertEquals(credited, game.kill(game.player("Bob", lava), Game.damage("lava")));
        game.ticks(1);
        assertNull(game.kill(game.player("Bob", lava), Game.damage("lava")));
    }
}
