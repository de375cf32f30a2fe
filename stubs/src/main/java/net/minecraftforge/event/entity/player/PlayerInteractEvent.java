// Stand-in for Forge 1.20.1 (stubs/): a player's clicks on blocks, items and entities; the cancelable
// kinds carry the result the game answers when cancelled.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;

import org.jetbrains.annotations.Nullable;

/**
 * No getItemStack or getSide here, unlike Forge.
 */
public class PlayerInteractEvent extends PlayerEvent {

    private final InteractionHand hand;
    private final BlockPos pos;
    @Nullable
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, @Nullable Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    public Direction getFace() {
        return face;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    // Right click on a block; useBlock / useItem say whether the block and the item get used.
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {

        private final BlockHitResult hitVec;
        private Result useBlock = Result.DEFAULT;
        private Result useItem = Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.m_82434_());
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }

        public Result getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(Result value) {
            useBlock = value;
        }

        public Result getUseItem() {
            return useItem;
        }

        public void setUseItem(Result value) {
            useItem = value;
        }

        // Cancelling uses neither the block nor the item.
        @Override
        public void setCanceled(boolean cancel) {
            super.setCanceled(cancel);
            if (cancel) {
                useBlock = Result.DENY;
                useItem = Result.DENY;
            }
        }
    }

    // Right click with an item, not aimed at a block or entity.
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {

        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_(), null);
        }
    }

    // Right click on an entity.
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {

        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.m_20183_(), null);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    // Right click on a precise point of an entity (localPos is relative to the entity).
    @Cancelable
    public static class EntityInteractSpecific extends PlayerInteractEvent {

        private final Entity target;
        private final Vec3 localPos;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) {
            super(player, hand, target.m_20183_(), null);
            this.target = target;
            this.localPos = localPos;
        }

        public Entity getTarget() {
            return target;
        }

        public Vec3 getLocalPos() {
            return localPos;
        }
    }

    // Left click on a block: START when digging begins, then STOP, ABORT or CLIENT_HOLD.
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {

        public enum Action {
            START,
            STOP,
            ABORT,
            CLIENT_HOLD
        }

        /**
         * Forge also gives this kind useBlock and useItem, denied on cancel; here it has neither.
         */
        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, Direction face, Action action) {
            super(player, InteractionHand.MAIN_HAND, pos, face);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }
    }
}
