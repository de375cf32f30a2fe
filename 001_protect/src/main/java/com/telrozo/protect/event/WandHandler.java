/*
 * Turns clicks made with the zone editor wand on the server into a region selection. Left-clicking
 * a block sets corner 1, right-clicking a block sets corner 2, and right-clicking air either sends
 * a zone snapshot or, while sneaking, toggles between view and edit mode. Each handler runs at
 * highest priority and cancels the event, so the normal block breaking or item use does not
 * happen. Corners are stored per player UUID in PlayerSelection, and the selection size is
 * reported once both are set.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.network.ZoneSync;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 抢在方块/物品的默认交互前拦截：取消原版点击行为，改成「设第一/第二角」。
 * 只处理 ServerPlayer。
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class WandHandler {
    private WandHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getItemStack().getItem() instanceof ZoneEditorItem)) return;
        // Cancelling stops the held item from breaking or hitting the block; only the corner is
        // recorded.
        event.setCanceled(true);
        setCorner(player, event.getPos(), 1);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getItemStack().getItem() instanceof ZoneEditorItem)) return;
        event.setCanceled(true);
        setCorner(player, event.getPos(), 2);
    }

    /**
     * 空气右键 → RightClickItem 事件。手持 ZoneEditorItem 时：
     * - 普通右键：发送区域快照；
     * - 潜行 + 右键：切换「编辑/查看」两种模式。
     * 方块右键（放角）走 onRightClickBlock。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof ZoneEditorItem)) return;
        // The event is cancelled before the block check, so normal item use is blocked even when
        // this handler then does nothing.
        event.setCanceled(true);
        // 指向方块时交给 onRightClickBlock 处理，这里不再做任何事。
        HitResult hit = player.pick(5.0, 1.0F, false);
        if (hit.getType() == HitResult.Type.BLOCK) return;
        if (player.isShiftKeyDown()) {
            // The mode is toggled first and then read back, so the message shows the mode now in
            // effect.
            ZoneEditorItem.toggleViewMode(stack);
            boolean view = ZoneEditorItem.isViewMode(stack);
            player.displayClientMessage(
                    view ? Component.translatable("tmpprotect.wand.mode.view").withStyle(ChatFormatting.AQUA)
                         : Component.translatable("tmpprotect.wand.mode.edit").withStyle(ChatFormatting.GREEN),
                    true);
        } else {
            ZoneSync.sendSnapshot(player);
        }
    }

    private static void setCorner(ServerPlayer player, BlockPos pos, int which) {
        // Any value other than 1 sets the second corner.
        if (which == 1) PlayerSelection.setPos1(player.getUUID(), pos);
        else PlayerSelection.setPos2(player.getUUID(), pos);
        player.displayClientMessage(
                Component.translatable("tmpprotect.wand.pos_set", which, pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.YELLOW), true);
        BlockPos a = PlayerSelection.getPos1(player.getUUID());
        BlockPos b = PlayerSelection.getPos2(player.getUUID());
        if (a != null && b != null) {
            // Extents include both corners; for example, x = 10 and x = 12 give 3 blocks.
            int dx = Math.abs(a.getX() - b.getX()) + 1;
            int dy = Math.abs(a.getY() - b.getY()) + 1;
            int dz = Math.abs(a.getZ() - b.getZ()) + 1;
            // Casting the first factor makes the whole product long; for example, 40000 × 400 ×
            // 40000 = 640,000,000,000, which would overflow int.
            long vol = (long) dx * dy * dz;
            player.sendSystemMessage(
                    Component.translatable("tmpprotect.wand.selection", dx, dy, dz, vol)
                            .withStyle(ChatFormatting.GRAY));
        }
    }
}
