// Stand-in for Minecraft 1.20.1 (stubs/): tells the client the block state at one position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {

    private final BlockPos pos;
    private final BlockState blockState;

    // The state currently at pos in the level.
    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) {
        this(pos, level.m_8055_(pos));
    }

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
        this.pos = pos;
        this.blockState = blockState;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
