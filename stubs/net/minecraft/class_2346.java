package net.minecraft;

/** Stand-in for the game's FallingBlock (sand, gravel, anvils), only a mixin target here. */
public class class_2346 extends class_2248 {
    public class_2346(String id) {
        super(id);
    }
}
