package net.minecraft;

/** Stand-in for the game's LivingEntity: it has health, and remembers the last source that hurt it. */
public class class_1309 extends class_1297 {
    private float health = 20.0F;
    private class_1282 recentDamageSource;

    public class_1309(class_1299 type, class_1937 world, class_2338 pos) {
        super(type, world, pos);
    }

    public class_1282 method_6081() { return recentDamageSource; }

    @Override
    public boolean method_5805() { return health > 0.0F; }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) return false;
        recentDamageSource = source;
        health -= amount;
        return true;
    }
}
