// Stand-in for Minecraft 1.20.1 (stubs/): a player's server-side connection; vanilla packets sent are kept.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** connection */
    public final Connection f_9742_;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(Connection connection) { f_9742_ = connection; }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
