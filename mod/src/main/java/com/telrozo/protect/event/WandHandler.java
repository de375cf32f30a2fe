/*
 * Handles the zone editor item: a left click on a block sets corner 1, a right click on a block
 * sets corner 2, and using the item while not aimed at a block either toggles view/edit mode when
 * sneaking or sends a zone snapshot. The HIGH-priority listeners cancel the event whenever a
 * handler returns something other than PASS, so the wand's clicks do not reach normal block
 * handling. Corners are stored in PlayerSelection; LAST_CORNER holds each player's latest corner
 * click so repeats within REPEAT_WINDOW_TICKS only update the selection silently, and it is
 * cleared on logout.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.Msg;
import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.network.ZoneSync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/** Zone Editor item interactions. */
public final class WandHandler {

    /**
     * One corner click: which corner (1 or 2), the block clicked and the server tick it happened
     * on.
     */
    private record CornerClick(int index, BlockPos pos, int tick) { }

    /** A repeated click on the same corner within this window is ignored. */
    private static final int REPEAT_WINDOW_TICKS = 10;
    private static final Map<UUID, CornerClick> LAST_CORNER = new HashMap<>();

    private WandHandler() { }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH,
                (PlayerInteractEvent.LeftClickBlock e) -> {
                    // Only the START action counts, so one press sets a corner once rather than on
                    // every action the same press produces.
                    if (e.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
                    // Events whose level has f_46443_ set are ignored, so no cancellation or block
                    // resend happens for them.
                    if (e.getLevel().f_46443_) return;
                    InteractionResult result = onLeftClickBlock(
                            e.getEntity(), e.getLevel(), e.getHand(), e.getPos(), e.getFace());
                    if (result != InteractionResult.PASS) {
                        e.setCanceled(true);
                        // After cancelling, the server sends the clicked block's current state to
                        // the player, so the client's view of that block is refreshed from the
                        // server.
                        if (e.getEntity() instanceof ServerPlayer sp && sp.f_8906_ != null) {
                            sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(e.getLevel(), e.getPos()));
                        }
                    }
                });

        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH,
                (PlayerInteractEvent.RightClickBlock e) -> {
                    InteractionResult result = onRightClickBlock(
                            e.getEntity(), e.getLevel(), e.getHand(), e.getHitVec());
                    if (result != InteractionResult.PASS) {
                        e.setCanceled(true);
                        // The cancellation result is set so the event reports the handler's result
                        // instead of the default.
                        e.setCancellationResult(result);
                    }
                });

        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH,
                (PlayerInteractEvent.RightClickItem e) -> {
                    InteractionResultHolder<ItemStack> result =
                            onUse(e.getEntity(), e.getLevel(), e.getHand());
                    // The event is cancelled only when the holder's result is not PASS.
                    if (result.m_19089_() != InteractionResult.PASS) {
                        e.setCanceled(true);
                        e.setCancellationResult(result.m_19089_());
                    }
                });

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) ->
                LAST_CORNER.remove(e.getEntity().m_20148_()));
    }

    private static InteractionResult onLeftClickBlock(Player player, Level level, InteractionHand hand,
                                                      BlockPos pos, Direction face) {
        // Any other item in the used hand returns PASS so the click is left to normal handling.
        if (!(player.m_21120_(hand).m_41720_() instanceof ZoneEditorItem)) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set the click is still consumed, but no corner is set.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        setCorner(sp, pos, 1);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult onRightClickBlock(Player player, Level level, InteractionHand hand,
                                                       BlockHitResult hit) {
        if (!(player.m_21120_(hand).m_41720_() instanceof ZoneEditorItem)) {
            return InteractionResult.PASS;
        }
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        setCorner(sp, hit.m_82425_(), 2);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResultHolder<ItemStack> onUse(Player player, Level level,
                                                            InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof ZoneEditorItem)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Spectators cannot use the wand.
        if (sp.m_5833_()) return InteractionResultHolder.m_19098_(stack);

        // When the ray trace hits a block, neither the mode toggle nor the snapshot happens, and
        // the holder from the last line is still returned.
        HitResult hit = sp.m_19907_(5.0D, 1.0F, false);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            if (sp.m_6144_()) {
                // Sneak-using the wand in the air toggles view/edit mode.
                ZoneEditorItem.toggleViewMode(stack);
                Component status = ZoneEditorItem.isViewMode(stack)
                        ? Msg.info(Component.m_237115_("tmpprotect.wand.mode.view").m_6270_(Msg.KEY_STYLE))
                        : Msg.info(Component.m_237115_("tmpprotect.wand.mode.edit").m_6270_(Msg.KEY_STYLE));
                sp.m_5661_(status, true);
            } else {
                ZoneSync.sendSnapshot(sp);
            }
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * The corner is stored before the repeat check, so repeated clicks still update the selection;
     * only the chat feedback is suppressed.
     */
    private static void setCorner(ServerPlayer player, BlockPos pos, int index) {
        if (index == 1) {
            PlayerSelection.setPos1(player.m_20148_(), pos);
        } else {
            PlayerSelection.setPos2(player.m_20148_(), pos);
        }
        if (isRepeat(player, pos, index)) return;

        player.m_5661_(Msg.info(
                Component.m_237110_("tmpprotect.wand.pos_set", index,
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_())), true);

        BlockPos p1 = PlayerSelection.getPos1(player.m_20148_());
        BlockPos p2 = PlayerSelection.getPos2(player.m_20148_());
        // Sizes count blocks inclusively: corners (0,64,0) and (9,70,4) give 10 x 7 x 5 = 350
        // blocks; the product is taken as a long so large selections do not overflow int.
        if (p1 != null && p2 != null) {
            int w = Math.abs(p1.m_123341_() - p2.m_123341_()) + 1;
            int h = Math.abs(p1.m_123342_() - p2.m_123342_()) + 1;
            int d = Math.abs(p1.m_123343_() - p2.m_123343_()) + 1;
            long volume = (long) w * h * d;
            player.m_213846_(Msg.info(
                    Component.m_237110_("tmpprotect.wand.selection", w, h, d, volume)));
        }
    }

    private static boolean isRepeat(ServerPlayer player, BlockPos pos, int index) {
        // now is the value of f_8924_.m_129921_(), compared against the tick stored with the
        // previous click.
        int now = player.f_8924_.m_129921_();
        // The new click is stored on every call, so the window is measured from the latest click:
        // the same corner at ticks 100, 108 and 116 is suppressed both times, while a single
        // repeat at tick 111 after tick 100 is 11 ticks apart and is reported.
        CornerClick previous = LAST_CORNER.put(
                player.m_20148_(), new CornerClick(index, pos.m_7949_(), now));
        return previous != null && previous.index() == index
                && previous.pos().equals(pos) && now - previous.tick() <= REPEAT_WINDOW_TICKS;
    }
}
