package net.minecraft;

/** Stand-in for the game's TameableEntity (a wolf, say), tamed by its owner. */
public class class_1321 extends class_1309 {
    private final class_1309 owner;

    public class_1321(class_1299 type, class_1937 world, class_2338 pos, class_1309 owner) {
        super(type, world, pos);
        this.owner = owner;
    }

    public class_1309 method_35057() { return owner; }
}
