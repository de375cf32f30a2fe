package com.telrozo.protect.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's NeoForge payloads and routes them to handlers. */
public final class Network {

    /**
     * Version string for every payload registered below; both ends must register the same value.
     */
    private static final String PROTOCOL = "1";

    private Network() {}

    /**
     * Registers two client-to-server payloads and one server-to-client payload on a single
     * registrar.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(PROTOCOL);

        // Client → Server : request the zone snapshot (op only).
        r.playToServer(
                RequestZonesC2S.TYPE,
                RequestZonesC2S.STREAM_CODEC,
                (msg, ctx) -> RequestZonesC2S.handle(msg, ctx));

        // Client → Server : run a tmpprotect command (op only), reply with a fresh snapshot.
        r.playToServer(
                RunActionC2S.TYPE,
                RunActionC2S.STREAM_CODEC,
                (msg, ctx) -> RunActionC2S.handle(msg, ctx));

        // Server → Client : open a screen with the serialized snapshot (only sent to ops).
        r.playToClient(
                OpenZonesS2C.TYPE,
                OpenZonesS2C.STREAM_CODEC,
                (msg, ctx) -> OpenZonesS2C.handle(msg, ctx));
    }
}
