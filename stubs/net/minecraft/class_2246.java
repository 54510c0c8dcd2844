/*
 * Holds only the blocks named here; dispenser, fire, lava, cactus and berry bush are plain blocks,
 * not the game's subclasses.
 */
package net.minecraft;

/** Stand-in for the game's Blocks: the blocks the mod and its tests name. */
public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air");
    public static final class_2346 SAND = new class_2346("sand");
    public static final class_2248 field_10200 = new class_2248("dispenser");
    public static final class_2248 field_10036 = new class_2248("fire");
    public static final class_2248 field_22089 = new class_2248("soul_fire");
    public static final class_5689 field_28048 = new class_5689("pointed_dripstone");
    public static final class_2248 field_10164 = new class_2248("lava");
    public static final class_2248 field_10029 = new class_2248("cactus");
    public static final class_2248 field_16999 = new class_2248("sweet_berry_bush");
    public static final class_2199 field_10535 = new class_2199("anvil");
    public static final class_2199 field_10105 = new class_2199("chipped_anvil");
    public static final class_2199 field_10414 = new class_2199("damaged_anvil");

    private class_2246() {
    }
}
