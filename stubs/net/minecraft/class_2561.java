package net.minecraft;

/** Stand-in for the game's Text: a literal string or a translation key with arguments. */
public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, args);
    }

    /** The text as a player reads it. */
    String getString();
}
