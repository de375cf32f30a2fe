// Stand-in for Forge 1.20.1 (stubs/): one position of a block placement (level and position).
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Holds no block state, unlike Forge's snapshot.
 */
public class BlockSnapshot {

    private final LevelAccessor level;
    private final BlockPos pos;

    public BlockSnapshot(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
