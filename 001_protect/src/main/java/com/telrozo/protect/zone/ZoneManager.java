/*
 * Holds every zone by name, plus per-dimension flag values, a set of blocked item ids and a debug
 * switch, as one SavedData instance in the overworld's data storage. Mutating methods call
 * setDirty so the game writes the state on its next save. save and load convert the whole state to
 * and from NBT, tagging each flag value with its type. Zone lookups run in insertion order, which
 * decides ties in primaryZoneAt, and FlagResolver reads zones and dimension values from here.
 */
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

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide zone store. Backed by Minecraft {@link SavedData}; one instance
 * per server, persisted to the overworld data folder.
 * <p>
 * Holds the canonical zone list plus global settings (dimension defaults,
 * blocked items, debug flag).
 */
public final class ZoneManager extends SavedData
{
    public static final String DATA_NAME = "tmpprotect_zones";

    /**
     * The constructor reference builds an empty manager when nothing is saved yet; load rebuilds
     * one from stored NBT.
     */
    public static final SavedData.Factory<ZoneManager> FACTORY =
            new SavedData.Factory<>(ZoneManager::new, ZoneManager::load);

    /**
     * Keyed by zone name; insertion order is what zonesAt returns, what primaryZoneAt uses for
     * ties and what save writes out.
     */
    private final Map<String, Zone> zones = new LinkedHashMap<>();
    /**
     * Dimension id to flag id to a Boolean, Integer or List value; writeValue persists only those
     * three types.
     */
    private final Map<String, Map<String, Object>> dimensionFlags = new LinkedHashMap<>();
    private final Set<String> blockedItems = new LinkedHashSet<>();
    private boolean debugMode = false;

    /** Returns the manager stored in the server's overworld data storage. */
    public static ZoneManager get(MinecraftServer server)
    {
        ServerLevel overworld = server.overworld();
        // The first call loads or creates the instance, and later calls get the same object from
        // the data storage, whatever dimension the caller is in.
        return overworld.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** Returns the manager from a level instance; throws on a client level. */
    public static ZoneManager get(Level level)
    {
        // Client-side levels have no server, so use outside the logical server throws here instead
        // of failing later.
        if (level.getServer() == null)
            throw new IllegalStateException("ZoneManager is server-side only");
        return get(level.getServer());
    }

    // ---- name handling ------------------------------------------------------

    /**
     * Sanitises a zone name (lowercase, spaces → underscore, strips other
     * unsafe chars).
     */
    public static String normalizeName(String raw)
    {
        // Example: "  My Zone!" trims and lowercases to "my zone!", the space becomes '_' and '!'
        // is dropped, giving "my_zone"; a name made only of symbols yields an empty string.
        String trimmed = raw.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (char c : trimmed.toCharArray())
        {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_')
                sb.append(c);
            else if (c == ' ')
                sb.append('_');
        }
        return sb.toString();
    }

    public static boolean isValidName(String name)
    {
        if (name == null || name.isEmpty() || name.length() > Constants.MAX_ZONE_NAME_LENGTH) return false;
        // A name is valid only if normalizing leaves it unchanged, so "My Zone" fails while
        // "my_zone" passes, with the length limit taken from Constants.
        return name.equals(normalizeName(name)) && !name.isBlank();
    }

    // ---- zone CRUD ----------------------------------------------------------

    @Nullable
    public Zone getZone(String name)
    {
        return zones.get(name);
    }

    public boolean addZone(Zone zone)
    {
        // A duplicate name is rejected and the stored zone is left in place.
        if (zones.containsKey(zone.name())) return false;
        zones.put(zone.name(), zone);
        setDirty();
        return true;
    }

    public boolean removeZone(String name)
    {
        Zone removed = zones.remove(name);
        if (removed == null) return false;
        // Detach any children that referenced this zone.
        for (Zone z : zones.values())
            if (name.equals(z.parent())) z.setParent(null);
        // Detached children become root zones, so their flag lookups fall through to the dimension
        // value instead of the removed zone's flags.
        setDirty();
        return true;
    }

    public Collection<Zone> allZones()
    {
        // Returns the live values view of the map in insertion order, not a copy.
        return zones.values();
    }

    public List<Zone> zonesInDimension(String dimension)
    {
        List<Zone> out = new ArrayList<>();
        for (Zone z : zones.values())
            if (z.dimension().equals(dimension)) out.add(z);
        return out;
    }

    public int zoneCount()
    {
        return zones.size();
    }

    /** Flag that the manager state has changed. Call after mutating a zone. */
    public void markDirty()
    {
        setDirty();
    }

    /** True iff {@code candidateParent} (or one of its ancestors) is {@code zoneName}. */
    public boolean wouldCreateCycle(String zoneName, String candidateParent)
    {
        String cursor = candidateParent;
        int guard = 0;
        // Walks upward from candidateParent: if A's parent is B, wouldCreateCycle("B", "A") sees
        // A, then B, and returns true. A zoneName equal to candidateParent returns true at once,
        // and the 1024 guard stops a walk through an existing loop.
        while (cursor != null && guard++ < 1024)
        {
            if (cursor.equals(zoneName)) return true;
            Zone z = zones.get(cursor);
            cursor = z == null ? null : z.parent();
        }
        return false;
    }

    // ---- containment queries ------------------------------------------------

    /**
     * All enabled zones in {@code dimension} that contain the given integer
     * block position, in insertion order.
     */
    public List<Zone> zonesAt(String dimension, int x, int y, int z)
    {
        List<Zone> out = new ArrayList<>();
        for (Zone zone : zones.values())
        {
            if (!zone.isEnabled()) continue;
            if (!zone.dimension().equals(dimension)) continue;
            if (zone.contains(x, y, z)) out.add(zone);
        }
        return out;
    }

    /** Highest-priority enabled zone at the position, tie-broken by smaller volume. */
    @Nullable
    public Zone primaryZoneAt(String dimension, int x, int y, int z)
    {
        Zone best = null;
        for (Zone zone : zones.values())
        {
            if (!zone.isEnabled()) continue;
            if (!zone.dimension().equals(dimension)) continue;
            if (!zone.contains(x, y, z)) continue;
            if (best == null) { best = zone; continue; }
            // Example: zones with priority 5 and volumes 100 and 40 both cover the block, so the
            // one of volume 40 wins; with equal priority and volume the earlier-inserted zone
            // stays best.
            if (zone.priority() > best.priority()
                    || (zone.priority() == best.priority() && zone.volume() < best.volume()))
                best = zone;
        }
        return best;
    }

    // ---- dimension flag defaults -------------------------------------------

    @Nullable
    public Object getDimensionFlag(String dimension, String flagId)
    {
        Map<String, Object> map = dimensionFlags.get(dimension);
        return map == null ? null : map.get(flagId);
    }

    public Map<String, Object> dimensionFlags(String dimension)
    {
        // Returns the stored inner map itself, or an immutable empty map when the dimension has no
        // values.
        return dimensionFlags.getOrDefault(dimension, Map.of());
    }

    public void setDimensionFlag(String dimension, String flagId, Object value)
    {
        dimensionFlags.computeIfAbsent(dimension, k -> new LinkedHashMap<>()).put(flagId, value);
        setDirty();
    }

    public void clearDimensionFlag(String dimension, String flagId)
    {
        Map<String, Object> map = dimensionFlags.get(dimension);
        if (map != null)
        {
            map.remove(flagId);
            // Dropping an emptied map keeps configuredDimensions limited to dimensions that still
            // hold a value.
            if (map.isEmpty()) dimensionFlags.remove(dimension);
            setDirty();
        }
    }

    public boolean clearDimensionFlags(String dimension)
    {
        // Marks the data dirty only when a map was actually removed.
        boolean had = dimensionFlags.remove(dimension) != null;
        if (had) setDirty();
        return had;
    }

    public void clearAllDimensionFlags()
    {
        dimensionFlags.clear();
        setDirty();
    }

    public Set<String> configuredDimensions()
    {
        return dimensionFlags.keySet();
    }

    // ---- blocked items / debug ---------------------------------------------

    public boolean addBlockedItem(String itemId)
    {
        boolean added = blockedItems.add(itemId);
        if (added) setDirty();
        return added;
    }

    public boolean removeBlockedItem(String itemId)
    {
        boolean removed = blockedItems.remove(itemId);
        if (removed) setDirty();
        return removed;
    }

    public boolean isItemBlocked(String itemId)
    {
        return blockedItems.contains(itemId);
    }

    public Set<String> blockedItems()
    {
        // Returns the backing set itself, not a copy.
        return blockedItems;
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }

    public void setDebugMode(boolean debug)
    {
        this.debugMode = debug;
        setDirty();
    }

    // ---- NBT serialisation --------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries)
    {
        ListTag zonesTag = new ListTag();
        for (Zone zone : zones.values()) zonesTag.add(zone.toNbt());
        tag.put("zones", zonesTag);

        CompoundTag dimTag = new CompoundTag();
        for (Map.Entry<String, Map<String, Object>> e : dimensionFlags.entrySet())
        {
            CompoundTag flags = new CompoundTag();
            for (Map.Entry<String, Object> fe : e.getValue().entrySet())
            {
                // writeValue skips any value that is not a Boolean, Integer or List, so such an
                // entry is absent from the saved data.
                writeValue(flags, fe.getKey(), fe.getValue());
            }
            dimTag.put(e.getKey(), flags);
        }
        tag.put("dimensionFlags", dimTag);

        ListTag items = new ListTag();
        for (String id : blockedItems) items.add(StringTag.valueOf(id));
        tag.put("blockedItems", items);

        tag.putBoolean("debug", debugMode);
        return tag;
    }

    public static ZoneManager load(CompoundTag tag, HolderLookup.Provider registries)
    {
        // Fields are filled directly rather than through addZone and the setters, so loading does
        // not mark the data dirty.
        ZoneManager mgr = new ZoneManager();

        // A missing key reads as an empty list here, and below as an empty compound or false, so a
        // tag with none of these keys yields an empty manager with debug off.
        ListTag zonesTag = tag.getList("zones", 10);
        for (int i = 0; i < zonesTag.size(); i++)
        {
            Zone z = Zone.fromNbt(zonesTag.getCompound(i));
            // If two stored zones share a name, the later one replaces the earlier.
            mgr.zones.put(z.name(), z);
        }

        CompoundTag dimTag = tag.getCompound("dimensionFlags");
        for (String dim : dimTag.getAllKeys())
        {
            CompoundTag flags = dimTag.getCompound(dim);
            Map<String, Object> map = new LinkedHashMap<>();
            for (String flagId : flags.getAllKeys())
            {
                // Each flag is a compound holding a type code "t" and a value "v", as written by
                // writeValue.
                readValue(flags.getCompound(flagId), map, flagId);
            }
            // A dimension none of whose flags could be read is not restored.
            if (!map.isEmpty()) mgr.dimensionFlags.put(dim, map);
        }

        ListTag items = tag.getList("blockedItems", 8);
        for (int i = 0; i < items.size(); i++) mgr.blockedItems.add(items.getString(i));

        mgr.debugMode = tag.getBoolean("debug");
        return mgr;
    }

    private static void writeValue(CompoundTag parent, String key, Object value)
    {
        CompoundTag v = new CompoundTag();
        if (value instanceof Boolean b)
        {
            v.putString("t", "b");
            v.putBoolean("v", b);
        }
        else if (value instanceof Integer i)
        {
            v.putString("t", "i");
            v.putInt("v", i);
        }
        else if (value instanceof List<?> list)
        {
            v.putString("t", "l");
            ListTag entries = new ListTag();
            // Each element is stored through String.valueOf, so a non-string element comes back as
            // its string form after a reload.
            for (Object o : list) entries.add(StringTag.valueOf(String.valueOf(o)));
            v.put("v", entries);
        }
        else return;
        parent.put(key, v);
    }

    private static void readValue(CompoundTag v, Map<String, Object> out, String key)
    {
        // An absent or unknown type code matches no case, so that entry is dropped.
        switch (v.getString("t"))
        {
            case "b" -> out.put(key, v.getBoolean("v"));
            case "i" -> out.put(key, v.getInt("v"));
            case "l" ->
            {
                List<String> list = new ArrayList<>();
                ListTag entries = v.getList("v", 8);
                for (int i = 0; i < entries.size(); i++) list.add(entries.getString(i));
                out.put(key, list);
            }
            default -> {}
        }
    }
}
