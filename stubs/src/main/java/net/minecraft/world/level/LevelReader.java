// Stand-in for Minecraft 1.20.1 (stubs/): a readable level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
