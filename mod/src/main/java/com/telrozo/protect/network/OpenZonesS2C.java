package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: open the zone GUI. {@code view} names the view to open; the
 * {@code payload} carries the view's data.
 */
public record OpenZonesS2C(String view, CompoundTag payload) {

    public static final ResourceLocation ID = new ResourceLocation(Constants.MOD_ID, "open_zones");

    public void write(FriendlyByteBuf buf) {
        // read must consume the fields in this same order.
        buf.m_130070_(view);
        buf.m_130079_(payload);
    }

    public static OpenZonesS2C read(FriendlyByteBuf buf) {
        String view = buf.m_130277_();
        CompoundTag payload = buf.m_130261_();
        // A null tag from the wire becomes an empty compound, so handlers never see null.
        return new OpenZonesS2C(view, payload == null ? new CompoundTag() : payload);
    }
}
