package com.telrozo.protect.network;

import com.telrozo.protect.Constants;
import com.telrozo.protect.client.ClientPacketHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: open a client screen with the serialized zone snapshot.
 *
 * @param view    "state" (full zone snapshot) or "logs" (denial history)
 * @param payload the snapshot NBT (see {@link ZoneSync})
 */
public record OpenZonesS2C(String view, CompoundTag payload) implements CustomPacketPayload {

    /**
     * Payload id "open_zones" in the mod namespace; both ends must use the same id.
     */
    public static final CustomPacketPayload.Type<OpenZonesS2C> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(Constants.MOD_ID, "open_zones"));

    /**
     * The wire layout is the view string followed by the compound tag. Changing this order changes
     * the format that both ends must agree on.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenZonesS2C> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, OpenZonesS2C::view,
                    ByteBufCodecs.TRUSTED_COMPOUND_TAG, OpenZonesS2C::payload,
                    OpenZonesS2C::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Client-side handler; delegates to {@link ClientPacketHandler}. */
    public static void handle(OpenZonesS2C msg, IPayloadContext ctx) {
        // Defers opening the screen to the client main thread rather than running it on the
        // network thread.
        ctx.enqueueWork(() -> ClientPacketHandler.handle(msg));
    }
}
