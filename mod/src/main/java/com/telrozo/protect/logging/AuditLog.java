package com.telrozo.protect.logging;

import com.telrozo.protect.Constants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * In-memory ring buffer of recent protection denials, keyed by primary zone name.
 * Bounded to 200 entries per zone so it cannot grow without limit.
 */
public final class AuditLog {

    /**
     * seq comes from one counter shared by all zones, so it orders entries across zones as well as
     * within one. at is wall-clock milliseconds.
     */
    public record Entry(long seq, @Nullable UUID player, String playerName, String action,
                        String dimension, int x, int y, int z, long at) {
        /** Position-only summary. */
        public String describePos() {
            return x + ", " + y + ", " + z;
        }
    }

    private static final Map<String, Deque<Entry>> BY_ZONE = new LinkedHashMap<>();
    /**
     * Guarded by the class lock, like BY_ZONE. It is never reset, not even by clearAll, so seq
     * values are never reused.
     */
    private static long clock = 0;

    private AuditLog() {}

    /** Record a denial against a zone. */
    public static synchronized void record(String zoneName, @Nullable UUID player, String playerName,
                                           String action, String dimension, int x, int y, int z) {
        Deque<Entry> deque = BY_ZONE.computeIfAbsent(zoneName, k -> new ArrayDeque<>());
        // The newest entry goes to the front, so the trim below always drops the oldest.
        deque.addFirst(new Entry(clock++, player, playerName, action, dimension, x, y, z,
                System.currentTimeMillis()));
        while (deque.size() > Constants.MAX_LOG_ENTRIES) deque.removeLast();
    }

    /** Most recent denials for a zone, newest first. */
    public static synchronized List<Entry> recent(String zoneName, int limit) {
        Deque<Entry> deque = BY_ZONE.get(zoneName);
        if (deque == null) return List.of();
        List<Entry> out = new ArrayList<>(Math.min(limit, deque.size()));
        for (Entry e : deque) {
            out.add(e);
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** All denials for a zone, newest first. */
    public static synchronized List<Entry> all(String zoneName) {
        Deque<Entry> deque = BY_ZONE.get(zoneName);
        // This is a fresh list, so callers can keep and iterate it outside the lock.
        return deque == null ? List.of() : new ArrayList<>(deque);
    }

    /** Drop the denial history for a zone. */
    public static synchronized void clear(String zoneName) { BY_ZONE.remove(zoneName); }

    /** Drop all denial history. */
    public static synchronized void clearAll() { BY_ZONE.clear(); }
}
