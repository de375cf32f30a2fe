// Stand-in for Minecraft 1.20.1 (stubs/): a mob; finalizeSpawn runs before it joins the level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<?> type, Level level) { super(type, level); }

    /** Mixin target: called by a natural or spawner spawn before addFreshEntity. */
    public void finalizeSpawn(ServerLevelAccessor level) {
    }
}
