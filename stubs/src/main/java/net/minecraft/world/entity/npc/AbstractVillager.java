// Stand-in for Minecraft 1.20.1 (stubs/): a villager or trader.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    protected AbstractVillager(EntityType<?> type, Level level) { super(type, level); }
}
