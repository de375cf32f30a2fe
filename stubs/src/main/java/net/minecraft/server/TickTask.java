// Stand-in for Minecraft 1.20.1 (stubs/): a task queued for a server tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override public void run() { runnable.run(); }
}
