/*
 * Sets up the mod's one Forge network channel and registers its four packet types: ids 0 and 1 go
 * to the server and ids 2 and 3 go to the client. Server-bound packets pass through onServer,
 * which finds the sending player before the packet's handler runs. Client-bound packets reach
 * client-only handlers through DistExecutor. The remaining helpers check whether a player's
 * connection has the channel, measure a packet body's size, and send a message to one player.
 */
package com.telrozo.protect.network;

import com.telrozo.protect.Constants;
import com.telrozo.protect.client.ClientPacketHandler;
import com.telrozo.protect.client.render.ClientOutlines;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's {@link SimpleChannel}, plus the dispatch helpers every packet's
 * handler shares. Packets are the records in this package; their binary codecs
 * are the {@code encoder}/{@code decoder} functions they expose.
 */
public final class Network {

    /**
     * With acceptMissingOr on both sides, a peer without the channel may still connect, but a peer
     * that reports a different version string is refused.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(new ResourceLocation(Constants.MOD_ID, "main"),
                    () -> PROTOCOL,
                    NetworkRegistry.acceptMissingOr(PROTOCOL),
                    NetworkRegistry.acceptMissingOr(PROTOCOL));

    private Network() {}

    public static void register() {
        // Ids follow registration order, so client and server must register the same packets in
        // the same order, or each side will decode the other's packets as the wrong type.
        int id = 0;

        CHANNEL.messageBuilder(RequestZonesC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestZonesC2S::write)
                .decoder(RequestZonesC2S::read)
                .consumerMainThread((msg, ctx) -> onServer(ctx, player -> RequestZonesC2S.handle(msg, player)))
                .add();

        CHANNEL.messageBuilder(RunActionC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RunActionC2S::write)
                .decoder(RunActionC2S::read)
                .consumerMainThread((msg, ctx) -> onServer(ctx, player -> RunActionC2S.handle(msg, player)))
                .add();

        CHANNEL.messageBuilder(OpenZonesS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenZonesS2C::write)
                .decoder(OpenZonesS2C::read)
                .consumerMainThread((msg, ctx) -> {
                    // The nested supplier stops the client handler class from loading on a
                    // dedicated server. The packet is still marked handled either way.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientPacketHandler.handle(msg));
                    ctx.get().setPacketHandled(true);
                })
                .add();

        CHANNEL.messageBuilder(ZoneOutlinesS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ZoneOutlinesS2C::write)
                .decoder(ZoneOutlinesS2C::read)
                .consumerMainThread((msg, ctx) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientOutlines.accept(msg));
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    /** Resolve the sending player server-side, then hand off to {@code action}. */
    private static void onServer(Supplier<NetworkEvent.Context> ctx, Consumer<ServerPlayer> action) {
        ServerPlayer sender = ctx.get().getSender();
        // getSender is null when there is no sending server player. The action is then skipped,
        // but the packet is still marked handled so it is not treated as unconsumed.
        if (sender != null) {
            action.accept(sender);
        }
        ctx.get().setPacketHandled(true);
    }

    /** True while {@code player}'s connection carries our channel. */
    public static boolean isPresent(ServerPlayer player) {
        // If either link in this chain is null, the channel counts as absent and nothing is sent.
        if (player.f_8906_ == null) {
            return false;
        }
        Connection connection = player.f_8906_.f_9742_;
        return connection != null && CHANNEL.isRemotePresent(connection);
    }

    /** Encoded size of an arbitrary body, plus one byte for the packet id. */
    public static int encodedSize(Consumer<FriendlyByteBuf> writer) {
        // This is a temporary unpooled buffer. The finally block releases it even if the writer
        // throws.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            writer.accept(buf);
            // The one extra byte holds only for packet ids below 128, which fit in a single VarInt
            // byte. The ids here are 0 through 3.
            return buf.writerIndex() + 1; // + VarInt packet-id
        } finally {
            buf.release();
        }
    }

    public static void sendTo(ServerPlayer player, Object message) {
        // The PLAYER distributor sends to this one player's connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
