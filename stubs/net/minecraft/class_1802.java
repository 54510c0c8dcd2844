/*
 * Holds only the mod's items; lava bucket, flint and steel and fire charge are plain items here,
 * not the game's subclasses.
 */
package net.minecraft;

/** Stand-in for the game's Items: the items the mod names. */
public final class class_1802 {
    public static final class_1792 field_28042 = new class_1747("pointed_dripstone", class_2246.field_28048);
    public static final class_1792 field_8782 = new class_1747("anvil", class_2246.field_10535);
    public static final class_1792 field_8750 = new class_1747("chipped_anvil", class_2246.field_10105);
    public static final class_1792 field_8427 = new class_1747("damaged_anvil", class_2246.field_10414);
    public static final class_1792 field_17520 = new class_1747("cactus", class_2246.field_10029);
    public static final class_1792 field_16998 = new class_1747("sweet_berries", class_2246.field_16999);
    public static final class_1792 field_8187 = new class_1792("lava_bucket");
    public static final class_1792 field_8884 = new class_1792("flint_and_steel");
    public static final class_1792 field_8814 = new class_1792("fire_charge");

    private class_1802() {
    }
}
