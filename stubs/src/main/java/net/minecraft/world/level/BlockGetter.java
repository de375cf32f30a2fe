// Stand-in for Minecraft 1.20.1 (stubs/): reads blocks, and casts rays through them.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getBlockEntity */
    @Nullable BlockEntity m_7702_(BlockPos pos);

    /** clip: the first block face on the ray, in small steps */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from(), to = ctx.to();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Sampling every 0.01 blocks treats each non-air block as a full cube and ignores the
        // block shape mode, while Minecraft walks each crossed cell and tests its exact shape.
        int steps = Math.max(1, (int) (length / 0.01));
        BlockPos previous = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            BlockState state = m_8055_(pos);
            boolean liquid = state.m_60734_() instanceof LiquidBlock;
            if (!state.isAir() && (!liquid || ctx.fluid() != ClipContext.Fluid.NONE)) {
                return new BlockHitResult(at, faceBetween(pos, previous), pos, false);
            }
            previous = pos;
        }
        return new BlockHitResult(to, Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction d : Direction.values()) if (hit.m_121945_(d).equals(from)) return d;
        return Direction.UP;
    }
}
