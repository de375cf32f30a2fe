package com.telrozo.protect.network;

import com.telrozo.protect.Constants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: a snapshot of the zones near the player.
 * {@code pos1}/{@code pos2} are the player's creation corners and
 * {@code EMPTY} cancels all of it.
 */
public record ZoneOutlinesS2C(String dimension,
                               List<Entry> zones,
                               @Nullable BlockPos pos1,
                               @Nullable BlockPos pos2) {

    public static final ResourceLocation ID = new ResourceLocation(Constants.MOD_ID, "outlines");

    /** Wire cap on the zone count. */
    public static final int MAX_ZONES = 256;

    /** Longest zone name accepted when reading. */
    private static final int MAX_NAME_CHARS = 256;

    /** Empty snapshot: "render nothing". */
    public static final ZoneOutlinesS2C EMPTY = new ZoneOutlinesS2C("", List.of(), null, null);

    public ZoneOutlinesS2C {
        dimension = dimension == null ? "" : dimension;
        // A null zones list throws here. The copy cannot change afterwards, so the fingerprint
        // stays valid for the record's lifetime.
        zones = List.copyOf(zones);
    }

    public boolean isEmpty() {
        // Only the dimension decides emptiness. A snapshot with a dimension and no zones is not
        // empty and still gets drawn.
        return dimension.isEmpty();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(dimension);

        buf.m_236828_(zones, ZoneOutlinesS2C::writeEntry);

        // Corners are optional on the wire, and read must take them in this same order.
        buf.m_236821_(pos1, (b, p) -> b.m_130064_(p));
        buf.m_236821_(pos2, (b, p) -> b.m_130064_(p));
    }

    public static ZoneOutlinesS2C read(FriendlyByteBuf buf) {
        String dimension = buf.m_130277_();

        // Cap the advertised count before allocating.
        List<Entry> zones = buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, MAX_ZONES),
                ZoneOutlinesS2C::readEntry);

        // Same order as write: pos1, then pos2.
        BlockPos pos1 = buf.m_236868_(FriendlyByteBuf::m_130135_);
        BlockPos pos2 = buf.m_236868_(FriendlyByteBuf::m_130135_);

        return new ZoneOutlinesS2C(dimension, zones, pos1, pos2);
    }

    private static void writeEntry(FriendlyByteBuf buf, Entry e) {
        buf.m_130070_(e.name());
        buf.writeInt(e.minX());
        buf.writeInt(e.minY());
        buf.writeInt(e.minZ());
        buf.writeInt(e.maxX());
        buf.writeInt(e.maxY());
        buf.writeInt(e.maxZ());
        buf.writeBoolean(e.enabled());
        buf.writeInt(e.priority());
    }

    private static Entry readEntry(FriendlyByteBuf buf) {
        // Field order must match writeEntry exactly. Nothing marks entry boundaries, so one
        // mismatch corrupts every entry after it.
        String name = buf.m_130136_(MAX_NAME_CHARS);
        int minX = buf.readInt();
        int minY = buf.readInt();
        int minZ = buf.readInt();
        int maxX = buf.readInt();
        int maxY = buf.readInt();
        int maxZ = buf.readInt();
        boolean enabled = buf.readBoolean();
        int priority = buf.readInt();
        return new Entry(name, minX, minY, minZ, maxX, maxY, maxZ, enabled, priority);
    }

    /**
     * Stable digest of the payload; the scan resends only when it changes. Must
     * move whenever a coordinate does, or the overlay would stop tracking edits.
     */
    public long fingerprint() {
        // The seed is fixed and String.hashCode is specified, so equal snapshots give equal
        // digests, even across restarts.
        long h = 7640891576956012809L;
        h = mix(h, dimension.hashCode());
        h = mix(h, zones.size());
        for (Entry e : zones) {
            h = mix(h, e.name().hashCode());
            // Two ints are packed per long: the first shifted up 32, the second masked so its sign
            // does not fill the high half. For example, minY = -1 contributes 0x00000000FFFFFFFF,
            // not all ones.
            h = mix(h, ((long) e.minX() << 32) ^ (e.minY() & 0xFFFFFFFFL));
            h = mix(h, ((long) e.minZ() << 32) ^ (e.maxX() & 0xFFFFFFFFL));
            h = mix(h, ((long) e.maxY() << 32) ^ (e.maxZ() & 0xFFFFFFFFL));
            // Priority is shifted up one bit to make room for enabled, so toggling enabled alone
            // changes the digest.
            h = mix(h, ((long) e.priority() << 1) | (e.enabled() ? 1 : 0));
        }
        // Each absent corner mixes in its own fixed constant. Which corner is set therefore
        // changes the digest, not only whether one is.
        h = mix(h, pos1 == null ? 25214903917L : pos1.m_121878_() * 31 + 1);
        h = mix(h, pos2 == null ? 2685821657736338717L : pos2.m_121878_() * 37 + 3);
        return h;
    }

    private static long mix(long h, long v) {
        // Multiply, rotate, then multiply-add. Each step spreads a single changed input bit across
        // the whole word.
        h ^= v * -7046029254386353131L;
        h = Long.rotateLeft(h, 29);
        return h * 0xBF58476D1CE4E5B9L + 0x94D049BB133111EBL;
    }

    /** One zone's box plus the few fields the overlay actually draws. */
    public record Entry(String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                        boolean enabled, int priority) {}
}
