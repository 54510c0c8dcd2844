package net.minecraft;

/** Stand-in for the game's EntityType: its string carries the type's id. */
public class class_1299 {
    private final String id;

    public class_1299(String id) {
        this.id = id;
    }

    /** The type's name as shown, e.g. "Falling Block" for falling_block. */
    String displayName() {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    @Override
    public String toString() { return "entity.minecraft." + id; }
}
