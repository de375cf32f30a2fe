// Stand-in for Minecraft 1.20.1 (stubs/): the client's side of the connection and its tab list (filled by the host).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;
    private final List<PlayerInfo> players = new ArrayList<>();

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection m_104910_() {
        return connection;
    }

    // For the host: the online players, as a mutable list.
    public List<PlayerInfo> players() {
        return players;
    }

    public Collection<PlayerInfo> m_105142_() {
        return players;
    }

    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : players) {
            if (info.m_105312_().getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public PlayerInfo m_104949_(UUID id) {
        for (PlayerInfo info : players) {
            if (id.equals(info.m_105312_().getId())) {
                return info;
            }
        }
        return null;
    }
}
