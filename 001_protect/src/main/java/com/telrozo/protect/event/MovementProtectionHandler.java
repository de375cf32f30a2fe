/*
 * Enforces zone movement rules on the server every player tick: entry and exit barriers, flight
 * and elytra bans, and healing and feeding every 20 ticks, plus a portal check when a player
 * travels to another dimension. Each tick looks up the primary zone at the player's block position
 * and whether the player bypasses it, then runs the barrier, flight and regen steps in that order.
 * Barriers depend on the per-player last good position and its dimension, kept in LAST_OK and
 * LAST_DIM; logging out clears both. beginAdminTeleport and endAdminTeleport mark a player so that
 * dimension travel is not checked.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "tmpprotect")
public final class MovementProtectionHandler {
    private MovementProtectionHandler() {}

    /** 每个玩家上一次合法位置，越界时传回此处。 */
    private static final Map<UUID, Vec3> LAST_OK = new HashMap<>();
    /** 上一次合法位置所在的维度；别的维度的位置不用。 */
    private static final Map<UUID, String> LAST_DIM = new HashMap<>();
    /** 管理员传送中的玩家（按 player uuid），跨维也不拦截。 */
    private static final Set<UUID> ADMIN_TELEPORT = ConcurrentHashMap.newKeySet();

    public static void beginAdminTeleport(UUID player) { ADMIN_TELEPORT.add(player); }
    /**
     * Dropping the stored position means the next tick has no point to return to, so the teleport
     * destination is accepted as the new good position.
     */
    public static void endAdminTeleport(UUID player) { ADMIN_TELEPORT.remove(player); LAST_OK.remove(player); }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.dimension().location().toString();
        BlockPos pos = player.blockPosition();
        Zone zone = mgr.primaryZoneAt(dim, pos.getX(), pos.getY(), pos.getZ());
        boolean bypass = Guard.bypasses(mgr, player, zone);

        // 入口/离开拦截
        enforceBarriers(player, level, mgr, dim, zone, bypass);

        // 飞行/鞘翅
        enforceFlight(player, mgr, zone, bypass);

        // 按 20 tick 应用 regen（只在 tickCount 是 20 的倍数时跑一次）
        enforceRegen(player, mgr, zone, dim);
    }

    private static void enforceBarriers(ServerPlayer player, ServerLevel level, ZoneManager mgr,
                                        String dim, Zone zone, boolean bypass) {
        Vec3 here = player.position();
        // LAST_DIM.put returns the previous dimension, and the stored position is used only if it
        // matches the current one; on the first tick or after a dimension change, prev is null and
        // no pushback can happen. The put runs before the bypass return, so the dimension is
        // recorded every tick.
        Vec3 prev = dim.equals(LAST_DIM.put(player.getUUID(), dim)) ? LAST_OK.get(player.getUUID()) : null;
        if (bypass) {
            LAST_OK.put(player.getUUID(), here);
            return;
        }
        Zone prevZone = prev == null ? null : mgr.primaryZoneAt(dim,
                (int) Math.floor(prev.x), (int) Math.floor(prev.y), (int) Math.floor(prev.z));
        boolean violation = false;
        // Zones are compared by identity. Moving between two zones checks ENTRY on the new one and
        // EXIT on the old one, and either can set the violation.
        if (zone != prevZone) {
            if (zone != null && zone != prevZone) {
                if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.ENTRY)) {
                    Guard.sendDenied(player, Flags.ENTRY);
                    violation = true;
                }
            }
            if (prevZone != null && prevZone != zone) {
                if (!FlagResolver.resolveBool(mgr, prevZone, dim, Flags.EXIT)) {
                    Guard.sendDenied(player, Flags.EXIT);
                    violation = true;
                }
            }
        }
        // With no prev, a violation only shows the denial message; the player stays put and the
        // current position becomes the new good position.
        if (violation && prev != null) {
            player.teleportTo(prev.x, prev.y, prev.z);
            player.setDeltaMovement(Vec3.ZERO);
            // Marks the player so the zeroed velocity is sent to the client and the player does
            // not keep drifting past the border.
            player.hurtMarked = true;
        } else {
            LAST_OK.put(player.getUUID(), here);
        }
    }

    private static void enforceFlight(ServerPlayer player, ZoneManager mgr, Zone zone, boolean bypass) {
        // Creative and spectator players keep their own flight, so the flight rules are skipped
        // for them.
        if (bypass || player.isCreative() || player.isSpectator()) return;
        String dim = player.level().dimension().location().toString();
        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.FLY)) {
            Abilities a = player.getAbilities();
            // Abilities change only while flight is still enabled, so the denial message goes out
            // once per revocation and not on every tick.
            if (a.mayfly || a.flying) {
                a.mayfly = false;
                a.flying = false;
                player.onUpdateAbilities();
                Guard.sendDenied(player, Flags.FLY);
            }
        }
        // Elytra gliding is checked separately from FLY, so a zone can allow one and deny the
        // other.
        if (player.isFallFlying() && !FlagResolver.resolveBool(mgr, zone, dim, Flags.USE_ELYTRA)) {
            player.stopFallFlying();
            Guard.sendDenied(player, Flags.USE_ELYTRA);
        }
    }

    private static void enforceRegen(ServerPlayer player, ZoneManager mgr, Zone zone, String dim) {
        // Runs on ticks that are multiples of 20, for example tickCount 40 but not 41.
        if (player.tickCount % 20 != 0) return;
        int heal = FlagResolver.resolveInt(mgr, zone, dim, Flags.HEAL_AMOUNT);
        if (heal > 0 && player.getHealth() < player.getMaxHealth()) {
            player.heal(heal);
        }
        int feed = FlagResolver.resolveInt(mgr, zone, dim, Flags.FEED_AMOUNT);
        if (feed > 0) {
            FoodData food = player.getFoodData();
            if (food.getFoodLevel() < 20) {
                // Food is capped at 20; for example, level 17 with feed 5 becomes 20.
                food.setFoodLevel(Math.min(20, food.getFoodLevel() + feed));
            }
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Players marked by beginAdminTeleport travel without the portal check.
        if (ADMIN_TELEPORT.contains(player.getUUID())) return;
        // The check uses the block the player stands on before travelling; cancelling the event
        // keeps the player in the current dimension.
        if (!Guard.checkAllow(player, level, player.blockPosition(), Flags.USE_PORTAL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_OK.remove(event.getEntity().getUUID());
        LAST_DIM.remove(event.getEntity().getUUID());
    }
}
