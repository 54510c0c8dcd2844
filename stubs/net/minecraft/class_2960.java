package net.minecraft;

/** Stand-in for the game's Identifier: a namespaced id such as {@code minecraft:overworld}. */
public class class_2960 {
    private final String id;

    public class_2960(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
