// Stand-in for Minecraft 1.20.1 (stubs/): a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob implements Enemy {
    protected Monster(EntityType<?> type, Level level) { super(type, level); }
}
