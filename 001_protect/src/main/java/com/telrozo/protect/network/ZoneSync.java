/*
 * Turns the server's protection state into NBT for the client screens, which is carried by
 * OpenZonesS2C. buildSnapshot reads ZoneManager for the debug flag, blocked items, flag catalog,
 * per-dimension flag values and zones. sendSnapshot adds the player's pos1/pos2 selection from
 * PlayerSelection and sends the result as the "state" view. buildLogSnapshot reads AuditLog for
 * one zone's denials.
 */
package com.telrozo.protect.network;

import com.telrozo.protect.Constants;
import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.logging.AuditLog;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Builder for a whole-state snapshot: the flag catalog, per-dimension flag
 * values, plus the current zones.
 */
public final class ZoneSync {

    private ZoneSync() {}

    /** Serialize state for a player. */
    public static CompoundTag buildSnapshot(ZoneManager mgr) {
        CompoundTag root = new CompoundTag();
        root.putBoolean("debug", mgr.isDebugMode());

        ListTag blocked = new ListTag();
        // Blocked item ids go out as a plain list of strings.
        for (String id : mgr.blockedItems()) blocked.add(StringTag.valueOf(id));
        root.put("blocked", blocked);

        ListTag catalog = new ListTag();
        for (Flag f : Flags.all()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", f.id());
            // The type is stored as its enum ordinal, so the reader must use the same constant
            // order.
            t.putInt("type", f.type().ordinal());
            t.putString("cat", f.category());
            t.putBoolean("db", f.defaultBool());
            t.putInt("di", f.defaultInt());
            t.putInt("mn", f.min());
            t.putInt("mx", f.max());
            // An empty string stands for no required mod.
            t.putString("mod", f.requiredMod() == null ? "" : f.requiredMod());
            catalog.add(t);
        }
        root.put("catalog", catalog);

        ListTag dims = new ListTag();
        // Each configured dimension becomes one {dim, flags} entry, with every value encoded by
        // writeValue.
        for (String dim : mgr.configuredDimensions()) {
            CompoundTag d = new CompoundTag();
            d.putString("dim", dim);
            CompoundTag flags = new CompoundTag();
            for (var e : mgr.dimensionFlags(dim).entrySet()) {
                writeValue(flags, e.getKey(), e.getValue());
            }
            d.put("flags", flags);
            dims.add(d);
        }
        root.put("dims", dims);

        ListTag zones = new ListTag();
        for (Zone z : mgr.allZones()) {
            // The zone's own NBT is extended with its computed size figures: surface, volume,
            // chunks and height.
            CompoundTag zg = z.toNbt();
            zg.putLong("surface", z.surface());
            zg.putLong("volume", z.volume());
            zg.putLong("chunks", z.chunks());
            zg.putInt("height", z.height());
            zones.add(zg);
        }
        root.put("zones", zones);

        return root;
    }

    /** Serialize a zone's denial history for the log view. */
    public static CompoundTag buildLogSnapshot(String zoneName) {
        CompoundTag root = new CompoundTag();
        root.putString("zone", zoneName);
        ListTag list = new ListTag();
        // Gives at most MAX_LOG_ENTRIES entries, newest first. "time" holds the audit sequence
        // counter, not a wall-clock time.
        for (var e : AuditLog.recent(zoneName, Constants.MAX_LOG_ENTRIES)) {
            CompoundTag t = new CompoundTag();
            t.putLong("time", e.seq());
            t.putString("player", e.playerName());
            t.putString("action", e.action());
            t.putString("dim", e.dimension());
            t.putInt("x", e.x());
            t.putInt("y", e.y());
            t.putInt("z", e.z());
            list.add(t);
        }
        root.put("entries", list);
        return root;
    }

    /** Render the effective value of a flag for a zone as a compact string. */
    public static String describeEffective(ZoneManager mgr, Zone zone, Flag flag) {
        // Lists render like "[a, b]" and empty ones as "[]". Any other value goes through
        // String.valueOf, so null prints "null".
        Object v = FlagResolver.effectiveValue(mgr, zone, zone.dimension(), flag);
        if (v instanceof List<?> l) return l.isEmpty() ? "[]" : l.toString();
        return String.valueOf(v);
    }

    /**
     * Each value becomes {t, v}, where t is "b" for boolean, "i" for int or "l" for list. List
     * items are stringified, so List.of(3, "x") becomes ["3", "x"]. Any other type returns early
     * and the key is left out.
     */
    private static void writeValue(CompoundTag parent, String key, Object value) {
        CompoundTag v = new CompoundTag();
        if (value instanceof Boolean b) {
            v.putString("t", "b"); v.putBoolean("v", b);
        } else if (value instanceof Integer i) {
            v.putString("t", "i"); v.putInt("v", i);
        } else if (value instanceof List<?> l) {
            v.putString("t", "l");
            ListTag lt = new ListTag();
            for (Object o : l) lt.add(StringTag.valueOf(String.valueOf(o)));
            v.put("v", lt);
        } else {
            return;
        }
        parent.put(key, v);
    }

    /** Send the current snapshot to a player. */
    public static void sendSnapshot(ServerPlayer player) {
        ZoneManager mgr = ZoneManager.get(player.server);
        CompoundTag root = buildSnapshot(mgr);

        // Attach the player's current pos1/pos2 selection so the UI can render them.
        BlockPos p1 = PlayerSelection.getPos1(player.getUUID());
        BlockPos p2 = PlayerSelection.getPos2(player.getUUID());
        // The hasP1/hasP2 keys and coordinates are written only when a corner is set, so their
        // absence means no selection.
        if (p1 != null) {
            root.putBoolean("hasP1", true);
            root.putInt("p1x", p1.getX()); root.putInt("p1y", p1.getY()); root.putInt("p1z", p1.getZ());
        }
        if (p2 != null) {
            root.putBoolean("hasP2", true);
            root.putInt("p2x", p2.getX()); root.putInt("p2y", p2.getY()); root.putInt("p2z", p2.getZ());
        }
        PacketDistributor.sendToPlayer(player,
                new OpenZonesS2C("state", root));
    }
}
