// Stand-in for Forge 1.20.1 (stubs/): the ids of the loaded mods, set by the host.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {

    private static final ModList INSTANCE = new ModList();

    /**
     * Forge fills this set itself and has no setLoaded.
     */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // Replaces the loaded mod ids.
    public void setLoaded(Collection<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }
}
