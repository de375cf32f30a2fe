// Stand-in for Forge 1.20.1 (stubs/): events about a level (dimension).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {

    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    // A level was loaded.
    public static class Load extends LevelEvent {

        public Load(LevelAccessor level) {
            super(level);
        }
    }
}
