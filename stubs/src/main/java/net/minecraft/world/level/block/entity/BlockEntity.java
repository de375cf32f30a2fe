// Stand-in for Minecraft 1.20.1 (stubs/): data kept with a block.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public abstract class BlockEntity {
    protected final BlockPos pos;

    protected BlockEntity(BlockPos pos) { this.pos = pos; }

    /** getUpdatePacket: none for the stand-in's block entities */
    @Nullable public Packet<ClientGamePacketListener> m_58483_() { return null; }
}
