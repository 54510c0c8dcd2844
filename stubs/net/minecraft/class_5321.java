package net.minecraft;

/** Stand-in for the game's RegistryKey: the key of a world or a damage type, by id. */
public class class_5321 {
    private final class_2960 id;

    public class_5321(String id) {
        this.id = new class_2960(id);
    }

    public class_2960 method_29177() { return id; }
}
