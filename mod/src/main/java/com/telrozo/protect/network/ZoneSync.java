package com.telrozo.protect.network;

import com.telrozo.protect.Constants;
import com.telrozo.protect.Msg;
import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.logging.AuditLog;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Serialises the server's zone state into {@link OpenZonesS2C} snapshots for the editor and viewer.
 */
public final class ZoneSync {

    /** Custom-payload size limit (1 MiB). */
    private static final int MAX_PAYLOAD_BYTES = 1_048_576;

    private ZoneSync() {
    }

    /** The whole server state as one compound, ready to ride inside an {@link OpenZonesS2C}. */
    public static CompoundTag buildSnapshot(ZoneManager mgr) {
        CompoundTag root = new CompoundTag();
        root.m_128379_("debug", mgr.isDebugMode());

        ListTag blocked = new ListTag();
        for (String id : mgr.blockedItems()) blocked.add(StringTag.m_129297_(id));
        root.m_128365_("blocked", blocked);

        ListTag catalog = new ListTag();
        for (Flag flag : Flags.all()) {
            CompoundTag f = new CompoundTag();
            f.m_128359_("id", flag.id());
            // The type is sent as an ordinal, so reordering that enum changes what clients decode.
            f.m_128405_("type", flag.type().ordinal());
            f.m_128359_("cat", flag.category());
            f.m_128379_("db", flag.defaultBool());
            f.m_128405_("di", flag.defaultInt());
            f.m_128405_("mn", flag.min());
            f.m_128405_("mx", flag.max());
            // NBT strings cannot be null, so an empty string means no required mod.
            f.m_128359_("mod", flag.requiredMod() == null ? "" : flag.requiredMod());
            // present reflects the server's mod list, not the client's.
            f.m_128379_("present", flag.requiredMod() == null || ModList.get().isLoaded(flag.requiredMod()));
            catalog.add(f);
        }
        root.m_128365_("catalog", catalog);

        ListTag dims = new ListTag();
        for (String dim : mgr.configuredDimensions()) {
            CompoundTag d = new CompoundTag();
            d.m_128359_("dim", dim);
            CompoundTag flags = new CompoundTag();
            for (Map.Entry<String, Object> e : mgr.dimensionFlags(dim).entrySet()) {
                writeValue(flags, e.getKey(), e.getValue());
            }
            d.m_128365_("flags", flags);
            dims.add(d);
        }
        root.m_128365_("dims", dims);

        ListTag zones = new ListTag();
        for (Zone zone : mgr.allZones()) {
            // The derived sizes are added on top of the zone's own NBT and recomputed for every
            // snapshot.
            CompoundTag z = zone.toNbt();
            z.m_128356_("surface", zone.surface());
            z.m_128356_("volume", zone.volume());
            z.m_128356_("chunks", zone.chunks());
            z.m_128405_("height", zone.height());
            zones.add(z);
        }
        root.m_128365_("zones", zones);
        return root;
    }

    /** A compound carrying the most recent audit entries for one zone, for the editor's log tab. */
    public static CompoundTag buildLogSnapshot(String zoneName) {
        CompoundTag root = new CompoundTag();
        root.m_128359_("zone", zoneName);
        ListTag list = new ListTag();
        // The limit equals the per-zone cap in AuditLog, so this returns the zone's whole history.
        for (AuditLog.Entry e : AuditLog.recent(zoneName, Constants.MAX_LOG_ENTRIES)) {
            CompoundTag t = new CompoundTag();
            // time holds the sequence number, not a clock. Wall time goes under at.
            t.m_128356_("time", e.seq());
            t.m_128356_("at", e.at());
            t.m_128359_("player", e.playerName());
            t.m_128359_("action", e.action());
            t.m_128359_("dim", e.dimension());
            t.m_128405_("x", e.x());
            t.m_128405_("y", e.y());
            t.m_128405_("z", e.z());
            list.add(t);
        }
        root.m_128365_("entries", list);
        return root;
    }

    /**
     * The value a flag resolves to for a zone, walking the parent chain and then the dimension
     * defaults, rendered for display. Lists come back as a readable {@code [...]} rather than NBT.
     */
    public static String describeEffective(ZoneManager mgr, Zone zone, Flag flag) {
        Object v = FlagResolver.effectiveValue(mgr, zone, zone.dimension(), flag);
        if (v instanceof List<?> list) {
            // Lists use List.toString. For example, a list of a and b shows as [a, b].
            return list.isEmpty() ? "[]" : list.toString();
        }
        // String.valueOf prints a null value as "null" rather than throwing.
        return String.valueOf(v);
    }

    private static void writeValue(CompoundTag parent, String key, Object value) {
        CompoundTag v = new CompoundTag();
        if (value instanceof Boolean b) {
            v.m_128359_("t", "b");
            v.m_128379_("v", b);
        } else if (value instanceof Integer i) {
            v.m_128359_("t", "i");
            v.m_128405_("v", i);
        } else if (value instanceof List<?> list) {
            v.m_128359_("t", "l");
            ListTag entries = new ListTag();
            // Elements are sent as strings whatever their type, so the client gets text, not the
            // original values.
            for (Object o : list) entries.add(StringTag.m_129297_(String.valueOf(o)));
            v.m_128365_("v", entries);
        } else {
            // Any other type is left out entirely, so the client sees no key for that flag.
            return;
        }
        parent.m_128365_(key, v);
    }

    public static void sendSnapshot(ServerPlayer player) {
        sendSnapshot(player, List.of());
    }

    /** A snapshot addressed at one editor instance, optionally telling it how its own request went. */
    public static void sendSnapshot(ServerPlayer player, List<Feedback> feedback) {
        // All the building is skipped for a client without the channel.
        if (!canReceive(player)) {
            return;
        }
        ZoneManager mgr = ZoneManager.get(player.f_8924_);
        CompoundTag root = buildSnapshot(mgr);
        BlockPos p1 = PlayerSelection.getPos1(player.m_20148_());
        BlockPos p2 = PlayerSelection.getPos2(player.m_20148_());
        // Each corner is written only when set. The client must check hasP1 or hasP2 before
        // reading its coordinates.
        if (p1 != null) {
            root.m_128379_("hasP1", true);
            root.m_128405_("p1x", p1.m_123341_());
            root.m_128405_("p1y", p1.m_123342_());
            root.m_128405_("p1z", p1.m_123343_());
        }
        if (p2 != null) {
            root.m_128379_("hasP2", true);
            root.m_128405_("p2x", p2.m_123341_());
            root.m_128405_("p2y", p2.m_123342_());
            root.m_128405_("p2z", p2.m_123343_());
        }
        ListTag levels = new ListTag();
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            levels.add(StringTag.m_129297_(level.m_46472_().m_135782_().toString()));
        }
        root.m_128365_("levels", levels);
        // The feedback key is absent, not an empty list, when there is nothing to report.
        if (!feedback.isEmpty()) {
            ListTag fb = new ListTag();
            for (Feedback f : feedback) {
                CompoundTag t = new CompoundTag();
                // Each message is stored as serialized component JSON, so its styling survives the
                // trip.
                t.m_128359_("json", Component.Serializer.m_130703_(f.message()));
                t.m_128379_("ok", f.ok());
                fb.add(t);
            }
            root.m_128365_("feedback", fb);
        }
        send(player, new OpenZonesS2C("state", root));
    }

    /** A message for the editor, with whether the player's request succeeded. */
    public record Feedback(Component message, boolean ok) {
    }

    /**
     * Send a message to one player's client, unless it would not survive the trip.
     *
     * <p>Returns whether it was sent. Minecraft 1.20.1 limits a custom payload to 1&nbsp;MiB, so we
     * check the encoded size and tell the player instead of sending an oversized message.
     */
    public static boolean send(ServerPlayer player, OpenZonesS2C msg) {
        if (!canReceive(player)) {
            return false;
        }
        // The whole message is encoded once here to measure it, then encoded again when sent.
        int size = Network.encodedSize(msg::write);
        // For example, a body of 1,048,575 bytes plus the id byte is exactly the limit and is
        // still sent. One byte more is refused.
        if (size > MAX_PAYLOAD_BYTES) {
            Constants.LOG.warn(
                    "Not sending the '{}' view to {}: it encodes to {} bytes, over the {} byte limit of a "
                            + "custom payload in Minecraft 1.20.1. Reduce the number of zones, members or "
                            + "list-flag entries.",
                    msg.view(), player.m_36316_().getName(), size, MAX_PAYLOAD_BYTES);
            // The log gets the sizes, and the player gets a short notice in chat.
            player.m_5661_(Msg.info(
                    Component.m_237115_("tmpprotect.gui.snapshot_too_large")), false);
            return false;
        }
        Network.sendTo(player, msg);
        return true;
    }

    /** Whether this player's connection can accept one of our custom payloads at all. */
    private static boolean canReceive(ServerPlayer player) {
        // Both send paths check this first.
        return Network.isPresent(player);
    }
}
