// Stand-in for Forge 1.20.1 (stubs/): the loading context of the mod being constructed, which
// exposes that mod's event bus. The host constructs a mod inside one with load(...).
package net.minecraftforge.fml.javafmlmod;

import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {

    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    // Runs the mod's constructor while get() answers a context with this mod bus.
    public static <T> T load(IEventBus modBus, Supplier<T> constructor) {
        // load exists only here; Forge sets the context itself while constructing a mod.
        FMLJavaModLoadingContext previous = current;
        current = new FMLJavaModLoadingContext(modBus);
        try {
            return constructor.get();
        } finally {
            current = previous;
        }
    }
}
