package net.minecraft;

/** Stand-in for the game's Item. */
public class class_1792 {
    private final String id;

    public class_1792(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
