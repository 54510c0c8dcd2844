package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2995;
import net.minecraft.class_3218;

/** Stand-in for the game's server: its worlds and one scoreboard. A tick moves every world's clock on, then fires END_SERVER_TICK. */
public class MinecraftServer {
    private final class_2995 scoreboard = new class_2995();
    private final List<class_3218> worlds = new ArrayList<>();

    public class_2995 method_3845() { return scoreboard; }
    public Iterable<class_3218> method_3738() { return worlds; }

    public class_3218 addWorld(String id) {
        class_3218 world = new class_3218(this, id);
        worlds.add(world);
        return world;
    }

    public void tick() {
        for (class_3218 world : worlds) world.advanceTime();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
