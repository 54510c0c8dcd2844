package net.minecraft;

/** Stand-in for the game's PointedDripstoneBlock, only a mixin target here. */
public class class_5689 extends class_2248 {
    public class_5689(String id) {
        super(id);
    }
}
