/*
 * Client-only setup called from the mod constructor: it clears ClientOutlines on logout and
 * registers the zone world renderer and the wand HUD.
 */
package com.telrozo.protect.client;

import com.telrozo.protect.client.render.ClientOutlines;
import com.telrozo.protect.client.render.WandHud;
import com.telrozo.protect.client.render.ZoneWorldRenderer;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

public final class TmpProtectClient {
    private TmpProtectClient() {
    }

    public static void init() {
        // Drop client outlines on logout so nothing lingers in the next world.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientOutlines.clear());
        ZoneWorldRenderer.register();
        WandHud.register();
    }
}
