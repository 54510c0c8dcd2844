package net.minecraft;

/** Stand-in for the game's DamageTracker, only a mixin target here: the example and tests call its hooks. */
public class class_1283 {
}
