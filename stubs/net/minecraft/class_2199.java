package net.minecraft;

/** Stand-in for the game's AnvilBlock, only a mixin target here. */
public class class_2199 extends class_2346 {
    public class_2199(String id) {
        super(id);
    }
}
