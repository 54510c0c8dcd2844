package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Stand-in for the game's Scoreboard: objectives by name, and a score per holder and objective. */
public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<class_9015, class_9014>> scores = new HashMap<>();

    public class_266 addObjective(String name, class_274 criterion) {
        // A name already taken gives back that objective; the game throws instead.
        return objectives.computeIfAbsent(name, n -> new class_266(criterion));
    }

    public class_266 method_1170(String name) { return objectives.get(name); }

    /** The holder's score, created at 0 when missing. */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(holder, h -> new class_9014());
    }

    /** Hands the holder's score on every objective of that criterion. */
    public void method_1162(class_274 criterion, class_9015 holder, Consumer<class_9014> action) {
        for (class_266 objective : objectives.values()) {
            if (objective.method_1116() == criterion) action.accept(method_1180(holder, objective));
        }
    }

    public int getScore(String holder, String objective) {
        return method_1180(class_9015.method_55422(holder), objectives.get(objective)).getScore();
    }
}
