/*
 * Holds a decoded copy of the server snapshot for the client screens: wand selection, blocked
 * items, the flag catalog, per-dimension flag values, zones with members and flags, level names
 * and feedback messages. parse builds a fresh instance from the payload tag, and readFlags turns
 * each tagged flag entry into a Boolean, Integer or List<String>. zone and flag are linear lookups
 * by name and id; resolve uses zone to find where a flag's effective value comes from, checking
 * the zone and its parents, then the dimension values, then the catalog default.
 */
package com.telrozo.protect.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side mirror of the server's live state, decoded from the OpenZonesS2C snapshot.
 */
public final class ClientState {

    public boolean debug;

    // Current wand selection, as sent in the payload.
    public boolean hasPos1, hasPos2;
    public int p1x, p1y, p1z, p2x, p2y, p2z;

    /**
     * Sizes count both corner blocks, and the corners may be in either order: p1x=3 and p2x=7 give
     * |3-7|+1 = 5. The values only mean something when hasSelection() is true, since an unset
     * corner keeps its zero fields.
     */
    public int selectionX() {
        return Math.abs(p1x - p2x) + 1;
    }

    public int selectionY() {
        return Math.abs(p1y - p2y) + 1;
    }

    public int selectionZ() {
        return Math.abs(p1z - p2z) + 1;
    }

    public boolean hasSelection() {
        return hasPos1 && hasPos2;
    }

    /**
     * Codes stored in FlagInfo.type; resolve maps TYPE_BOOL to defBool, TYPE_INT to defInt, and
     * any other code, TYPE_LIST included, to an empty list.
     */
    public static final int TYPE_BOOL = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LIST = 2;

    public record FlagInfo(String id, int type, String category, boolean defBool, int defInt, int min, int max, String mod, boolean present) {
        /**
         * True for any non-null, non-empty mod string.
         */
        public boolean isMod() {
            return mod != null && !mod.isEmpty();
        }
    }

    public record Member(UUID id, String name, String role) {
    }

    public final List<String> blockedItems = new ArrayList<>();
    public final List<FlagInfo> catalog = new ArrayList<>();
    /**
     * Keyed by dimension name; each inner map goes from flag id to a value in the forms readFlags
     * produces, and both maps keep the payload's order.
     */
    public final Map<String, Map<String, Object>> dimensionFlags = new LinkedHashMap<>();
    public final List<ZoneInfo> zones = new ArrayList<>();
    public final List<String> levels = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();

    public record Feedback(Component message, boolean ok) {
    }

    public static final class ZoneInfo {
        public String name = "";
        public String dimension = "";
        public int minX, minY, minZ, maxX, maxY, maxZ;
        public boolean enabled = true;
        public int priority;
        @Nullable
        public String parent;
        public int memberCount;
        public long surface, volume, chunks;
        public int height;
        public final List<Member> members = new ArrayList<>();
        public final Map<String, Object> flags = new LinkedHashMap<>();

        public int flagCount() {
            return flags.size();
        }

        /**
         * Bounds are inclusive on both ends, so minX=0 and maxX=15 give 16.
         */
        public int sizeX() {
            return maxX - minX + 1;
        }

        public int sizeY() {
            return maxY - minY + 1;
        }

        public int sizeZ() {
            return maxZ - minZ + 1;
        }

        /**
         * Each block spans from its coordinate up to the next, so the test uses max+1 as an
         * exclusive upper bound: with maxX=15, x=15.9 is inside and x=16.0 is not.
         */
        public boolean contains(double x, double y, double z) {
            return x >= minX && x < maxX + 1 && y >= minY && y < maxY + 1 && z >= minZ && z < maxZ + 1;
        }
    }

    public static ClientState parse(CompoundTag root) {
        ClientState s = new ClientState();
        s.debug = root.m_128471_("debug");
        s.hasPos1 = root.m_128471_("hasP1");
        if (s.hasPos1) {
            s.p1x = root.m_128451_("p1x");
            s.p1y = root.m_128451_("p1y");
            s.p1z = root.m_128451_("p1z");
        }
        s.hasPos2 = root.m_128471_("hasP2");
        if (s.hasPos2) {
            s.p2x = root.m_128451_("p2x");
            s.p2y = root.m_128451_("p2y");
            s.p2z = root.m_128451_("p2z");
        }

        ListTag blocked = root.m_128437_("blocked", 8);
        for (int i = 0; i < blocked.size(); i++) s.blockedItems.add(blocked.m_128778_(i));

        ListTag catalog = root.m_128437_("catalog", 10);
        for (int i = 0; i < catalog.size(); i++) {
            CompoundTag f = catalog.m_128728_(i);
            // When the key is absent the flag counts as present; otherwise the stored value is
            // used.
            boolean present = !f.m_128441_("present") || f.m_128471_("present");
            s.catalog.add(new FlagInfo(f.m_128461_("id"), f.m_128451_("type"), f.m_128461_("cat"),
                f.m_128471_("db"), f.m_128451_("di"), f.m_128451_("mn"), f.m_128451_("mx"), f.m_128461_("mod"), present));
        }

        ListTag dims = root.m_128437_("dims", 10);
        for (int i = 0; i < dims.size(); i++) {
            CompoundTag d = dims.m_128728_(i);
            s.dimensionFlags.put(d.m_128461_("dim"), readFlags(d.m_128469_("flags")));
        }

        ListTag levels = root.m_128437_("levels", 8);
        for (int i = 0; i < levels.size(); i++) s.levels.add(levels.m_128778_(i));
        // Dimensions that have flag values but are not in the levels list are appended after the
        // listed ones, each added only once.
        for (String dim : s.dimensionFlags.keySet()) if (!s.levels.contains(dim)) s.levels.add(dim);

        ListTag zones = root.m_128437_("zones", 10);
        for (int i = 0; i < zones.size(); i++) {
            CompoundTag z = zones.m_128728_(i);
            ZoneInfo info = new ZoneInfo();
            info.name = z.m_128461_("name");
            info.dimension = z.m_128461_("dimension");
            info.minX = z.m_128451_("minX");
            info.minY = z.m_128451_("minY");
            info.minZ = z.m_128451_("minZ");
            info.maxX = z.m_128451_("maxX");
            info.maxY = z.m_128451_("maxY");
            info.maxZ = z.m_128451_("maxZ");
            // enabled is true when the key is absent, matching the field's own default.
            info.enabled = !z.m_128441_("enabled") || z.m_128471_("enabled");
            info.priority = z.m_128451_("priority");
            if (z.m_128441_("parent")) info.parent = z.m_128461_("parent");
            info.surface = z.m_128454_("surface");
            info.volume = z.m_128454_("volume");
            info.chunks = z.m_128454_("chunks");
            info.height = z.m_128451_("height");
            ListTag members = z.m_128437_("members", 10);
            // This is the raw entry count, so it can be larger than members.size() when entries
            // without a UUID are skipped below.
            info.memberCount = members.size();
            for (int m = 0; m < members.size(); m++) {
                CompoundTag mt = members.m_128728_(m);
                // Members without a UUID are skipped.
                if (mt.m_128403_("id")) {
                    UUID id = mt.m_128342_("id");
                    // Without a playerName, the display name is the first 8 characters of the UUID
                    // string.
                    String name = mt.m_128441_("playerName") ? mt.m_128461_("playerName") : id.toString().substring(0, 8);
                    info.members.add(new Member(id, name, mt.m_128461_("role")));
                }
            }
            info.flags.putAll(readFlags(z.m_128469_("flags")));
            s.zones.add(info);
        }

        ListTag fb = root.m_128437_("feedback", 10);
        for (int i = 0; i < fb.size(); i++) {
            CompoundTag t = fb.m_128728_(i);
            Component msg = Component.Serializer.m_130701_(t.m_128461_("json"));
            // Entries for which the serializer returns null are dropped, so feedback can be
            // shorter than the list sent.
            if (msg != null) s.feedback.add(new Feedback(msg, t.m_128471_("ok")));
        }
        return s;
    }

    private static Map<String, Object> readFlags(CompoundTag flags) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : flags.m_128431_()) {
            CompoundTag v = flags.m_128469_(id);
            // Each entry is a compound with a type tag t of "b", "i" or "l" and a value v; any
            // other type is skipped, which leaves that id out of the map so resolve falls through
            // to the next source.
            switch (v.m_128461_("t")) {
                case "b" -> out.put(id, v.m_128471_("v"));
                case "i" -> out.put(id, v.m_128451_("v"));
                case "l" -> {
                    List<String> list = new ArrayList<>();
                    ListTag entries = v.m_128437_("v", 8);
                    for (int i = 0; i < entries.size(); i++) list.add(entries.m_128778_(i));
                    out.put(id, list);
                }
                default -> {
                }
            }
        }
        return out;
    }

    @Nullable
    public ZoneInfo zone(String name) {
        for (ZoneInfo z : zones) if (z.name.equals(name)) return z;
        return null;
    }

    @Nullable
    public FlagInfo flag(String id) {
        for (FlagInfo f : catalog) if (f.id().equals(id)) return f;
        return null;
    }

    public enum Source {OWN, PARENT, DIMENSION, DEFAULT}

    public record Resolved(Object value, Source source, @Nullable String from) {
    }

    /** Where a flag's value comes from: the zone, a parent zone, the dimension, or the default. */
    public Resolved resolve(@Nullable ZoneInfo zone, String dimension, FlagInfo flag) {
        // guard++ < 32 lets at most 32 zones be checked; after that the walk ends as if no zone
        // had the flag, and the dimension and default are tried. A parent name with no matching
        // zone ends the walk through zone() returning null.
        int guard = 0;
        boolean own = true;
        // Walk up the parent chain; the guard stops parent cycles.
        for (ZoneInfo z = zone; z != null && guard++ < 32; z = z.parent != null ? zone(z.parent) : null) {
            Object v = z.flags.get(flag.id());
            // Only the starting zone's value is OWN with a null from. A hit further up is PARENT
            // and names that ancestor: a child without the flag whose parent "spawn" has it gives
            // (value, PARENT, "spawn").
            if (v != null) return new Resolved(v, own ? Source.OWN : Source.PARENT, own ? null : z.name);
            own = false;
        }
        Map<String, Object> dim = dimensionFlags.get(dimension);
        if (dim != null && dim.containsKey(flag.id())) {
            // containsKey is checked so that a stored value is used even if it is null. With no
            // zone the dimension value is reported as OWN, and with a zone as DIMENSION; both name
            // the dimension in from.
            return new Resolved(dim.get(flag.id()), zone == null ? Source.OWN : Source.DIMENSION, dimension);
        }
        // Reached only when neither the zone chain nor the dimension has the flag; the value comes
        // from the catalog entry's defaults.
        Object def = switch (flag.type()) {
            case TYPE_BOOL -> flag.defBool();
            case TYPE_INT -> flag.defInt();
            default -> List.of();
        };
        return new Resolved(def, Source.DEFAULT, null);
    }
}
