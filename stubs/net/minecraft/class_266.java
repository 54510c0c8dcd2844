package net.minecraft;

/** Stand-in for the game's ScoreboardObjective: a named objective with its criterion. */
public class class_266 {
    private final class_274 criterion;

    class_266(class_274 criterion) {
        this.criterion = criterion;
    }

    public class_274 method_1116() { return criterion; }
}
