// Stand-in for Forge 1.20.1 (stubs/): events about one block: break, place, trample, crop growth.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;

public class BlockEvent extends Event {

    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    // A player is about to break a block; cancel to keep it.
    @Cancelable
    public static class BreakEvent extends BlockEvent {

        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    // An entity placed a block (the host fires it once the block is in the level, as the game does);
    // cancel to undo the placement. getState() is the placed block.
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {

        private final BlockState placedAgainst;
        @Nullable
        private final Entity entity;

        public EntityPlaceEvent(BlockSnapshot snapshot, BlockState placedAgainst, @Nullable Entity entity) {
            super(snapshot.getLevel(), snapshot.getPos(), stateAt(snapshot));
            this.placedAgainst = placedAgainst;
            this.entity = entity;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }

        @Nullable
        private static BlockState stateAt(BlockSnapshot snapshot) {
            return snapshot.getLevel() instanceof Level level ? level.m_8055_(snapshot.getPos()) : null;
        }
    }

    // A placement covering several positions (beds, doors); the event's position is the first one.
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {

        private final List<BlockSnapshot> blockSnapshots;

        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst,
                                     @Nullable Entity entity) {
            super(blockSnapshots.get(0), placedAgainst, entity);
            this.blockSnapshots = List.copyOf(blockSnapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return blockSnapshots;
        }
    }

    // An entity falling on farmland is about to trample it; cancel to keep it.
    @Cancelable
    public static class FarmlandTrampleEvent extends BlockEvent {

        private final float fallDistance;
        private final Entity entity;

        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
            super(level, pos, state);
            this.fallDistance = fallDistance;
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    public static class CropGrowEvent extends BlockEvent {

        public CropGrowEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        // Before a crop grows: DENY stops it, ALLOW forces it, DEFAULT leaves it to the game.
        public static class Pre extends CropGrowEvent {

            public Pre(Level level, BlockPos pos, BlockState state) {
                super(level, pos, state);
            }
        }
    }
}
