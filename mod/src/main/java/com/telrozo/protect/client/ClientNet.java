package com.telrozo.protect.client;

import com.telrozo.protect.network.Network;
import com.telrozo.protect.network.RequestZonesC2S;
import com.telrozo.protect.network.RunActionC2S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Client → server helpers: executing the same commands as the CLI, and requesting the data.
 */
public final class ClientNet {
    private ClientNet() {
    }

    /** Runs a tmpprotect subcommand (without the leading slash) on the server. */
    public static void run(String command) {
        // Callers pass only the subcommand; for example, run("list") sends "tmpprotect list".
        send(new RunActionC2S("tmpprotect " + command));
    }

    /** Asks the server for a fresh snapshot. */
    public static void refresh() {
        send(new RequestZonesC2S());
    }

    /** Asks the server for a zone's logs (the "logs" view). */
    public static void requestLogs(String zoneName) {
        // This uses the same request type as refresh, with a zone name added; the reply arrives
        // with the "logs" view.
        send(new RequestZonesC2S(zoneName));
    }

    private static void send(Object message) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // With no connection, or a server without this channel, the message is dropped silently
        // rather than sent where it can't be decoded.
        if (connection == null || !Network.CHANNEL.isRemotePresent(connection.m_104910_())) {
            return;
        }
        Network.CHANNEL.sendToServer(message);
    }
}
