/*
 * Gates player right-clicks on blocks, items and entities, plus ender-pearl and chorus-fruit
 * teleports, against zone flags. Block and item clicks first test the item block list, global and
 * then per-zone, and cancel outright on a hit. Otherwise they map the item or block to a specific
 * flag and ask Guard.checkAllow. On block clicks a refusal disables only the item use or only the
 * block use, so the other half of the interaction can still go ahead. The teleport handlers test
 * the positions involved when the teleport event itself fires.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * World-interaction protection: blocks (containers, machines, fluids),
 * throwables, vehicles/eggs, leads, mobs-to-buckets, NPCs, ender pearls and
 * chorus fruit, and the item-based block-list protection.
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class InteractionProtectionHandler {

    private InteractionProtectionHandler() {
    }

    /** Right-click on a block. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Block clicks use the clicked block's position to find the zone; onRightClickItem uses
        // the player's own position instead.
        BlockPos pos = event.getPos();
        ItemStack stack = event.getItemStack();
        Item item = stack.getItem();

        // The zone editor wand is never restricted.
        if (item instanceof ZoneEditorItem) return;

        // Global / per-zone block-list protection.
        if (isItemBlocked(level, pos, stack)) {
            // Cancelling the whole event stops both block and item use; Guard.sendDenied reports
            // the ITEMBLOCKS refusal to the player.
            event.setCanceled(true);
            Guard.sendDenied(player, Flags.ITEMBLOCKS);
            return;
        }

        // Item-specific action flags: a refusal stops the item, not the block's own use.
        Flag itemFlag = itemActionFlag(item);
        // A null flag means the item has no dedicated rule. Item and block checks are independent:
        // a denied PLACE_FLUIDS on a water bucket still lets a chest open if CONTAINER_ACCESS is
        // allowed.
        if (itemFlag != null) {
            if (!Guard.checkAllow(player, level, pos, itemFlag)) {
                event.setUseItem(TriState.FALSE);
            }
        }

        // Block-specific interaction flags.
        BlockState state = level.getBlockState(pos);
        // Doors, trapdoors, buttons, levers, gates and container or menu blocks get their own
        // flag. The return that follows keeps BLOCK_INTERACT from also being tested for them.
        Flag blockFlag = blockActionFlag(level, pos, state);
        if (blockFlag != null) {
            if (!Guard.checkAllow(player, level, pos, blockFlag)) {
                event.setUseBlock(TriState.FALSE);
            }
            return;
        }

        // Generic block interaction.
        if (!Guard.checkAllow(player, level, pos, Flags.BLOCK_INTERACT, false)) {
            event.setUseBlock(TriState.FALSE);
        }
    }

    /** Right-click with an item. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // An item used in the air has no target block, so the player's own position picks the
        // zone.
        BlockPos pos = player.blockPosition();
        ItemStack stack = event.getItemStack();
        Item item = stack.getItem();

        // Item-block-list protection still applies when used in the air.
        if (isItemBlocked(level, pos, stack)) {
            event.setCanceled(true);
            Guard.sendDenied(player, Flags.ITEMBLOCKS);
            return;
        }

        // Boats are gated here, while minecarts need a clicked rail and go through itemActionFlag
        // on block clicks.
        if (item instanceof BoatItem) {
            if (!Guard.checkAllow(player, level, pos, Flags.VEHICLE_PLACE)) event.setCanceled(true);
        } else if (item == Items.ENDER_PEARL) {
            if (!Guard.checkAllow(player, level, pos, Flags.ENDER_PEARL)) event.setCanceled(true);
        } else if (item == Items.CHORUS_FRUIT) {
            if (!Guard.checkAllow(player, level, pos, Flags.CHORUS_FRUIT)) event.setCanceled(true);
        } else if (isThrowable(item)) {
            if (!Guard.checkAllow(player, level, pos, Flags.ITEM_THROW)) event.setCanceled(true);
        }
    }

    /** Right-click on an entity (lead, bucket-fish, villager). */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Every check below uses the target entity's position, not the player's.
        Entity target = event.getTarget();
        BlockPos pos = target.blockPosition();
        ItemStack stack = event.getItemStack();

        // Each denial returns at once, but a passing check falls through. A lead used on a
        // villager is therefore tested against LEASH and then NPC_INTERACT.
        if (stack.getItem() == Items.LEAD && target instanceof Mob) {
            if (!Guard.checkAllow(player, level, pos, Flags.LEASH)) {
                event.setCanceled(true);
                return;
            }
        }
        // Only a water bucket aimed at a Mob counts, which covers scooping fish and other
        // bucketable mobs.
        if (stack.getItem() == Items.WATER_BUCKET && target instanceof Mob) {
            if (!Guard.checkAllow(player, level, pos, Flags.MOB_BUCKET)) {
                event.setCanceled(true);
                return;
            }
        }
        // Applies to villagers and wandering traders whatever item is held, including an empty
        // hand.
        if (target instanceof AbstractVillager) {
            if (!Guard.checkAllow(player, level, pos, Flags.NPC_INTERACT)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onEnderPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        ServerPlayer player = event.getPlayer();
        // Pearls that report no player are ignored.
        if (player == null) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // The traveller must be allowed at both origin and landing point.
        if (!Guard.checkAllow(player, level, player.blockPosition(), Flags.ENDER_PEARL)
                || !Guard.checkAllow(player, level, event.getPearlEntity().blockPosition(), Flags.ENDER_PEARL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onChorusTeleport(EntityTeleportEvent.ChorusFruit event) {
        if (!(event.getEntityLiving() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only the player's position before the jump is tested.
        if (!Guard.checkAllow(player, level, player.blockPosition(), Flags.CHORUS_FRUIT)) {
            event.setCanceled(true);
        }
    }

    // ----------------------------------------------------------------- helpers

    @Nullable
    private static Flag itemActionFlag(Item item) {
        // MobBucketItem is checked before BucketItem because it is a subclass. Among plain
        // buckets, the empty bucket maps to SCOOP_FLUIDS and any other BucketItem maps to
        // PLACE_FLUIDS.
        if (item instanceof SpawnEggItem) return Flags.SPAWN_EGG;
        if (item == Items.LEAD) return Flags.LEASH;
        if (item instanceof MobBucketItem) return Flags.MOB_BUCKET;
        if (item instanceof BucketItem) {
            return item == Items.BUCKET ? Flags.SCOOP_FLUIDS : Flags.PLACE_FLUIDS;
        }
        if (item instanceof HoeItem) return Flags.TILL_FARMLAND;
        if (item instanceof AxeItem) return Flags.STRIP_WOOD; // strip / wax interactions
        if (item instanceof ShovelItem) return Flags.SHOVEL_PATH;
        if (item instanceof MinecartItem) return Flags.VEHICLE_PLACE;
        return null;
    }

    @Nullable
    private static Flag blockActionFlag(ServerLevel level, BlockPos pos, BlockState state) {
        // The specific block classes are tested first. Then a block entity implementing Container,
        // such as a chest or hopper, maps to CONTAINER_ACCESS, and so does any block that offers a
        // menu, such as a crafting table. Everything else gets null.
        if (state.getBlock() instanceof DoorBlock) return Flags.DOOR;
        if (state.getBlock() instanceof TrapDoorBlock) return Flags.TRAPDOOR;
        if (state.getBlock() instanceof ButtonBlock) return Flags.BUTTON;
        if (state.getBlock() instanceof LeverBlock) return Flags.LEVER;
        if (state.getBlock() instanceof FenceGateBlock) return Flags.GATE;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof Container) return Flags.CONTAINER_ACCESS;
        MenuProvider providerIfPresent = state.getMenuProvider(level, pos);
        if (providerIfPresent != null) return Flags.CONTAINER_ACCESS;
        return null;
    }

    /**
     * Covers eggs, snowballs, bottles o' enchanting and every ThrowablePotionItem, meaning splash
     * and lingering potions.
     */
    private static boolean isThrowable(Item item) {
        return item == Items.EGG
                || item == Items.SNOWBALL
                || item == Items.EXPERIENCE_BOTTLE
                || item instanceof ThrowablePotionItem;
    }

    /**
     * Turns the stack's item into its registry id, e.g. "minecraft:ender_pearl". It then checks
     * the manager's global list, then the ITEMBLOCKS list that FlagResolver resolves for the
     * primary zone at this position. An empty hand or an unregistered item is never blocked.
     */
    private static boolean isItemBlocked(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return false;
        String id = key.toString();

        ZoneManager mgr = ZoneManager.get(level);
        if (mgr.isItemBlocked(id)) return true;

        // The dimension id, e.g. "minecraft:overworld", together with the coordinates selects the
        // primary zone.
        String dimension = level.dimension().location().toString();
        Zone zone = mgr.primaryZoneAt(dimension, pos.getX(), pos.getY(), pos.getZ());
        List<String> list = FlagResolver.resolveList(
                mgr, zone, dimension, Flags.ITEMBLOCKS);
        return FlagResolver.listContains(list, id);
    }
}
