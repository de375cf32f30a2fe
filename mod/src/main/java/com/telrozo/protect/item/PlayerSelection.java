/*
 * Keeps each player's two selected corners in static maps keyed by UUID, in memory only. Stored
 * positions are immutable copies, so later changes to a mutable position passed in don't alter the
 * selection.
 */
package com.telrozo.protect.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** Holds per-player pos1/pos2 selections. Server-authoritative, in-memory. */
public final class PlayerSelection {

    private static final Map<UUID, BlockPos> POS1 = new HashMap<>();
    private static final Map<UUID, BlockPos> POS2 = new HashMap<>();

    private PlayerSelection() {}

    public static void setPos1(UUID player, BlockPos pos) { POS1.put(player, pos.immutable()); }
    public static void setPos2(UUID player, BlockPos pos) { POS2.put(player, pos.immutable()); }

    @Nullable public static BlockPos getPos1(UUID player) { return POS1.get(player); }
    @Nullable public static BlockPos getPos2(UUID player) { return POS2.get(player); }

    /**
     * True only when both corners have been set.
     */
    public static boolean hasBoth(UUID player) { return POS1.containsKey(player) && POS2.containsKey(player); }

    public static void clear(UUID player) {
        POS1.remove(player);
        POS2.remove(player);
    }
}
