package net.minecraft;

/** Stand-in for the game's ItemStack: a stack of one item. */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(new class_1792("air"));

    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public class_1792 method_7909() { return item; }
}
