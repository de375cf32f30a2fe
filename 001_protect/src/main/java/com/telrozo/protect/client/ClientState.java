/*
 * Mirrors the server's GUI snapshot on the client. parse() builds a new instance from one NBT
 * compound, filling in the wand selection, blocked items, flag catalog, per-dimension overrides
 * and zone rows. The screens then read its public fields, and each snapshot yields a fresh object.
 */
package com.telrozo.protect.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Client-side mirror of the server's GUI snapshot. Everything the screens render is read
 * from this object.
 */
public final class ClientState {

    /**
     * Codes carried in FlagInfo.type; the flag screen switches on them, and any other code gets
     * only a reset button there.
     */
    public static final int TYPE_BOOL = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LIST = 2;

    /** One registered flag in the catalog (for building the panel). */
    public record FlagInfo(String id, int type, String category,
                           boolean defBool, int defInt, int min, int max, String mod) {
        /**
         * Null and empty mod strings both count as not coming from a mod; parse() reads a missing
         * "mod" key as an empty string.
         */
        public boolean isMod() { return mod != null && !mod.isEmpty(); }
    }

    /** One zone row. Flag overrides kept as a generic map for the editor. */
    public static final class ZoneInfo {
        public String name = "";
        public String dimension = "";
        public int minX, minY, minZ, maxX, maxY, maxZ;
        public boolean enabled = true;
        public int priority;
        /**
         * Stays null unless the snapshot has a "parent" key.
         */
        @Nullable public String parent;
        public int memberCount;
        public long surface, volume, chunks;
        public int height;

        /** Overrides set directly on this zone. Value is Boolean | Integer | List<String>. */
        public final Map<String, Object> flags = new LinkedHashMap<>();

        public int flagCount() { return flags.size(); }
    }

    public boolean debug;
    public boolean hasPos1, hasPos2;
    public int p1x, p1y, p1z, p2x, p2y, p2z;
    public final List<String> blockedItems = new ArrayList<>();
    public final List<FlagInfo> catalog = new ArrayList<>();
    public final Map<String, Map<String, Object>> dimensionFlags = new LinkedHashMap<>();
    public final List<ZoneInfo> zones = new ArrayList<>();

    /**
     * Both corners must be set; ZoneListScreen refuses to create a zone otherwise.
     */
    public boolean hasSelection() { return hasPos1 && hasPos2; }

    /** Rebuilds the full client state from a server snapshot. */
    public static ClientState parse(CompoundTag root) {
        ClientState s = new ClientState();
        // CompoundTag getters return false, 0 or empty for missing keys, so an incomplete snapshot
        // still parses with defaults.
        s.debug = root.getBoolean("debug");
        s.hasPos1 = root.getBoolean("hasP1");
        // Corner coordinates are read only when the matching flag is set and otherwise stay 0.
        if (s.hasPos1) {
            s.p1x = root.getInt("p1x"); s.p1y = root.getInt("p1y"); s.p1z = root.getInt("p1z");
        }
        s.hasPos2 = root.getBoolean("hasP2");
        if (s.hasPos2) {
            s.p2x = root.getInt("p2x"); s.p2y = root.getInt("p2y"); s.p2z = root.getInt("p2z");
        }

        // getList returns an empty list when the key is missing or holds another element type, so
        // the loop then adds nothing.
        ListTag blocked = root.getList("blocked", Tag.TAG_STRING);
        for (int i = 0; i < blocked.size(); i++) s.blockedItems.add(blocked.getString(i));

        ListTag catalog = root.getList("catalog", Tag.TAG_COMPOUND);
        for (int i = 0; i < catalog.size(); i++) {
            CompoundTag f = catalog.getCompound(i);
            s.catalog.add(new FlagInfo(f.getString("id"), f.getInt("type"), f.getString("cat"),
                    f.getBoolean("db"), f.getInt("di"), f.getInt("mn"), f.getInt("mx"),
                    f.getString("mod")));
        }

        ListTag dims = root.getList("dims", Tag.TAG_COMPOUND);
        for (int i = 0; i < dims.size(); i++) {
            CompoundTag d = dims.getCompound(i);
            // A repeated dimension id overwrites the earlier entry.
            s.dimensionFlags.put(d.getString("dim"), readFlags(d.getCompound("flags")));
        }

        ListTag zones = root.getList("zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < zones.size(); i++) {
            CompoundTag z = zones.getCompound(i);
            ZoneInfo info = new ZoneInfo();
            info.name = z.getString("name");
            info.dimension = z.getString("dimension");
            info.minX = z.getInt("minX"); info.minY = z.getInt("minY"); info.minZ = z.getInt("minZ");
            info.maxX = z.getInt("maxX"); info.maxY = z.getInt("maxY"); info.maxZ = z.getInt("maxZ");
            // A missing "enabled" key means enabled; only an explicit false disables the zone.
            info.enabled = !z.contains("enabled") || z.getBoolean("enabled");
            info.priority = z.getInt("priority");
            if (z.contains("parent")) info.parent = z.getString("parent");
            info.surface = z.getLong("surface");
            info.volume = z.getLong("volume");
            info.chunks = z.getLong("chunks");
            info.height = z.getInt("height");
            // Only the count of member entries is kept; their contents are not read.
            info.memberCount = z.getList("members", Tag.TAG_COMPOUND).size();
            info.flags.putAll(readFlags(z.getCompound("flags")));
            s.zones.add(info);
        }
        return s;
    }

    /**
     * Decodes override entries shaped as {t, v}: "b" gives a Boolean, "i" an Integer and "l" a
     * List of strings. For example, key "x" holding {t:"l", v:["a","b"]} becomes x=[a, b]. An
     * entry with any other or missing type tag is dropped.
     */
    private static Map<String, Object> readFlags(CompoundTag flags) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : flags.getAllKeys()) {
            CompoundTag v = flags.getCompound(id);
            switch (v.getString("t")) {
                case "b" -> out.put(id, v.getBoolean("v"));
                case "i" -> out.put(id, v.getInt("v"));
                case "l" -> {
                    List<String> list = new ArrayList<>();
                    ListTag entries = v.getList("v", Tag.TAG_STRING);
                    for (int i = 0; i < entries.size(); i++) list.add(entries.getString(i));
                    out.put(id, list);
                }
                default -> { }
            }
        }
        return out;
    }

    @Nullable
    public ZoneInfo zone(String name) {
        // Linear, case-sensitive scan that returns the first zone with exactly this name, or null
        // when none matches.
        for (ZoneInfo z : zones) if (z.name.equals(name)) return z;
        return null;
    }
}
