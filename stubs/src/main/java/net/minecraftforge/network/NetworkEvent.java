// Stand-in for Forge 1.20.1 (stubs/): network events; Context describes one received message.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class NetworkEvent {

    private NetworkEvent() {
    }

    public static class Context {

        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        // The player who sent the message, on the server side; null on the client side.
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        // Every message is handled where it is received, so nothing reads this back.
        public void setPacketHandled(boolean handled) {
        }
    }
}
