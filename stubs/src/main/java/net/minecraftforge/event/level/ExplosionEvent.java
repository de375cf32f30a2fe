// Stand-in for Forge 1.20.1 (stubs/): events about an explosion.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {

    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    // The explosion has its block list (Explosion.m_46081_, editable); fired just before the blocks are
    // destroyed and the entities hurt (the entity list is taken, and not kept: nothing reads it).
    public static class Detonate extends ExplosionEvent {

        /**
         * No getAffectedBlocks or getAffectedEntities here, unlike Forge.
         */
        public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
            super(level, explosion);
        }
    }
}
