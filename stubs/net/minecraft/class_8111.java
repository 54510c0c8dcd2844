package net.minecraft;

/** Stand-in for the game's DamageTypes: the keys of the damage types the mod tells apart. */
public interface class_8111 {
    class_5321 field_42357 = new class_5321("minecraft:falling_anvil");
    class_5321 field_42358 = new class_5321("minecraft:falling_stalactite");
    class_5321 field_42355 = new class_5321("minecraft:stalagmite");
    class_5321 field_42356 = new class_5321("minecraft:falling_block");
}
