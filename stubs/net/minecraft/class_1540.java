package net.minecraft;

/** Stand-in for the game's FallingBlockEntity: a block state falling from where it stood. */
public class class_1540 extends class_1297 {
    private final class_2680 state;
    private final class_2338 origin;

    public class_1540(class_1937 world, class_2338 pos, class_2680 state) {
        super(new class_1299("falling_block"), world, pos);
        this.state = state;
        this.origin = pos;
    }

    public class_2680 method_6962() { return state; }
    public class_2338 method_6964() { return origin; }

    /** Spawns the falling entity from the block at pos, which leaves air behind. */
    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        // Always air; the game leaves any fluid there.
        world.setBlockState(pos, class_2246.AIR.getDefaultState());
        return new class_1540(world, pos, state);
    }
}
