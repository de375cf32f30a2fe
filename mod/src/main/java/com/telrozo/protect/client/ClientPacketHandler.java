/*
 * Receives OpenZonesS2C messages on the client and keeps the last parsed ClientState in a static
 * field, read by other code through current(). A "logs" view opens an AuditLogScreen without
 * touching that state; any other view re-parses the payload, stores it, then refreshes an open
 * TmpScreen or opens a ControlCenterScreen.
 */
package com.telrozo.protect.client;

import com.telrozo.protect.client.screen.AuditLogScreen;
import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.network.OpenZonesS2C;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public final class ClientPacketHandler {
    @Nullable
    private static ClientState current;

    private ClientPacketHandler() {
    }

    @Nullable
    public static ClientState current() {
        return current;
    }

    public static void handle(OpenZonesS2C msg) {
        Minecraft mc = Minecraft.m_91087_();
        if ("logs".equals(msg.view())) {
            Screen open = mc.f_91080_;
            // Opening logs from a log screen reuses that screen's parent, so log screens do not
            // stack onto one another.
            Screen parent = open instanceof AuditLogScreen logs ? logs.parentScreen() : open;
            // Before any snapshot has arrived, an empty ClientState is passed instead of null.
            mc.m_91152_(new AuditLogScreen(current != null ? current : new ClientState(), parent, msg.payload()));
            return;
        }
        ClientState state = ClientState.parse(msg.payload());
        current = state;
        Screen open = mc.f_91080_;
        if (open instanceof TmpScreen tmp) {
            tmp.refresh(state);
        } else {
            ControlCenterScreen screen = new ControlCenterScreen(state);
            mc.m_91152_(screen);
            screen.refresh(state);
        }
    }
}
