// Stand-in for Minecraft 1.20.1 (stubs/): a thrown ender pearl.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends Entity {
    public ThrownEnderpearl(Level level) { super(EntityType.PLAYER, level); }
}
