// Stand-in for Minecraft 1.20.1 (stubs/): a ray hit on a block face (or a miss).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean miss) {
        this.direction = direction;
        this.pos = pos;
        this.miss = miss;
    }

    /** getBlockPos */
    public BlockPos m_82425_() { return pos; }
    /** getDirection */
    public Direction m_82434_() { return direction; }
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
