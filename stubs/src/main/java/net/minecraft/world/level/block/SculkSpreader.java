// Stand-in for Minecraft 1.20.1 (stubs/): sculk spreading from a catalyst; updateCursors is the mixin target.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class SculkSpreader {
    /** updateCursors: spreads sculk onto the solid blocks next to the catalyst. */
    public void m_222255_(LevelAccessor level, BlockPos pos, RandomSource random, boolean worldGen) {
        if (!(level instanceof Level l)) return;
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockPos at = pos.m_121945_(d);
            if (!l.m_8055_(at).isAir()) l.setBlock(at, Blocks.SCULK.defaultBlockState());
        }
    }
}
