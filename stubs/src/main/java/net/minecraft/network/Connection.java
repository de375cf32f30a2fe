// Stand-in for Minecraft 1.20.1 (stubs/): a client-server connection; one process holds both ends, so
// it simply knows the server-side player at the other end.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class Connection {

    @Nullable
    private final ServerPlayer player;

    public Connection(@Nullable ServerPlayer player) {
        this.player = player;
    }

    @Nullable
    public ServerPlayer player() {
        return player;
    }
}
