package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's World: block states by position (air where none was set), entities, game time, id and server. */
public class class_1937 {
    private final MinecraftServer server;
    private final class_5321 key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private long time;

    public class_1937(MinecraftServer server, String id) {
        this.server = server;
        this.key = new class_5321(id);
    }

    /** Only the server's worlds are made here. */
    public boolean method_8608() { return false; }

    public long method_75260() { return time; }
    public class_5321 method_27983() { return key; }
    public MinecraftServer method_8503() { return server; }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.AIR.getDefaultState());
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
    }

    /** Its entities of that class whose bounding box meets the box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void advanceTime() { time++; }

    void addEntity(class_1297 entity) { entities.add(entity); }
}
