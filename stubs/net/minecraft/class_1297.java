package net.minecraft;

import java.util.UUID;

/** Stand-in for the game's Entity: a UUID, a type, a name, a block position in a world. It joins its world when made. */
public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final class_1299 type;
    private final class_1937 world;
    private class_2338 pos;
    private String customName;

    public class_1297(class_1299 type, class_1937 world, class_2338 pos) {
        this.type = type;
        this.world = world;
        this.pos = pos;
        // Joins its world when made; the game adds an entity only once it is spawned.
        world.addEntity(this);
    }

    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2338 method_24515() { return pos; }
    public class_1937 method_73183() { return world; }
    public class_1299 method_5864() { return type; }
    public boolean method_16914() { return customName != null; }
    public boolean method_5805() { return true; }

    public class_238 method_5829() {
        return new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(customName != null ? customName : type.displayName());
    }

    public class_2561 method_5476() { return method_5477(); }

    /** Hurts it; an entity that is not living takes no damage. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }

    public void setPosition(class_2338 pos) { this.pos = pos; }

    public void setCustomName(String name) { this.customName = name; }
}
