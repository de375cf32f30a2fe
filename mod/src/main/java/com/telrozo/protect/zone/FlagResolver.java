package com.telrozo.protect.zone;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a flag's effective value for a location, walking from the most specific layer outward:
 * zone → its parent chain (root last) → dimension map → flag default.
 */
public final class FlagResolver {

    private FlagResolver() {
    }

    /** Effective boolean value of {@code flag} at the given location. Never null. */
    public static boolean resolveBool(ZoneManager mgr, @Nullable Zone zone, String dimension, Flag flag) {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        // resolveRaw stops at the first non-null value whatever its type. A non-Boolean there
        // gives the flag default and does not fall through to outer layers.
        if (v instanceof Boolean b) {
            return b;
        }
        return flag.defaultBool();
    }

    /** Effective boolean value of {@code flag} for a block position (dimension + coords). */
    public static boolean resolveBoolAt(ZoneManager mgr, String dimension, int x, int y, int z, Flag flag) {
        Zone zone = mgr.primaryZoneAt(dimension, x, y, z);
        return resolveBool(mgr, zone, dimension, flag);
    }

    /** Effective int value of {@code flag} at the given location. Never null. */
    public static int resolveInt(ZoneManager mgr, @Nullable Zone zone, String dimension, Flag flag) {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        // As with booleans, a stored value of another type yields the default rather than an outer
        // layer's Integer.
        if (v instanceof Integer i) {
            return i;
        }
        return flag.defaultInt();
    }

    /**
     * Effective list value of an allow/deny flag (entity types or item ids). Resolves via the
     * parent chain, then the dimension map; the caller applies the flag's fallback when {@code null}.
     */
    public static @Nullable List<String> resolveList(ZoneManager mgr, @Nullable Zone zone, String dimension,
                                                     Flag flag) {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        if (v instanceof List<?> list) {
            @SuppressWarnings("unchecked")
            List<String> cast = (List<String>) list;
            return cast;
        }
        return null;
    }

    /**
     * The raw value of a flag along the resolution chain, or {@code null} when nothing at any
     * layer set it (callers apply the flag default).
     */
    public static @Nullable Object resolveRaw(ZoneManager mgr, @Nullable Zone zone, String dimension,
                                              String flagId) {
        Zone cursor = zone;
        int guard = 0;
        // The guard caps the walk at 1024 zones, so a parent cycle such as A → B → A still ends.
        // If a parent name resolves to null, the walk stops there too; either way the dimension
        // map answers.
        while (cursor != null && guard++ < 1024) {
            Object v = cursor.getRawFlag(flagId);
            // The first non-null value wins, so a zone's override hides every ancestor's value for
            // that id, even when it is an empty list.
            if (v != null) {
                return v;
            }
            cursor = cursor.parent() == null ? null : mgr.getZone(cursor.parent());
        }
        return mgr.getDimensionFlag(dimension, flagId);
    }

    /** Effective value of a flag: the resolution chain's value, else the flag default. */
    public static Object effectiveValue(ZoneManager mgr, @Nullable Zone zone, String dimension, Flag flag) {
        Object v = resolveRaw(mgr, zone, dimension, flag.id());
        if (v != null) {
            return v;
        }
        return switch (flag.type()) {
            case BOOL -> flag.defaultBool();
            case INT -> flag.defaultInt();
            // List flags have no declared default, so an empty list is returned in their place.
            case STRING_LIST -> List.<String>of();
        };
    }

    /** Case-insensitive membership test for a list flag. */
    public static boolean listContains(@Nullable List<String> list, String entry) {
        // A null list means no layer set the flag, so nothing is contained.
        if (list == null) {
            return false;
        }
        for (String s : list) {
            if (s.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a list flag (entity types / item ids) matches the given full registry id.
     *
     * <p>Each trimmed, non-empty entry matches when it is:
     * <ul>
     *   <li>the exact id, case-insensitive — {@code minecraft:diamond_sword};</li>
     *   <li>a namespace wildcard — {@code minecraft:*} (anything from Minecraft); or</li>
     *   <li>a bare {@code *} (everything).</li>
     * </ul>
     *
     * <p>An id without a namespace counts as {@code minecraft}. An empty or absent list matches
     * nothing; fallbacks are the caller's concern.
     */
    public static boolean listMatchesId(@Nullable List<String> entries, String fullId) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        // The namespace is the text before the first colon. "create:wrench" gives "create", and a
        // bare "stone" counts as "minecraft".
        String namespace = fullId.contains(":") ? fullId.substring(0, fullId.indexOf(':')) : "minecraft";
        for (String raw : entries) {
            String s = raw.trim();
            if (s.isEmpty()) {
                continue;
            }
            // The exact match compares against fullId as given. An entry "minecraft:stone" does
            // not match a bare "stone", but "minecraft:*" does.
            if (s.equalsIgnoreCase(fullId)) {
                return true;
            }
            // Stripping the trailing two characters of "minecraft:*" leaves "minecraft", which is
            // compared case-insensitively.
            if (s.endsWith(":*") && s.substring(0, s.length() - 2).equalsIgnoreCase(namespace)) {
                return true;
            }
            if (s.equals("*")) {
                return true;
            }
        }
        return false;
    }

    /** Effective boolean value of a flag resolved by id; {@code false} for an unknown id. */
    public static boolean resolveBoolById(ZoneManager mgr, @Nullable Zone zone, String dimension, String flagId) {
        Flag flag = Flags.get(flagId);
        if (flag == null) {
            // An unregistered id reads as false rather than throwing.
            return false;
        }
        return resolveBool(mgr, zone, dimension, flag);
    }
}
