// Stand-in for Forge 1.20.1 (stubs/): a sapling is about to grow into a tree; DENY stops it.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public class SaplingGrowTreeEvent extends LevelEvent {

    private final BlockPos pos;

    /**
     * The random source is dropped; Forge keeps it.
     */
    public SaplingGrowTreeEvent(LevelAccessor level, RandomSource randomSource, BlockPos pos) {
        super(level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }
}
