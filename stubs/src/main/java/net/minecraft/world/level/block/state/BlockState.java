// Stand-in for Minecraft 1.20.1 (stubs/): a block in a level.
package net.minecraft.world.level.block.state;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * This stub state has no properties, and its menu lookup ignores the level and position, unlike
 * Minecraft's.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }

    /** getMenuProvider */
    @Nullable public MenuProvider m_60750_(Level level, BlockPos pos) { return block.getMenuProvider(); }

    @Override public String toString() { return block.toString(); }
}
