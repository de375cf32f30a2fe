package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Enforces usage-based flags that fire as a direct result of a player action:
 *
 * <ul>
 *   <li>{@link Flags#DOOR} / {@link Flags#TRAPDOOR} — opening &amp; closing doors/trapdoors
 *   <li>{@link Flags#BUTTON} / {@link Flags#LEVER} — pressing buttons &amp; flipping levers
 *   <li>{@link Flags#GATE} — opening &amp; closing fence gates
 *   <li>{@link Flags#ITEMBLOCKS} — per-zone and global item blocklists
 *   <li>{@link Flags#CONTAINER_ACCESS} — opening containers and any block with a menu
 *   <li>{@link Flags#VEHICLE_PLACE} / {@link Flags#ENDER_PEARL} /
 *       {@link Flags#CHORUS_FRUIT} — placing boats/minecarts and teleporting
 *   <li>{@link Flags#SPAWN_EGG} / {@link Flags#LEASH} / {@link Flags#MOB_BUCKET} /
 *       {@link Flags#NPC_INTERACT} — mob and villager interaction
 *   <li>{@link Flags#SCOOP_FLUIDS} / {@link Flags#PLACE_FLUIDS} — bucket fill/place
 *   <li>{@link Flags#TILL_FARMLAND} / {@link Flags#STRIP_WOOD} /
 *       {@link Flags#SHOVEL_PATH} — hoe/axe/shovel tool use
 *   <li>{@link Flags#ITEM_THROW} — throwable items
 * </ul>
 *
 * <p>Denials resync the open menu (via {@link #resyncInventory}) so the client does not
 * keep a predicted item change.
 */
public final class InteractionProtectionHandler {

    private InteractionProtectionHandler() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(InteractionProtectionHandler::onRightClickBlock);
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
            InteractionResultHolder<ItemStack> result = onUseItem(
                    event.getEntity(), event.getLevel(), event.getHand());
            cancelUnlessPass(event, result.m_19089_());
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) ->
                cancelUnlessPass(event, onUseEntity(event.getEntity(), event.getLevel(), event.getHand(),
                        event.getTarget(), new EntityHitResult(event.getTarget(), event.getLocalPos()))));
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) ->
                cancelUnlessPass(event, onUseEntity(event.getEntity(), event.getLevel(), event.getHand(),
                        event.getTarget(), null)));
        MinecraftForge.EVENT_BUS.addListener((EntityTeleportEvent.EnderPearl event) -> {
            if (!allowEnderPearlTeleport(event.getPlayer(), event.getPearlEntity())) event.setCanceled(true);
        });
        MinecraftForge.EVENT_BUS.addListener((EntityTeleportEvent.ChorusFruit event) -> {
            if (!allowChorusTeleport(event.getEntityLiving())) event.setCanceled(true);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                REFUSED_USE_ON.remove(event.getEntity().m_20148_()));
    }

    /**
     * Cancels the event for any non-{@code PASS} result and, where the event supports it,
     * copies that result onto its cancellation result.
     */
    private static void cancelUnlessPass(PlayerInteractEvent event, InteractionResult result) {
        if (result == InteractionResult.PASS || !event.isCancelable()) return;
        event.setCanceled(true);
        if (event instanceof PlayerInteractEvent.RightClickItem rightClickItem) {
            rightClickItem.setCancellationResult(result);
        }
        if (event instanceof PlayerInteractEvent.EntityInteract entityInteract) {
            entityInteract.setCancellationResult(result);
        }
        if (event instanceof PlayerInteractEvent.EntityInteractSpecific entityInteractSpecific) {
            entityInteractSpecific.setCancellationResult(result);
        }
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (player.m_5833_()) return;

        InteractionResult result = onUseBlock(player, level, event.getHand(), event.getHitVec());
        // CONSUME: only the held item's own flag refused it; the block itself may still be used.
        if (result == InteractionResult.CONSUME) event.setUseItem(Event.Result.DENY);
        else if (result != InteractionResult.PASS) {
            event.setCanceled(true);
            event.setCancellationResult(result);
            return;
        }
        if (event.getUseBlock() == Event.Result.DENY) return;
        // Mirror vanilla: a sneaking player holding items skips the block itself, unless
        // the held items opt back into the block via doesSneakBypassUse.
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        BlockPos pos = event.getPos();
        boolean holding = !main.m_41619_() || !off.m_41619_();
        boolean skipsBlock = player.m_36341_() && holding
                && (!main.doesSneakBypassUse(level, pos, player)
                || !off.doesSneakBypassUse(level, pos, player));
        if (event.getUseBlock() != Event.Result.ALLOW && skipsBlock) return;
        if (!allowBlockUse(player, level, pos, level.m_8055_(pos))) {
            event.setUseBlock(Event.Result.DENY);
        }
    }

    /**
     * Item-on-block checks: {@link Flags#ITEMBLOCKS}, then the held item's own flag at the
     * clicked block, whose refusal ({@code CONSUME}) leaves the block's own use to its flag.
     * A refusal is remembered for the item-use follow-up.
     */
    private static InteractionResult onUseBlock(Player user, Level world, InteractionHand hand, BlockHitResult hit) {
        if (!(user instanceof ServerPlayer player)) return InteractionResult.PASS;
        if (!(world instanceof ServerLevel level)) return InteractionResult.PASS;
        BlockPos pos = hit.m_82425_();
        ItemStack stack = player.m_21120_(hand);
        // The zone editor tool must always work — flags never block the tool itself.
        if (stack.m_41720_() instanceof com.telrozo.protect.item.ZoneEditorItem) return InteractionResult.PASS;
        if (isItemBlocked(level, pos, stack)) {
            Guard.sendDenied(player, Flags.ITEMBLOCKS);
            return refuseUseOn(player, hand);
        }
        Flag itemFlag = itemActionFlag(stack.m_41720_());
        if (itemFlag != null && !Guard.checkAllow(player, level, pos, itemFlag)) {
            refuseUseOn(player, hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Block-interaction check: doors, trapdoors, gates, buttons and levers map to their
     * own flags; anything that opens a menu maps to {@link Flags#CONTAINER_ACCESS}; the
     * general {@link Flags#BLOCK_INTERACT} flag gates whatever remains.
     */
    public static boolean allowBlockUse(Player user, Level world, BlockPos pos, BlockState state) {
        if (!(user instanceof ServerPlayer player)) return true;
        if (!(world instanceof ServerLevel level)) return true;
        Flag blockFlag = blockActionFlag(level, pos, state);
        if (blockFlag != null) {
            return Guard.checkAllow(player, level, pos, blockFlag);
        }
        return Guard.checkAllow(player, level, pos, Flags.BLOCK_INTERACT, false);
    }

    private static InteractionResultHolder<ItemStack> onUseItem(
            Player user, Level world, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        if (!(user instanceof ServerPlayer player)) return InteractionResultHolder.m_19098_(stack);
        if (!(world instanceof ServerLevel level)) return InteractionResultHolder.m_19098_(stack);
        if (player.m_5833_()) return InteractionResultHolder.m_19098_(stack);
        // Items on cooldown cannot be used anyway.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResultHolder.m_19098_(stack);

        // An item use right after a refused item-on-block use with the same hand is its
        // follow-up and is refused as well.
        if (isFollowUpOfRefusedUseOn(player, hand)) return refuse(player, stack);

        BlockPos pos = player.m_20183_();
        net.minecraft.world.item.Item item = stack.m_41720_();
        if (isItemBlocked(level, pos, stack)) {
            Guard.sendDenied(player, Flags.ITEMBLOCKS);
            return refuse(player, stack);
        }
        if (item instanceof BoatItem) {
            return allowOrRefuse(player, stack, Guard.checkAllow(player, level, pos, Flags.VEHICLE_PLACE));
        }
        if (item == Items.f_42584_) {
            return allowOrRefuse(player, stack, Guard.checkAllow(player, level, pos, Flags.ENDER_PEARL));
        }
        if (item == Items.f_42730_) {
            return allowOrRefuse(player, stack, Guard.checkAllow(player, level, pos, Flags.CHORUS_FRUIT));
        }
        if (isThrowable(item)) {
            return allowOrRefuse(player, stack, Guard.checkAllow(player, level, pos, Flags.ITEM_THROW));
        }
        BlockPos target = aimedUseTarget(level, player, item);
        if (target != null) {
            Flag flag = itemActionFlag(item);
            if (flag != null && !Guard.checkAllow(player, level, target, flag)) {
                return refuse(player, stack);
            }
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * @param hit the hit position for {@code EntityInteractSpecific}, null for
     *            {@code EntityInteract}
     */
    private static InteractionResult onUseEntity(
            Player user, Level world, InteractionHand hand, Entity target, @Nullable EntityHitResult hit) {
        if (!(user instanceof ServerPlayer player)) return InteractionResult.PASS;
        if (!(world instanceof ServerLevel level)) return InteractionResult.PASS;
        if (player.m_5833_()) return InteractionResult.PASS;
        BlockPos pos = target.m_20183_();
        ItemStack stack = player.m_21120_(hand);
        boolean positional = hit != null;
        if (CombatProtectionHandler.isDecoration(target)) {
            boolean allowed = positional
                    ? Guard.checkAllow(player, level, pos, Flags.DECORATION_INTERACT)
                    : Guard.isEnvAllowed(level, pos, Flags.DECORATION_INTERACT)
                            || Guard.canBypass(player, level, pos);
            return allowed ? InteractionResult.PASS : refuse(player);
        }
        // The positional event only gates decorations; the plain entity event checks the rest.
        if (positional) return InteractionResult.PASS;
        if (stack.m_41720_() == Items.f_42655_ && target instanceof Mob) {
            if (!Guard.checkAllow(player, level, pos, Flags.LEASH)) return refuse(player);
        }
        if (stack.m_41720_() == Items.f_42447_ && target instanceof Mob) {
            if (!Guard.checkAllow(player, level, pos, Flags.MOB_BUCKET)) return refuse(player);
        }
        if (target instanceof AbstractVillager
                && !Guard.checkAllow(player, level, pos, Flags.NPC_INTERACT)) {
            return refuse(player);
        }
        return InteractionResult.PASS;
    }

    /** Pearl teleport: the traveller must be allowed at both origin and landing point. */
    public static boolean allowEnderPearlTeleport(ServerPlayer player, Entity pearl) {
        if (!(pearl.m_9236_() instanceof ServerLevel level)) return true;
        return Guard.checkAllow(player, level, player.m_20183_(), Flags.ENDER_PEARL)
                && Guard.checkAllow(player, level, pearl.m_20183_(), Flags.ENDER_PEARL);
    }

    /** Chorus fruit teleport: only the player's current position is checked. */
    public static boolean allowChorusTeleport(net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return true;
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        return Guard.checkAllow(player, level, player.m_20183_(), Flags.CHORUS_FRUIT);
    }

    /** The flag matching an item's use on a block, or null. */
    @Nullable
    private static Flag itemActionFlag(net.minecraft.world.item.Item item) {
        if (item instanceof SpawnEggItem) return Flags.SPAWN_EGG;
        if (item == Items.f_42655_) return Flags.LEASH;
        if (item instanceof MobBucketItem) return Flags.MOB_BUCKET;
        if (item instanceof BucketItem) {
            return item == Items.f_42446_ ? Flags.SCOOP_FLUIDS : Flags.PLACE_FLUIDS;
        }
        if (item instanceof HoeItem) return Flags.TILL_FARMLAND;
        if (item instanceof AxeItem) return Flags.STRIP_WOOD;
        if (item instanceof ShovelItem) return Flags.SHOVEL_PATH;
        if (item instanceof MinecartItem) return Flags.VEHICLE_PLACE;
        // Hanging entities and armor stands place onto walls/floors — BLOCK_PLACE covers them.
        if (item instanceof HangingEntityItem || item instanceof ArmorStandItem) return Flags.BLOCK_PLACE;
        return null;
    }

    /** The block-action flag matching a clicked block, or null for generic interact. */
    @Nullable
    private static Flag blockActionFlag(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof DoorBlock) return Flags.DOOR;
        if (state.m_60734_() instanceof TrapDoorBlock) return Flags.TRAPDOOR;
        if (state.m_60734_() instanceof ButtonBlock) return Flags.BUTTON;
        if (state.m_60734_() instanceof LeverBlock) return Flags.LEVER;
        if (state.m_60734_() instanceof FenceGateBlock) return Flags.GATE;
        if (level.m_7702_(pos) instanceof Container) return Flags.CONTAINER_ACCESS;
        MenuProvider menu = state.m_60750_(level, pos);
        if (menu != null) return Flags.CONTAINER_ACCESS;
        return null;
    }

    private static boolean isThrowable(net.minecraft.world.item.Item item) {
        return item == Items.f_42521_ || item == Items.f_42452_
                || item == Items.f_42612_ || item instanceof ThrowablePotionItem;
    }

    /**
     * Checks the global item blocklist and the {@link Flags#ITEMBLOCKS} list resolved for
     * the primary zone at {@code pos}.
     */
    private static boolean isItemBlocked(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (key == null) return false;
        String id = key.toString();
        ZoneManager mgr = ZoneManager.get(level);
        if (mgr.isItemBlocked(id)) return true;
        String dimension = level.m_46472_().m_135782_().toString();
        Zone zone = mgr.primaryZoneAt(dimension, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        List<String> list = FlagResolver.resolveList(mgr, zone, dimension, Flags.ITEMBLOCKS);
        return FlagResolver.listContains(list, id);
    }

    /**
     * The block a bucket or spawn egg used in the air would act on, found by a look
     * raycast. Null when nothing is targeted or the item is neither.
     */
    @Nullable
    private static BlockPos aimedUseTarget(ServerLevel level, ServerPlayer player, net.minecraft.world.item.Item item) {
        boolean bucket = item instanceof BucketItem;
        if (!bucket && !(item instanceof SpawnEggItem)) return null;
        boolean fullBucket = bucket && item != Items.f_42446_;
        BlockHitResult hit = playerPovHit(level, player,
                fullBucket ? ClipContext.Fluid.NONE : ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return null;
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (!bucket) {
            // Spawn eggs used in the air only act on a liquid block.
            return state.m_60734_() instanceof LiquidBlock ? pos : null;
        }
        if (!fullBucket) return pos;
        // Water places into a waterloggable block; otherwise the fluid goes next to the hit face.
        boolean waterBucket = item == Items.f_42447_ || item instanceof MobBucketItem;
        return waterBucket && state.m_60734_() instanceof LiquidBlockContainer
                ? pos : pos.m_121945_(hit.m_82434_());
    }

    /** Eye→5-block look ray. */
    private static BlockHitResult playerPovHit(ServerLevel level, ServerPlayer player, ClipContext.Fluid fluid) {
        float xRot = player.m_146909_();
        float yRot = player.m_146908_();
        Vec3 eye = player.m_146892_();
        float yCos = Mth.m_14089_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float ySin = Mth.m_14031_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float xCos = -Mth.m_14089_(-xRot * ((float) Math.PI / 180F));
        float xSin = Mth.m_14031_(-xRot * ((float) Math.PI / 180F));
        Vec3 end = eye.m_82520_(ySin * xCos * 5.0D, xSin * 5.0D, yCos * xCos * 5.0D);
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    /**
     * A refused item-on-block use: the server tick and hand, so the item-use follow-up can
     * be refused too ({@link #isFollowUpOfRefusedUseOn}).
     */
    private record RefusedUseOn(int tick, InteractionHand hand) {}

    private static final Map<UUID, RefusedUseOn> REFUSED_USE_ON = new HashMap<>();
    // The follow-up item use may arrive up to this many ticks after the refusal.
    private static final int FOLLOW_UP_TICKS = 1;

    private static InteractionResult refuseUseOn(ServerPlayer player, InteractionHand hand) {
        REFUSED_USE_ON.put(player.m_20148_(),
                new RefusedUseOn(player.f_8924_.m_129921_(), hand));
        return refuse(player);
    }

    /** True (and consumes the record) when this use follows a refused use-on with the same hand. */
    private static boolean isFollowUpOfRefusedUseOn(ServerPlayer player, InteractionHand hand) {
        RefusedUseOn refused = REFUSED_USE_ON.remove(player.m_20148_());
        return refused != null
                && refused.hand() == hand
                && player.f_8924_.m_129921_() - refused.tick() <= FOLLOW_UP_TICKS;
    }

    private static InteractionResultHolder<ItemStack> allowOrRefuse(
            ServerPlayer player, ItemStack stack, boolean allowed) {
        if (allowed) return InteractionResultHolder.m_19098_(stack);
        return refuse(player, stack);
    }

    private static InteractionResultHolder<ItemStack> refuse(
            ServerPlayer player, ItemStack stack) {
        resyncInventory(player);
        return InteractionResultHolder.m_19100_(stack);
    }

    /** Resyncs the inventory and fails the interaction. */
    private static InteractionResult refuse(ServerPlayer player) {
        resyncInventory(player);
        return InteractionResult.FAIL;
    }

    /** Resends the open menu so the client drops its predicted changes. */
    private static void resyncInventory(ServerPlayer player) {
        player.f_36096_.m_150429_();
    }
}
