package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client → server: request a zone GUI snapshot. A blank {@code logZone} sends
 *  the zone list; naming a zone sends that zone's action log.
 *  Requires operator permission. */
public record RequestZonesC2S(String logZone) {

    public RequestZonesC2S() {
        this("");
    }

    public RequestZonesC2S {
        // Null is treated as blank, which asks for the zone list.
        if (logZone == null) logZone = "";
    }

    public static final ResourceLocation ID = new ResourceLocation(Constants.MOD_ID, "request_zones");

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(logZone);
    }

    public static RequestZonesC2S read(FriendlyByteBuf buf) {
        return new RequestZonesC2S(buf.m_130277_());
    }

    public static void handle(RequestZonesC2S msg, ServerPlayer player) {
        // A refused request gets no reply at all, not even an error.
        if (player == null || !player.m_20310_(2)) {
            return;
        }
        if (msg.logZone().isEmpty()) {
            ZoneSync.sendSnapshot(player);
        } else {
            // A zone with no history still gets a reply, with an empty entries list.
            ZoneSync.send(player, new OpenZonesS2C("logs", ZoneSync.buildLogSnapshot(msg.logZone())));
        }
    }
}
