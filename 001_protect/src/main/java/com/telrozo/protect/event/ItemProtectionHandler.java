/*
 * Stops players dropping or picking up items where zone flags deny it. Drops are judged at the
 * player's position and pickups at the item entity's position.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/** Item throw / pickup protection. */
@EventBusSubscriber(modid = "tmpprotect")
public final class ItemProtectionHandler {

    private ItemProtectionHandler() {
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // The check uses where the player stands, not where the item would land.
        if (!Guard.checkAllow(player, level, player.blockPosition(), Flags.ITEM_DROP)) {
            event.setCanceled(true);
            // The tossed stack has already left the inventory; give it back
            // so the drop isn't lost.
            player.getInventory().add(event.getEntity().getItem());
            // Pushes the restored inventory to the client so the returned stack shows up at once.
            player.containerMenu.broadcastChanges();
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!Guard.checkAllow(player, level, event.getItemEntity().blockPosition(),
                Flags.ITEM_PICKUP, false)) {
            // TriState.FALSE forces the pickup to fail and leaves the item entity on the ground;
            // otherwise the default lets vanilla decide.
            event.setCanPickup(TriState.FALSE);
        }
    }
}
