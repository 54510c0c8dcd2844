package net.minecraft;

/** Stand-in for the game's ActionResult. */
public final class class_1269 {
    public static final class_1269 field_5811 = new class_1269(false);

    private final boolean accepted;

    private class_1269(boolean accepted) {
        this.accepted = accepted;
    }

    /** Whether the action was accepted (placed something). */
    public boolean method_23665() { return accepted; }
}
