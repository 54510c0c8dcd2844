/*
 * Only three criteria exist here, unlike the game.
 */
package net.minecraft;

/** Stand-in for the game's ScoreboardCriterion. */
public final class class_274 {
    public static final class_274 field_1457 = new class_274("totalKillCount");
    public static final class_274 field_1463 = new class_274("playerKillCount");
    public static final class_274 DUMMY = new class_274("dummy");

    private final String name;

    private class_274(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
