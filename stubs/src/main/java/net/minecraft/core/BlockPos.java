// Stand-in for Minecraft 1.20.1 (stubs/): a block position.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** immutable */
    public BlockPos m_7949_() { return this; }
    public BlockPos immutable() { return m_7949_(); }

    /** relative */
    public BlockPos m_121945_(Direction d) { return new BlockPos(getX() + d.dx, getY() + d.dy, getZ() + d.dz); }

    /** asLong: 26 bits x, 26 bits z, 12 bits y */
    public long m_121878_() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | ((long) getY() & 0xFFFL);
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** containing */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
