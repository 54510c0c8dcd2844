package net.minecraft;

/** Stand-in for the game's BlockItem: an item that places its block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(String id, class_2248 block) {
        super(id);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }
}
