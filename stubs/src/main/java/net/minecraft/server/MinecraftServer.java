// Stand-in for Minecraft 1.20.1 (stubs/): a server with the overworld, the nether and the end, players,
// commands and a task queue; its world data lives in a directory.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path worldDir() { return worldDir; }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getCommands */
    public Commands m_129892_() { return commands; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }
    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }
    /** isRunning */
    public boolean m_130010_() { return running; }
    /** tell: queue a task for the next tick */
    public synchronized void m_6937_(TickTask task) { tasks.add(task); }

    /** One tick's own work: the count goes up and the queued tasks run. */
    public void tickTasks() {
        tickCount++;
        List<TickTask> due;
        synchronized (this) {
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        due.forEach(TickTask::run);
    }

    /** Saves every level's data and stops. */
    public void stop() {
        // Only each level's saved data is written here; Minecraft's server also saves players and
        // chunks when it stops.
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        running = false;
    }
}
