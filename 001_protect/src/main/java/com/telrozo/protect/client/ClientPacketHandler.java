/*
 * Receives each zone snapshot on the client. A "logs" view opens the log screen directly. Any
 * other view is parsed into a ClientState, kept as the current snapshot, and then pushed into the
 * open screen or into a new zone list.
 */
package com.telrozo.protect.client;

import com.telrozo.protect.client.screen.ZoneListScreen;
import com.telrozo.protect.client.screen.ZoneLogsScreen;
import com.telrozo.protect.network.OpenZonesS2C;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client: applies one snapshot and routes it to the right screen. */
public final class ClientPacketHandler {

    @Nullable private static ClientState current;

    private ClientPacketHandler() {}

    @Nullable
    public static ClientState current() { return current; }

    public static void handle(OpenZonesS2C msg) {
        Minecraft mc = Minecraft.getInstance();

        if ("logs".equals(msg.view())) {
            mc.setScreen(new ZoneLogsScreen(msg.payload()));
            return;
        }

        ClientState state = ClientState.parse(msg.payload());
        current = state;

        Screen open = mc.screen;
        // Refreshing an open TmpScreen in place keeps its page and category instead of resetting
        // to the list.
        if (open instanceof TmpScreen tmp) {
            tmp.refresh(state);
        } else {
            mc.setScreen(new ZoneListScreen(state));
        }
    }
}
