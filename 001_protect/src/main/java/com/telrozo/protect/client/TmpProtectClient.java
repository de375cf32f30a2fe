/*
 * Wires up the client side of the zone tools. Two server packet receivers decode their payloads on
 * the network thread and pass them to the client thread: one goes to the zone packet handler, the
 * other to the outline store. Leaving a server empties that store, and the world renderer and HUD
 * callbacks are registered once here.
 */
package com.telrozo.protect.client;

import com.telrozo.protect.client.render.ClientOutlines;
import com.telrozo.protect.client.render.WandHud;
import com.telrozo.protect.client.render.ZoneWorldRenderer;
import com.telrozo.protect.network.OpenZonesS2C;
import com.telrozo.protect.network.ZoneOutlinesS2C;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class TmpProtectClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenZonesS2C.ID,
                (client, handler, buf, responseSender) -> {
                    OpenZonesS2C msg = OpenZonesS2C.read(buf);
                    // Decoded on the network thread, surfaced on the client thread.
                    client.execute(() -> ClientPacketHandler.handle(msg));
                });

        ClientPlayNetworking.registerGlobalReceiver(ZoneOutlinesS2C.ID,
                (client, handler, buf, responseSender) -> {
                    ZoneOutlinesS2C msg = ZoneOutlinesS2C.read(buf);
                    // The store's snapshot is replaced on the client thread, the same thread on
                    // which WandHud reads it each frame.
                    client.execute(() -> ClientOutlines.accept(msg));
                });

        // Never draw stale outlines on the next world/server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientOutlines.clear());

        ZoneWorldRenderer.register();
        WandHud.register();
    }
}
