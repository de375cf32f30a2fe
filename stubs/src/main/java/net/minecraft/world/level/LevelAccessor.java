// Stand-in for Minecraft 1.20.1 (stubs/): a level as events see it.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
