package net.minecraft;

/** Stand-in for the game's DamageSource: a damage type, its message id, what hit and who is responsible. */
public class class_1282 {
    private final class_5321 type;
    private final String name;
    private final class_1297 direct;
    private final class_1297 attacker;

    /** type may be null for a damage type the mod doesn't look up by key. */
    public class_1282(class_5321 type, String name, class_1297 direct, class_1297 attacker) {
        this.type = type;
        this.name = name;
        this.direct = direct;
        this.attacker = attacker;
    }

    public String method_5525() { return name; }
    public class_1297 method_5529() { return attacker; }
    public class_1297 method_5526() { return direct; }
    public boolean method_49708(class_5321 key) { return type == key; }
}
