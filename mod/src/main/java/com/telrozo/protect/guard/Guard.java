package com.telrozo.protect.guard;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.logging.AuditLog;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** Central enforcement + messaging. */
public final class Guard {

    /** OPs at this permission level bypass spatial protection when not in debug mode. */
    public static final int BYPASS_PERMISSION_LEVEL = 2;

    /**
     * The cooldown is one second, measured separately for each player and flag.
     */
    private static final long MESSAGE_COOLDOWN_TICKS = 20L;
    private static final Map<UUID, Map<String, Long>> LAST_MESSAGE = new HashMap<>();

    private Guard() {}

    public static String dimensionOf(LevelAccessor level) {
        // Accessors that are not a Level are treated as the overworld.
        return level instanceof Level l ? l.dimension().location().toString() : "minecraft:overworld";
    }

    /** Spatial check with an explicit actor; denials inside a zone are recorded in the audit log. */
    public static boolean checkAllow(@Nullable ServerPlayer player, ServerLevel level, BlockPos pos,
                                     Flag flag, boolean notify) {
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.dimension().location().toString();
        Zone zone = mgr.primaryZoneAt(dim, pos.getX(), pos.getY(), pos.getZ());
        boolean allowed = FlagResolver.resolveBool(mgr, zone, dim, flag);
        // Bypass is checked only after the flag denies, so allowed actions cost no permission
        // lookup.
        if (allowed) return true;
        // A bypassing player gets neither a message nor an audit entry.
        if (player != null && bypasses(mgr, player, zone)) return true;
        if (notify && player != null) sendDenied(player, flag);
        // Denials outside any zone come from global defaults and are not audited.
        if (zone != null && player != null) {
            AuditLog.record(zone.name(), player.getUUID(), player.getGameProfile().getName(),
                    flag.id(), dim, pos.getX(), pos.getY(), pos.getZ());
        }
        return false;
    }

    /** Convenience: same check, notifying the player on denial. */
    public static boolean checkAllow(@Nullable ServerPlayer player, ServerLevel level, BlockPos pos, Flag flag) {
        return checkAllow(player, level, pos, flag, true);
    }

    /** Outside debug mode, OPs and zone members bypass protection; in debug mode nobody does. */
    public static boolean bypasses(ZoneManager mgr, ServerPlayer player, @Nullable Zone zone) {
        // Debug mode puts operators and members under the same rules as everyone else.
        if (mgr.isDebugMode()) return false;
        return player.hasPermissions(BYPASS_PERMISSION_LEVEL) || (zone != null && zone.isMember(player.getUUID()));
    }

    /** Non-entity callers: no player. Non-server levels are always allowed. */
    public static boolean isEnvAllowed(LevelAccessor level, BlockPos pos, Flag flag) {
        // Non-server levels count as allowed here, while protectionOn treats them as off. Each
        // default is the one that enforces nothing.
        if (!(level instanceof ServerLevel server)) return true;
        ZoneManager mgr = ZoneManager.get(server);
        String dim = server.dimension().location().toString();
        return FlagResolver.resolveBoolAt(mgr, dim, pos.getX(), pos.getY(), pos.getZ(), flag);
    }

    /**
     * Resolved flag value at a position using its primary zone; false on non-server levels.
     */
    public static boolean protectionOn(LevelAccessor level, BlockPos pos, Flag flag) {
        if (!(level instanceof ServerLevel server)) return false;
        ZoneManager mgr = ZoneManager.get(server);
        String dim = server.dimension().location().toString();
        Zone zone = mgr.primaryZoneAt(dim, pos.getX(), pos.getY(), pos.getZ());
        return FlagResolver.resolveBool(mgr, zone, dim, flag);
    }

    /** Primary zone at a block position. */
    @Nullable
    public static Zone zoneAt(ServerLevel level, BlockPos pos) {
        ZoneManager mgr = ZoneManager.get(level);
        return mgr.primaryZoneAt(level.dimension().location().toString(),
                pos.getX(), pos.getY(), pos.getZ());
    }

    /** True when the player bypasses protection of the primary zone at a position. */
    public static boolean canBypass(ServerPlayer player, ServerLevel level, BlockPos pos) {
        ZoneManager mgr = ZoneManager.get(level);
        Zone zone = mgr.primaryZoneAt(level.dimension().location().toString(),
                pos.getX(), pos.getY(), pos.getZ());
        return bypasses(mgr, player, zone);
    }

    public static void sendDenied(ServerPlayer player, Flag flag) {
        if (!shouldMessage(player.getUUID(), flag.id())) return;
        player.displayClientMessage(messageFor(flag), true); // true = action bar
    }

    public static Component messageFor(Flag flag) {
        String key = "tmpprotect.message." + flag.id().replace('-', '_');
        return Component.translatable(key);
    }

    /** Drop a player's message cooldowns (on logout). */
    public static synchronized void forget(UUID player) {
        LAST_MESSAGE.remove(player);
    }

    /**
     * Synchronized because forget can change the same map.
     */
    private static synchronized boolean shouldMessage(UUID player, String flagId) {
        // Wall-clock time is cut into 50 ms steps, so the cooldown does not depend on server tick
        // rate. Two denials 0.6 s apart are 12 steps apart, and the second is suppressed.
        long tick = System.nanoTime() / 50_000_000L;
        Map<String, Long> map = LAST_MESSAGE.computeIfAbsent(player, k -> new HashMap<>());
        Long last = map.get(flagId);
        // Each flag has its own timestamp, so a different flag can still message at once.
        if (last != null && tick - last < MESSAGE_COOLDOWN_TICKS) return false;
        map.put(flagId, tick);
        return true;
    }
}
