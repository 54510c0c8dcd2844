package net.minecraft;

/** Stand-in for the game's FireworkRocketEntity. */
public class class_1671 extends class_1676 {
    public class_1671(class_1937 world, class_2338 pos, class_1297 owner) {
        super(new class_1299("firework_rocket"), world, pos, owner);
    }
}
