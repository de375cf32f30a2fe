package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.Nullable;

/**
 * Protects claimed areas against block-based destruction and griefing:
 *
 * <ul>
 *   <li>block breaking and placement,</li>
 *   <li>farmland trampling, crop growth, tree growth,</li>
 *   <li>explosions — filtered by kind, so creeper, TNT and other explosions are each checked against their own flag.</li>
 * </ul>
 *
 * <p>Player actions (break/place, player trampling) go through {@code Guard.checkAllow}. Events without a
 * player ({@code BlockEvent.CropGrowEvent}, {@code SaplingGrowTreeEvent}, explosions) use the area's
 * environmental setting via {@code Guard.isEnvAllowed}.
 */
public final class BlockProtectionHandler {

    private BlockProtectionHandler() {
    }

    public static void register() {
        // Runs at HIGH priority, before normal-priority listeners.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, (BlockEvent.BreakEvent event) -> {
            // Only a real Level is checked; other accessors let the break through. The block
            // entity is read here so it can be re-sent if the break is denied.
            if (event.getLevel() instanceof Level level
                    && !onBreak(level, event.getPlayer(), event.getPos(), event.getState(),
                    level.m_7702_(event.getPos()))) {
                event.setCanceled(true);
            }
        });
        // onPlace covers single placements and, via the subclass, multi-block ones (beds, doors).
        MinecraftForge.EVENT_BUS.addListener(BlockProtectionHandler::onPlace);

        MinecraftForge.EVENT_BUS.addListener((BlockEvent.CropGrowEvent.Pre event) -> {
            if (!allowCropGrowth(event.getLevel(), event.getPos())) {
                // Crop and tree growth are stopped by setting a DENY result rather than by
                // cancelling the event.
                event.setResult(Event.Result.DENY);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((SaplingGrowTreeEvent event) -> {
            if (!allowTreeGrowth(event.getLevel(), event.getPos())) {
                event.setResult(Event.Result.DENY);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((BlockEvent.FarmlandTrampleEvent event) -> {
            if (event.getLevel() instanceof Level level
                    && !allowTrample(level, event.getPos(), event.getEntity())) {
                event.setCanceled(true);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((ExplosionEvent.Detonate event) ->
                filterExplosion(event.getExplosion(), event.getLevel()));
    }

    // ---------- Placement (incl. multi-block) ----------

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities, or on a non-server level, are never checked.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Multi-block placements (beds, doors) are checked part by part; a single denied part cancels the
        // whole placement.
        List<BlockPos> toCheck;
        // For multi-block placements the snapshots give every affected position, not just the
        // clicked one.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            toCheck = multi.getReplacedBlockSnapshots().stream()
                    .map(s -> s.getPos())
                    .toList();
        } else {
            toCheck = List.of(event.getPos());
        }

        for (BlockPos pos : toCheck) {
            if (!allowPlacement(player, level, pos)) {
                event.setCanceled(true);
                // When f_8906_ is null the client resync is skipped, but the placement stays
                // cancelled.
                if (player.f_8906_ != null) {
                    notifyPlacementDenied(player);
                    // Re-send the server state of every checked position so the client drops its predicted
                    // block, then on the next tick resend the inventory menu so the item stack is corrected.
                    for (BlockPos at : toCheck) {
                        // All checked positions are re-sent, not just the denied one, because the
                        // client predicted every part.
                        player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(level, at));
                    }
                    level.m_7654_().m_6937_(new TickTask(
                            level.m_7654_().m_129921_(), () -> player.f_36095_.m_150429_()));
                }
                // The first denied part ends the loop, so the player gets a single denial message
                // and a single resync.
                return;
            }
        }
    }

    // ---------- Break ----------

    /**
     * @return {@code true} if the break is allowed. When denied, the block and its block entity are
     * re-sent to the client, which had already predicted the break.
     */
    private static boolean onBreak(Level world, Player player, BlockPos pos, BlockState state,
                                   @Nullable BlockEntity blockEntity) {
        // Non-server levels and non-ServerPlayer breakers are always allowed.
        if (!(world instanceof ServerLevel level)) {
            return true;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }
        if (Guard.checkAllow(serverPlayer, level, pos, Flags.BLOCK_BREAK)) {
            return true;
        }
        // Re-sync the denied block and its block entity: the client predicted destruction — push the truth back.
        if (serverPlayer.f_8906_ != null) {
            // The packet is built from the state captured in the event, not re-read from the
            // level.
            serverPlayer.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, state));
            if (blockEntity != null) {
                Packet<ClientGamePacketListener> blockEntityPacket = blockEntity.m_58483_();
                if (blockEntityPacket != null) {
                    serverPlayer.f_8906_.m_9829_(blockEntityPacket);
                }
            }
        }
        return false;
    }

    // ---------- Placement ----------

    /** Whether {@code player} may place a block at {@code pos}. */
    public static boolean allowPlacement(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return Guard.checkAllow(player, level, pos, Flags.BLOCK_PLACE, false);
    }

    /** Tells a player their block placement was denied. */
    public static void notifyPlacementDenied(ServerPlayer player) {
        Guard.sendDenied(player, Flags.BLOCK_PLACE);
    }

    // ---------- Grief ----------

    /**
     * Whether {@code entity} may trample farmland at {@code pos}. Players are checked against {@link
     * Flags#FARMLAND_TRAMPLE} through {@code Guard.checkAllow}; any other trampler falls back to the area's
     * environmental setting for the same flag.
     */
    public static boolean allowTrample(Level level, BlockPos pos, @Nullable Entity entity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return true;
        }
        // Only a ServerPlayer counts as a player here; a null entity falls through to the
        // environmental check.
        if (entity instanceof ServerPlayer player) {
            return Guard.checkAllow(player, serverLevel, pos, Flags.FARMLAND_TRAMPLE);
        }
        return Guard.isEnvAllowed(serverLevel, pos, Flags.FARMLAND_TRAMPLE);
    }

    /** Subject-less environmental gate for crop growth. */
    public static boolean allowCropGrowth(LevelAccessor level, BlockPos pos) {
        return Guard.isEnvAllowed(level, pos, Flags.CROP_GROWTH);
    }

    /** Subject-less environmental gate for tree growth. */
    public static boolean allowTreeGrowth(LevelAccessor level, BlockPos pos) {
        return Guard.isEnvAllowed(level, pos, Flags.TREE_GROWTH);
    }

    // ---------- Explosions ----------

    /** Removes every block the explosion would destroy that falls inside an area protected against its kind. */
    public static void filterExplosion(Explosion explosion, Level level) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        List<BlockPos> blocks = explosion.m_46081_();
        int size = blocks.size();
        // An explosion that destroys no blocks returns before the flag lookup and any area checks.
        if (size == 0) {
            return;
        }
        // The flag is looked up once because every block in one explosion shares the same source.
        Flag flag = explosionFlag(explosion);
        int kept = 0;
        for (int i = 0; i < size; i++) {
            BlockPos pos = blocks.get(i);
            if (Guard.isEnvAllowed(serverLevel, pos, flag)) {
                // This compacts the list in place: allowed positions keep their order at the
                // front. For example, with 5 blocks where indices 0, 2 and 4 are allowed, kept
                // ends at 3 and slots 0 to 2 hold those three.
                blocks.set(kept++, pos);
            }
        }
        if (kept < size) {
            // The explosion's own list is edited rather than replaced, so it must be mutable. The
            // removed positions are simply never destroyed.
            blocks.subList(kept, size).clear();
        }
    }

    /** Picks the explosion flag based on the explosion's source entity type. */
    private static Flag explosionFlag(Explosion explosion) {
        Entity source = explosion.m_253049_();
        if (source instanceof Creeper) {
            return Flags.CREEPER_EXPLOSION;
        }
        if (source instanceof PrimedTnt) {
            return Flags.TNT_EXPLOSION;
        }
        // Any other source, including a null one, falls back to BLOCK_EXPLOSION.
        return Flags.BLOCK_EXPLOSION;
    }
}
