package com.telrozo.protect.client;

import com.telrozo.protect.network.RequestZonesC2S;
import com.telrozo.protect.network.RunActionC2S;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side helpers that send the GUI's actions to the server. */
public final class ClientNet {

    private ClientNet() {}

    /** Runs a {@code /tmpprotect} subcommand on the server. */
    public static void run(String command) {
        // The root command is prefixed here, so callers pass only the subcommand: run("list")
        // sends "tmpprotect list".
        PacketDistributor.sendToServer(new RunActionC2S("tmpprotect " + command), new CustomPacketPayload[0]);
    }

    public static void refresh() {
        PacketDistributor.sendToServer(new RequestZonesC2S(), new CustomPacketPayload[0]);
    }

    public static void requestLogs(String zoneOrNull) {
        // The zone name is passed through unchanged, and null is allowed.
        PacketDistributor.sendToServer(new RequestZonesC2S(zoneOrNull), new CustomPacketPayload[0]);
    }
}
