package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the game's PlayerEntity: a named player with an item stack in each hand. */
public class class_1657 extends class_1309 {
    private final String name;
    private final Map<class_1268, class_1799> hands = new EnumMap<>(class_1268.class);

    public class_1657(class_1937 world, class_2338 pos, String name) {
        super(new class_1299("player"), world, pos);
        this.name = name;
    }

    public class_1799 method_5998(class_1268 hand) { return hands.getOrDefault(hand, class_1799.EMPTY); }

    public void setStackInHand(class_1268 hand, class_1799 stack) { hands.put(hand, stack); }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }
}
