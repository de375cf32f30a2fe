// Stand-in for Minecraft 1.20.1 (stubs/): tells the client the block state at one position (the stand-in's
// client keeps no blocks, so the packet carries nothing).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {

    // The state currently at pos in the level.
    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) {
    }

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
    }
}
