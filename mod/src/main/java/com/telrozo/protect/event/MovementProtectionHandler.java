/*
 * Enforces per-zone movement rules once per server tick for every player: the primary zone at the
 * player's block position is looked up, Guard decides whether the player bypasses it, and barrier,
 * flight and regen checks then run in that order. Barrier checks compare the current zone with the
 * zone at the last accepted position kept in LAST_OK and LAST_DIM, and move the player back when
 * entry or exit is denied. Dimension changes are cancelled through the use_portal flag unless the
 * player is between beginAdminTeleport and endAdminTeleport. Nothing runs until register is
 * called.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Barrier, fly and regen enforcement. */
public final class MovementProtectionHandler {

    private MovementProtectionHandler() { }

    /** Last allowed position per player, used to undo barrier crossings. */
    private static final Map<UUID, Vec3> LAST_OK = new HashMap<>();
    /** The dimension of each last allowed position: one from another dimension is not used. */
    private static final Map<UUID, String> LAST_DIM = new HashMap<>();
    /** Players currently inside an admin teleport: exempt from the portal check. */
    private static final Set<UUID> ADMIN_TELEPORT = ConcurrentHashMap.newKeySet();

    /**
     * While the id is in the set, allowDimensionTravel returns true without consulting any flag.
     */
    public static void beginAdminTeleport(UUID playerId) { ADMIN_TELEPORT.add(playerId); }

    /**
     * Dropping LAST_OK means the next barrier check has no earlier position, so it records the
     * destination instead of judging the jump as a crossing from the old spot.
     */
    public static void endAdminTeleport(UUID playerId) {
        ADMIN_TELEPORT.remove(playerId);
        LAST_OK.remove(playerId);
    }

    /**
     * The tick listener acts only in the END phase, so each player is checked once per tick rather
     * than once per phase.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) onServerTick(e.getServer());
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) onLogout(sp);
        });
        MinecraftForge.EVENT_BUS.addListener((EntityTravelToDimensionEvent e) -> {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            if (!allowDimensionTravel(sp)) e.setCanceled(true);
        });
    }

    private static void onServerTick(MinecraftServer server) {
        // Iterates a copy so that changes to the server's player list during a check do not
        // disturb the loop.
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            if (player.m_9232_()) continue;
            onPlayerTick(player);
        }
    }

    private static void onPlayerTick(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.m_46472_().m_135782_().toString();
        BlockPos pos = player.m_20183_();
        Zone zone = mgr.primaryZoneAt(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // The bypass result is shared by the barrier and flight checks; regen ignores it, so
        // bypassing players are still healed and fed.
        boolean exempt = Guard.bypasses(mgr, player, zone);

        // The zone was looked up before this call may move the player back, so flight and regen
        // this tick still use the zone at the blocked position.
        enforceBarriers(player, level, mgr, dim, zone, exempt);
        enforceFlight(player, mgr, zone, exempt);
        enforceRegen(player, mgr, zone, dim);
    }

    // ---------------------------------------------------------------------
    // Entry / exit
    // ---------------------------------------------------------------------

    private static void enforceBarriers(ServerPlayer player, ServerLevel level, ZoneManager mgr,
                                        String dim, Zone zone, boolean exempt) {
        Vec3 now = player.m_20182_();
        // LAST_DIM.put stores the current dimension and returns the previous one; if that differs
        // or is absent, last is null, so a position from another dimension is never used for
        // comparison or rollback.
        Vec3 last = dim.equals(LAST_DIM.put(player.m_20148_(), dim)) ? LAST_OK.get(player.m_20148_()) : null;
        // Exempt players still refresh LAST_OK, so the rollback point is current when they stop
        // bypassing.
        if (exempt) { LAST_OK.put(player.m_20148_(), now); return; }

        // Math.floor rather than a plain cast keeps negative coordinates in the right block: x =
        // -0.5 floors to -1, while (int) would give 0.
        Zone before = last == null ? null : mgr.primaryZoneAt(dim,
                (int) Math.floor(last.f_82479_), (int) Math.floor(last.f_82480_), (int) Math.floor(last.f_82481_));

        boolean blocked = false;
        // Zones are compared by reference, so staying inside the same zone object is no crossing;
        // moving straight from one zone into another checks entry of the new one and exit of the
        // old one, and either can block.
        if (zone != before) {
            if (zone != null && zone != before
                    && !FlagResolver.resolveBool(mgr, zone, dim, Flags.ENTRY)) {
                Guard.sendDenied(player, Flags.ENTRY);
                blocked = true;
            }
            // With no earlier position, before is null and only entry is checked; a denial then
            // only sends the message, because the rollback below needs last.
            if (before != null && before != zone
                    && !FlagResolver.resolveBool(mgr, before, dim, Flags.EXIT)) {
                Guard.sendDenied(player, Flags.EXIT);
                blocked = true;
            }
        }
        // LAST_OK is not updated while blocked, so the same last position stays the rollback point
        // on every following tick until a move is allowed.
        if (blocked && last != null) {
            player.m_6021_(last.f_82479_, last.f_82480_, last.f_82481_);
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;   // sync the zeroed motion to the client
        } else {
            LAST_OK.put(player.m_20148_(), now);
        }
    }

    // ---------------------------------------------------------------------
    // Flight / elytra
    // ---------------------------------------------------------------------

    private static void enforceFlight(ServerPlayer player, ZoneManager mgr, Zone zone, boolean exempt) {
        // Exempt players, and players for whom m_7500_ or m_5833_ returns true, keep whatever
        // flight state they have.
        if (exempt || player.m_7500_() || player.m_5833_()) return;
        String dim = player.m_9236_().m_46472_().m_135782_().toString();

        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.FLY)) {
            Abilities abilities = player.m_150110_();
            // The fields are cleared and the denial sent only when one of them is set, so the
            // message appears once per attempt rather than every tick.
            if (abilities.f_35936_ || abilities.f_35935_) {
                abilities.f_35936_ = false;
                abilities.f_35935_ = false;
                player.m_6885_();
                Guard.sendDenied(player, Flags.FLY);
            }
        }
        // The elytra check is independent of the fly flag and repeats every tick while m_21255_
        // stays true and use_elytra is denied.
        if (player.m_21255_() && !FlagResolver.resolveBool(mgr, zone, dim, Flags.USE_ELYTRA)) {
            player.m_36321_();
            Guard.sendDenied(player, Flags.USE_ELYTRA);
        }
    }

    // ---------------------------------------------------------------------
    // heal_amount / feed_amount regeneration (once per second)
    // ---------------------------------------------------------------------

    private static void enforceRegen(ServerPlayer player, ZoneManager mgr, Zone zone, String dim) {
        // Runs only on ticks where f_19797_ is a multiple of 20; resolved amounts of zero or less
        // do nothing.
        if (player.f_19797_ % 20 != 0) return;
        int heal = FlagResolver.resolveInt(mgr, zone, dim, Flags.HEAL_AMOUNT);
        if (heal > 0 && player.m_21223_() < player.m_21233_()) player.m_5634_(heal);
        int feed = FlagResolver.resolveInt(mgr, zone, dim, Flags.FEED_AMOUNT);
        if (feed > 0) {
            FoodData food = player.m_36324_();
            // Feeding is capped at 20: a value of 17 with feed 5 becomes min(20, 22) = 20.
            if (food.m_38702_() < 20) food.m_38705_(Math.min(20, food.m_38702_() + feed));
        }
    }

    // ---------------------------------------------------------------------
    // Portals
    // ---------------------------------------------------------------------

    /** Returns false when use_portal denies the dimension change. */
    public static boolean allowDimensionTravel(ServerPlayer player) {
        // Players whose level is not a ServerLevel are never stopped.
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        if (ADMIN_TELEPORT.contains(player.m_20148_())) return true;
        return Guard.checkAllow(player, level, player.m_20183_(), Flags.USE_PORTAL);
    }

    /**
     * Clears the per-player barrier state and Guard's record for this player.
     */
    private static void onLogout(ServerPlayer player) {
        UUID id = player.m_20148_();
        LAST_OK.remove(id);
        LAST_DIM.remove(id);
        Guard.forget(id);
    }
}
