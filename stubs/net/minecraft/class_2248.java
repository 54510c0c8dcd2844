package net.minecraft;

/** Stand-in for the game's Block, with a single block state. */
public class class_2248 {
    private final String id;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String id) {
        this.id = id;
    }

    public class_2680 getDefaultState() { return defaultState; }

    @Override
    public String toString() { return "Block{minecraft:" + id + "}"; }
}
