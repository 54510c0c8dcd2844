package net.minecraft;

/** Stand-in for the game's ScoreAccess: one holder's score on one objective. */
public class class_9014 {
    private int score;

    public void method_55413() { score++; }

    public int getScore() { return score; }
}
