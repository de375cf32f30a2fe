package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/**
 * Item action flags:
 * <ul>
 *   <li>{@link Flags#ITEM_DROP} — dropping the selected stack and tossing items; a
 *       refused toss is returned to the player's inventory.
 *   <li>{@link Flags#ITEM_PICKUP} — cancels {@code EntityItemPickupEvent}.
 * </ul>
 * Bypassing players are exempt via {@link Guard#checkAllow}. Every refusal calls
 * {@link #resyncInventory}.
 */
public final class ItemProtectionHandler {

    private ItemProtectionHandler() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((EntityItemPickupEvent event) -> {
            if (!allowPickup(event.getEntity(), event.getItem())) event.setCanceled(true);
        });
        MinecraftForge.EVENT_BUS.addListener((ItemTossEvent event) -> {
            // Only server players are checked. The toss is cancelled only when refuseToss reports
            // that the whole stack went back, so a partial return lets the leftover still be
            // tossed.
            if (event.getPlayer() instanceof ServerPlayer player
                    && refuseToss(player, event.getEntity().getItem())) event.setCanceled(true);
        });
    }

    /**
     * Returns whether dropping the selected stack must be refused; resyncs the inventory
     * on refusal.
     */
    public static boolean refuseSelectedDrop(ServerPlayer player) {
        // An empty selected stack has nothing to drop, so there is nothing to refuse.
        if (player.m_150109_().m_36056_().m_41619_()) return false;
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        if (Guard.checkAllow(player, level, player.m_20183_(), Flags.ITEM_DROP)) return false;
        resyncInventory(player);
        return true;
    }

    /**
     * Returns whether tossing {@code stack} must be refused. On denial the stack is given
     * back to the inventory; true only when all of it fit back in.
     */
    public static boolean refuseToss(ServerPlayer player, net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || com.telrozo.protect.hook.ItemTossScope.isExempt()) return false;
        // Only tosses by a living, still connected player are checked.
        if (!player.m_6084_() || player.m_9232_()) return false;
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        if (Guard.checkAllow(player, level, player.m_20183_(), Flags.ITEM_DROP)) return false;
        // The stack is changed in place. After this call it holds only what did not fit back.
        giveBack(player.m_150109_(), stack);
        resyncInventory(player);
        // False here means part of the stack could not be returned, and the toss then goes ahead
        // with only that remainder.
        return stack.m_41619_();
    }

    /** Single decision point for item pickup. */
    public static boolean allowPickup(Player entity, ItemEntity item) {
        if (!(entity instanceof ServerPlayer player)) return true;
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        return Guard.checkAllow(player, level, item.m_20183_(), Flags.ITEM_PICKUP, false);
    }

    /**
     * Merge {@code stack} back into {@code inventory}: combine with an existing stack
     * with room first, then fill a free slot. Whatever does not fit stays in
     * {@code stack}.
     */
    private static void giveBack(Inventory inventory,
                                 net.minecraft.world.item.ItemStack stack) {
        while (!stack.m_41619_()) {
            int slot = inventory.m_36050_(stack);
            if (slot == -1) slot = inventory.m_36062_();
            // With neither a matching slot nor a free slot, the rest stays in stack.
            if (slot == -1) return;
            // Room is the lower of the two caps minus what the slot already holds. For example,
            // caps 64 and 99 with 40 held give room 24.
            int room = Math.min(stack.m_41741_(), inventory.m_6893_())
                    - inventory.m_8020_(slot).m_41613_();
            // Stopping at zero or less matters: taking no items would leave stack unchanged and
            // the loop would never end.
            if (room <= 0) return;
            net.minecraft.world.item.ItemStack part = stack.m_41620_(room);
            inventory.m_36040_(slot, part);
            if (!part.m_41619_()) {
                // m_41620_ already deducted from stack; restore the part that was not added.
                stack.m_41769_(part.m_41613_());
                return;
            }
        }
    }

    /** Resends the open menu and, when it differs, the player's inventory menu. */
    private static void resyncInventory(ServerPlayer player) {
        // A refused action can already show on the client, so both menus are resent to restore its
        // view.
        player.f_36096_.m_150429_();
        if (player.f_36096_ != player.f_36095_) {
            player.f_36095_.m_150429_();
        }
    }
}
