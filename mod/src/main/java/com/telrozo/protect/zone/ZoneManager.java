package com.telrozo.protect.zone;

import com.telrozo.protect.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Zone registry for one server. Backed by a {@link SavedData} stored in the
 * overworld's data storage, so zones persist across restarts.
 *
 * <p>NBT layout (under the root compound):
 * <pre>
 * {
 *   zones:      [ {zone}, ... ],
 *   dimensionFlags: { "minecraft:overworld": { flagId: { t: "b", v: true }, ... }, ... },
 *   blockedItems: [ "minecraft:elytra", ... ],
 *   debug: false
 * }
 * </pre>
 */
public final class ZoneManager extends SavedData {

    public static final String DATA_NAME = "tmpprotect_zones";

    /**
     * One-entry cache so repeated {@link #get(MinecraftServer)} calls skip the data storage
     * lookup. Keyed by {@link MinecraftServer} identity.
     */
    private record Cached(MinecraftServer server, ZoneManager manager) {}

    /**
     * Read without the lock in get(). It is volatile so that a Cached written inside resolve() is
     * seen whole by other threads.
     */
    @Nullable
    private static volatile Cached cached;

    private final Map<String, Zone> zones = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> dimensionFlags = new LinkedHashMap<>();
    private final Set<String> blockedItems = new LinkedHashSet<>();
    private boolean debugMode = false;

    /**
     * Returns the {@link ZoneManager} bound to the given server, using the cache when it
     * belongs to the same server instance.
     */
    public static ZoneManager get(MinecraftServer server) {
        // The field is copied once so the server check and the returned manager come from the same
        // entry.
        Cached c = cached;
        if (c != null && c.server == server) {
            return c.manager;
        }
        return resolve(server);
    }

    private static synchronized ZoneManager resolve(MinecraftServer server) {
        // Re-check inside the lock — another thread may have populated the cache while
        // we were waiting.
        Cached c = cached;
        if (c != null && c.server == server) {
            return c.manager;
        }
        ServerLevel overworld = server.m_129783_();
        // The data always lives in the overworld's storage, whichever level asked, so every
        // dimension shares one manager.
        ZoneManager manager = overworld.m_8895_()
                .m_164861_(ZoneManager::load, ZoneManager::new, DATA_NAME);
        // Only cache the manager when the server passes the m_130010_() check.
        if (server.m_130010_()) {
            cached = new Cached(server, manager);
        }
        return manager;
    }

    /**
     * Drop the cached manager if it belongs to {@code server}, so the next lookup
     * builds it again from the data storage.
     */
    public static synchronized void clearCache(MinecraftServer server) {
        Cached c = cached;
        // Only an entry for this server is dropped, so a late call for an old server leaves a
        // newer server's cache alone.
        if (c != null && c.server == server) {
            cached = null;
        }
    }

    public static ZoneManager get(Level level) {
        // A level whose m_7654_() is null gets an exception, never a manager.
        if (level.m_7654_() == null) {
            throw new IllegalStateException("ZoneManager is server-side only");
        }
        return get(level.m_7654_());
    }

    // ---- zone CRUD ----

    /** Normalize a zone name (lowercase, keeps a-z, 0-9, dash and underscore; spaces become underscores). */
    public static String normalizeName(String raw) {
        // For example, "  My Plaza! " becomes "my_plaza": it is trimmed, lowercased, the space
        // becomes an underscore and '!' is dropped. Tabs, punctuation and non-ASCII letters are
        // all dropped.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                out.append(c);
            } else if (c == ' ') {
                out.append('_');
            }
        }
        return out.toString();
    }

    public static boolean isValidName(String name) {
        // A name is valid only if it is already in normalized form: "market" passes, while
        // "Market" and "my plaza" fail. Null, empty and over-long names fail first.
        if (name == null || name.isEmpty() || name.length() > Constants.MAX_ZONE_NAME_LENGTH) return false;
        return name.equals(normalizeName(name)) && !name.isBlank();
    }

    @Nullable
    public Zone getZone(String name) { return zones.get(name); }

    public boolean addZone(Zone zone) {
        // A duplicate name is refused without replacing the stored zone or marking dirty. The name
        // is not checked against isValidName here.
        if (zones.containsKey(zone.name())) return false;
        zones.put(zone.name(), zone);
        m_77762_();
        return true;
    }

    public boolean removeZone(String name) {
        // Children of the removed zone become parentless; they are not removed.
        Zone removed = zones.remove(name);
        if (removed == null) return false;
        // Clean up parent references.
        for (Zone z : zones.values()) {
            if (name.equals(z.parent())) z.setParent(null);
        }
        m_77762_();
        return true;
    }

    public Collection<Zone> allZones() {
        // This is the live view of the map, in insertion order, not a copy.
        return zones.values();
    }

    public List<Zone> zonesInDimension(String dimension) {
        List<Zone> out = new ArrayList<>();
        for (Zone z : zones.values()) {
            if (z.dimension().equals(dimension)) out.add(z);
        }
        return out;
    }

    public int zoneCount() {
        return zones.size();
    }

    public void markDirty() {
        m_77762_();
    }

    /**
     * Returns {@code true} when choosing {@code candidateParent} as parent of
     * {@code zoneName} would create a cycle. Follows the parent chain from
     * {@code candidateParent} and bails out if it ever reaches {@code zoneName}.
     * Traversal is capped at 1024 steps.
     */
    public boolean wouldCreateCycle(String zoneName, String candidateParent) {
        // The cap ends the walk even when stored parents already loop among other zones. After
        // 1024 links the answer is false.
        int guard = 0;
        String cursor = candidateParent;
        while (cursor != null && guard++ < 1024) {
            if (cursor.equals(zoneName)) return true;
            // A parent name with no stored zone ends the chain.
            Zone z = zones.get(cursor);
            cursor = z == null ? null : z.parent();
        }
        return false;
    }

    /** Every enabled zone in the dimension that contains the integer block position. */
    public List<Zone> zonesAt(String dimension, int x, int y, int z) {
        List<Zone> out = new ArrayList<>();
        for (Zone zone : zones.values()) {
            if (zone.isEnabled() && zone.dimension().equals(dimension) && zone.contains(x, y, z)) {
                out.add(zone);
            }
        }
        return out;
    }

    /**
     * Pick the most specific enabled zone containing the position, if any.
     * Tie-breakers: higher explicit {@code priority} wins, then smaller volume.
     */
    @Nullable
    public Zone primaryZoneAt(String dimension, int x, int y, int z) {
        // Example: A (priority 0, volume 1000) and B (priority 0, volume 27) both contain the
        // point, so B wins. A priority-1 zone beats both whatever its size. On a full tie the zone
        // added first is kept.
        Zone best = null;
        for (Zone zone : zones.values()) {
            if (!zone.isEnabled() || !zone.dimension().equals(dimension) || !zone.contains(x, y, z)) continue;
            if (best == null) { best = zone; continue; }
            if (zone.priority() > best.priority()) { best = zone; continue; }
            if (zone.priority() == best.priority() && zone.volume() < best.volume()) best = zone;
        }
        return best;
    }

    // ---- per-dimension flag defaults ----

    @Nullable
    public Object getDimensionFlag(String dimension, String flagId) {
        Map<String, Object> map = dimensionFlags.get(dimension);
        return map == null ? null : map.get(flagId);
    }

    public Map<String, Object> dimensionFlags(String dimension) {
        // Returns the stored map itself when the dimension is configured. Otherwise it returns an
        // immutable empty map, so callers must not write through the result.
        return dimensionFlags.getOrDefault(dimension, Map.of());
    }

    public void setDimensionFlag(String dimension, String flagId, Object value) {
        // Any value is kept in memory, but only Boolean, Integer and List values survive saving.
        dimensionFlags.computeIfAbsent(dimension, k -> new LinkedHashMap<>()).put(flagId, value);
        m_77762_();
    }

    public void clearDimensionFlag(String dimension, String flagId) {
        Map<String, Object> map = dimensionFlags.get(dimension);
        if (map != null) {
            map.remove(flagId);
            // No empty per-dimension map is kept, so configuredDimensions() lists only dimensions
            // with at least one override.
            if (map.isEmpty()) dimensionFlags.remove(dimension);
            m_77762_();
        }
    }

    /**
     * Drops every flag override for {@code dimension}. Returns true if there was
     * anything to clear.
     */
    public boolean clearDimensionFlags(String dimension) {
        boolean had = dimensionFlags.remove(dimension) != null;
        if (had) m_77762_();
        return had;
    }

    /** Drops every dimension flag override on every dimension. */
    public void clearAllDimensionFlags() {
        dimensionFlags.clear();
        // Marks dirty even when there was nothing to clear.
        m_77762_();
    }

    public Set<String> configuredDimensions() {
        // This is the live key set, not a copy.
        return dimensionFlags.keySet();
    }

    // ---- global item blacklist ----

    public boolean addBlockedItem(String itemId) {
        boolean added = blockedItems.add(itemId);
        if (added) m_77762_();
        return added;
    }

    public boolean removeBlockedItem(String itemId) {
        boolean removed = blockedItems.remove(itemId);
        if (removed) m_77762_();
        return removed;
    }

    public boolean isItemBlocked(String itemId) { return blockedItems.contains(itemId); }

    /**
     * This is the live set, not a copy.
     */
    public Set<String> blockedItems() { return blockedItems; }

    public boolean isDebugMode() { return debugMode; }

    public void setDebugMode(boolean debug) { this.debugMode = debug; m_77762_(); }

    // ---- NBT ----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag zonesTag = new ListTag();
        // Zones are written in insertion order, so load() rebuilds the same order and
        // primaryZoneAt keeps the same tie-break.
        for (Zone zone : zones.values()) zonesTag.add(zone.toNbt());
        tag.m_128365_("zones", zonesTag);

        // Flags are stored as a per-dim compound keyed by flag id, each entry tagged with its
        // value type.
        CompoundTag dimTag = new CompoundTag();
        for (var e : dimensionFlags.entrySet()) {
            CompoundTag flags = new CompoundTag();
            for (var fe : e.getValue().entrySet()) writeValue(flags, fe.getKey(), fe.getValue());
            dimTag.m_128365_(e.getKey(), flags);
        }
        tag.m_128365_("dimensionFlags", dimTag);

        ListTag items = new ListTag();
        for (String id : blockedItems) items.add(StringTag.m_129297_(id));
        tag.m_128365_("blockedItems", items);

        tag.m_128379_("debug", debugMode);
        return tag;
    }

    public static ZoneManager load(CompoundTag tag) {
        ZoneManager mgr = new ZoneManager();
        ListTag zonesTag = tag.m_128437_("zones", 10);
        for (int i = 0; i < zonesTag.size(); i++) {
            Zone z = Zone.fromNbt(zonesTag.m_128728_(i));
            // A repeated name in the saved list replaces the earlier entry.
            mgr.zones.put(z.name(), z);
        }
        CompoundTag dimTag = tag.m_128469_("dimensionFlags");
        for (String dim : dimTag.m_128431_()) {
            CompoundTag flags = dimTag.m_128469_(dim);
            Map<String, Object> map = new LinkedHashMap<>();
            for (String flagId : flags.m_128431_()) {
                readValue(flags.m_128469_(flagId), map, flagId);
            }
            // A dimension none of whose flags could be read is not restored, which keeps the
            // no-empty-map rule.
            if (!map.isEmpty()) mgr.dimensionFlags.put(dim, map);
        }
        ListTag items = tag.m_128437_("blockedItems", 8);
        for (int i = 0; i < items.size(); i++) mgr.blockedItems.add(items.m_128778_(i));
        mgr.debugMode = tag.m_128471_("debug");
        return mgr;
    }

    // ---- value codec ----
    //
    // Flag values are stored in their own value compound: {@code {t:"b", v:true}}.
    // Supported types: boolean ("b"), int ("i") and list of strings ("l").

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
            // Elements are stored as their String.valueOf text, so a list of non-strings reads
            // back as strings.
            for (Object o : list) entries.add(StringTag.m_129297_(String.valueOf(o)));
            v.m_128365_("v", entries);
        } else {
            // Unknown type — not written.
            return;
        }
        parent.m_128365_(key, v);
    }

    private static void readValue(CompoundTag v, Map<String, Object> out, String key) {
        // Only the three tags writeValue produces are read back. Anything else leaves the key
        // absent.
        switch (v.m_128461_("t")) {
            case "b" -> out.put(key, v.m_128471_("v"));
            case "i" -> out.put(key, v.m_128451_("v"));
            case "l" -> {
                List<String> list = new ArrayList<>();
                ListTag entries = v.m_128437_("v", 8);
                for (int i = 0; i < entries.size(); i++) list.add(entries.m_128778_(i));
                out.put(key, list);
            }
            default -> { /* unknown tag — drop */ }
        }
    }
}
