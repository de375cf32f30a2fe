package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: request the current zone snapshot. Empty {@code logZone}
 * requests the state snapshot; a non-empty {@code logZone} requests that
 * zone's denial history.
 */
public record RequestZonesC2S(String logZone) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestZonesC2S> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(Constants.MOD_ID, "request_zones"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestZonesC2S> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, RequestZonesC2S::logZone,
                    RequestZonesC2S::new);

    /** Convenience: request the state snapshot. */
    public RequestZonesC2S() { this(""); }

    /**
     * Null becomes empty, so a null logZone asks for the state snapshot instead of failing later.
     */
    public RequestZonesC2S {
        if (logZone == null) logZone = "";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server-side handler — invoked once a payload from the client lands. */
    public static void handle(RequestZonesC2S msg, IPayloadContext ctx) {
        // The permission check and snapshot building run on the server main thread.
        ctx.enqueueWork(() -> {
            // Ignore the payload unless the sender is a server player.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Requires permission level 2. A lower-level sender gets no reply at all, not an
            // error.
            if (!player.hasPermissions(2)) return;
            // Empty selects the state view. Any other string is passed on as a zone name for the
            // log view.
            if (msg.logZone().isEmpty()) {
                ZoneSync.sendSnapshot(player);
            } else {
                PacketDistributor.sendToPlayer(player,
                        new OpenZonesS2C("logs", ZoneSync.buildLogSnapshot(msg.logZone())));
            }
        });
    }
}
