/*
 * Cancels or trims block-changing events when zone flags deny them at the event's position.
 * Actions a player causes go through Guard.checkAllow with that player. Changes with no player
 * behind them, such as growth, trampling by other entities and explosions, go through
 * Guard.isEnvAllowed with only the level and position. The handlers are static, hold no shared
 * state, and are registered on the event bus by the class annotation.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * Block-level protection: breaking, placing, farmland trampling, crop and tree
 * growth, and explosion block damage.
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class BlockProtectionHandler {

    /**
     * Never instantiated; the class only carries static event handlers.
     */
    private BlockProtectionHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only server-level events are checked; any other level returns without touching the
        // event.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Breaks not attributed to a ServerPlayer pass through unchecked.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!Guard.checkAllow(player, level, event.getPos(), Flags.BLOCK_BREAK)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Placements by non-player entities are left alone here, unlike trampling below, which
        // falls back to the environment rule.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!Guard.checkAllow(player, level, event.getPos(), Flags.BLOCK_PLACE)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the event's main position is tested, not each block of the multi-block placement;
        // cancelling stops the placement as a whole.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!Guard.checkAllow(player, level, event.getPos(), Flags.BLOCK_PLACE)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Mobs and other non-player entities are judged by the environment rule, so one flag
        // protects farmland from both players and mobs.
        ServerPlayer player = event.getEntity() instanceof ServerPlayer sp ? sp : null;
        if (player != null) {
            if (!Guard.checkAllow(player, level, event.getPos(), Flags.FARMLAND_TRAMPLE)) {
                event.setCanceled(true);
            }
        } else {
            if (!Guard.isEnvAllowed(level, event.getPos(), Flags.FARMLAND_TRAMPLE)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        // The event's level is passed as it is, without the ServerLevel filter the other handlers
        // apply.
        if (!Guard.isEnvAllowed(event.getLevel(), event.getPos(), Flags.CROP_GROWTH)) {
            // CropGrowEvent.Pre is stopped by setting its result rather than cancelling; an
            // untouched result leaves vanilla growth as it is.
            event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
        }
    }

    @SubscribeEvent
    public static void onTreeGrow(BlockGrowFeatureEvent event) {
        if (!Guard.isEnvAllowed(event.getLevel(), event.getPos(), Flags.TREE_GROWTH)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Explosion explosion = event.getExplosion();
        // The flag is chosen once per explosion, so every affected block is tested against the
        // same flag.
        Flag flag = explosionFlag(explosion);

        // Entries are removed through the iterator so the event's list is edited in place without
        // a ConcurrentModificationException. For example, a blast touching 40 blocks, 15 of them
        // where TNT_EXPLOSION is denied, destroys only the other 25.
        Iterator<BlockPos> it = event.getAffectedBlocks().iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            if (!Guard.isEnvAllowed(level, pos, flag)) {
                it.remove(); // block the block damage, keep entity/player damage
            }
        }
    }

    /**
     * A Creeper maps to CREEPER_EXPLOSION and PrimedTnt to TNT_EXPLOSION. Any other direct source,
     * or none at all (instanceof is false for null), falls back to BLOCK_EXPLOSION.
     */
    private static Flag explosionFlag(Explosion explosion) {
        Entity source = explosion.getDirectSourceEntity();
        if (source instanceof Creeper) return Flags.CREEPER_EXPLOSION;
        if (source instanceof PrimedTnt) return Flags.TNT_EXPLOSION;
        return Flags.BLOCK_EXPLOSION;
    }
}
