// Stand-in for Minecraft 1.20.1 (stubs/): an animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<?> type, Level level) { super(type, level); }
}
