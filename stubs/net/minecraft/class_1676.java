package net.minecraft;

/** Stand-in for the game's ProjectileEntity (an arrow, say), with the entity that shot it. */
public class class_1676 extends class_1297 {
    private final class_1297 owner;

    public class_1676(class_1299 type, class_1937 world, class_2338 pos, class_1297 owner) {
        super(type, world, pos);
        this.owner = owner;
    }

    public class_1297 method_24921() { return owner; }
}
