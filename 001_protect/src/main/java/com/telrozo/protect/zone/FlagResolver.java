/*
 * Computes the value a protection flag takes for a zone. The zone's own raw value wins, then each
 * ancestor reached by parent name through the ZoneManager, then the manager's per-dimension value,
 * and only after that the flag's built-in default. resolveRaw does the walk, and the typed methods
 * wrap it, falling back to the default when the stored value has the wrong Java type. The list
 * helpers test a resolved list against plain names or namespaced ids, and nothing here changes the
 * manager.
 */
package com.telrozo.protect.zone;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Resolves the effective value of a flag by walking the given zone and its
 * parent chain, and finally falling back to the dimension-wide value.
 * <p>
 * Explicit flag values always win over defaults.
 */
public final class FlagResolver
{
    private FlagResolver() {}

    public static boolean resolveBool(ZoneManager mgr, @Nullable Zone zone,
                                      String dimension, Flag flag)
    {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        // A stored value of another type, such as an Integer under a boolean flag, counts as no
        // value and yields defaultBool.
        return v instanceof Boolean b ? b : flag.defaultBool();
    }

    public static boolean resolveBoolAt(ZoneManager mgr, String dimension,
                                        int x, int y, int z, Flag flag)
    {
        // When no enabled zone covers the block, zone is null and the walk in resolveRaw goes
        // straight to the dimension value.
        Zone zone = mgr.primaryZoneAt(dimension, x, y, z);
        return resolveBool(mgr, zone, dimension, flag);
    }

    public static int resolveInt(ZoneManager mgr, @Nullable Zone zone,
                                 String dimension, Flag flag)
    {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        return v instanceof Integer i ? i : flag.defaultInt();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static List<String> resolveList(ZoneManager mgr, @Nullable Zone zone,
                                           String dimension, Flag flag)
    {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        // Unlike effectiveValue, an unset list flag gives null here, which listContains and
        // listMatchesId treat as matching nothing.
        return v instanceof List<?> list ? (List<String>) list : null;
    }

    @Nullable
    public static Object resolveRaw(ZoneManager mgr, @Nullable Zone zone,
                                    String dimension, String flagId)
    {
        // 1. Walk this zone + parents
        int guard = 0;
        Zone cursor = zone;
        // The guard caps the walk at 1024 zones, so a parent loop ends and falls through to the
        // dimension value; a parent name with no stored zone also ends the walk.
        while (cursor != null && guard++ < 1024)
        {
            Object v = cursor.getRawFlag(flagId);
            if (v != null) return v;
            String p = cursor.parent();
            cursor = p == null ? null : mgr.getZone(p);
        }
        // 2. Dimension default
        return mgr.getDimensionFlag(dimension, flagId);
    }

    /**
     * Returns the explicit value for a flag from the zone chain or dimension,
     * or the flag's default (an empty list for list flags) if none is set.
     */
    public static Object effectiveValue(ZoneManager mgr, @Nullable Zone zone,
                                        String dimension, Flag flag)
    {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        if (v != null) return v;
        // Only reached when neither the zone chain nor the dimension holds a value, so unlike
        // resolveRaw this never returns null.
        return switch (flag.type())
        {
            case BOOL -> flag.defaultBool();
            case INT -> flag.defaultInt();
            case STRING_LIST -> List.of();
        };
    }

    // ---- list helpers -------------------------------------------------------

    public static boolean listContains(@Nullable List<String> list, String entry)
    {
        if (list == null) return false;
        // Exact, case-insensitive comparison with no trimming and no wildcard support.
        for (String s : list)
            if (s.equalsIgnoreCase(entry)) return true;
        return false;
    }

    public static boolean listMatchesId(@Nullable List<String> list, String fullId)
    {
        if (list == null || list.isEmpty()) return false;
        // Ids without a colon count as the minecraft namespace, so "stone" gives "minecraft". For
        // "minecraft:tnt", the entries " MINECRAFT:TNT ", "minecraft:*" and "*" each match, while
        // "create:*" does not.
        String namespace = fullId.contains(":") ? fullId.substring(0, fullId.indexOf(':')) : "minecraft";
        for (String raw : list)
        {
            String s = raw.trim();
            if (s.isEmpty()) continue;
            if (s.equalsIgnoreCase(fullId)) return true;
            if (s.endsWith(":*"))
            {
                String ns = s.substring(0, s.length() - 2);
                if (ns.equalsIgnoreCase(namespace)) return true;
            }
            if (s.equals("*")) return true;
        }
        return false;
    }

    // ---- convenience --------------------------------------------------------

    public static boolean resolveBoolById(ZoneManager mgr, @Nullable Zone zone,
                                          String dimension, String flagId)
    {
        Flag flag = Flags.get(flagId);
        // An unknown flag id yields false rather than any flag default.
        if (flag == null) return false;
        return resolveBool(mgr, zone, dimension, flag);
    }
}
