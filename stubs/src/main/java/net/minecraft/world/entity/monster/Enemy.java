// Stand-in for Minecraft 1.20.1 (stubs/): the hostile-mob marker.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
