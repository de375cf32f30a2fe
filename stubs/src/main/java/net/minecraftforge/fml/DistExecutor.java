// Stand-in for Forge 1.20.1 (stubs/): runs code only on one physical side. The running side is CLIENT,
// as the host runs client and server in one process.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {

    /**
     * Fixed here; Forge reads the real side from FMLEnvironment.
     */
    private static final Dist RUNNING = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist side, Supplier<Runnable> toRun) {
        if (side == RUNNING) {
            toRun.get().run();
        }
    }
}
