package net.minecraft;

/** Stand-in for the game's Random, named by a mixin handler's parameters. */
public interface class_5819 {
}
