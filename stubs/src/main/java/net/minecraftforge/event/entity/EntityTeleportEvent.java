// Stand-in for Forge 1.20.1 (stubs/): an entity about to teleport to a target; cancel to stay.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {

    /**
     * Forge gives getters and setters for the target, letting listeners move it; this stub gives
     * neither.
     */
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    // A player lands a thrown ender pearl.
    public static class EnderPearl extends EntityTeleportEvent {

        private final ServerPlayer player;
        private final ThrownEnderpearl pearlEntity;

        /**
         * Forge's constructor also takes the attack damage and hit result; this stub drops them.
         */
        public EnderPearl(ServerPlayer player, double targetX, double targetY, double targetZ,
                          ThrownEnderpearl pearlEntity) {
            super(player, targetX, targetY, targetZ);
            this.player = player;
            this.pearlEntity = pearlEntity;
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public ThrownEnderpearl getPearlEntity() {
            return pearlEntity;
        }
    }

    // A living entity eats a chorus fruit.
    public static class ChorusFruit extends EntityTeleportEvent {

        private final LivingEntity entityLiving;

        public ChorusFruit(LivingEntity entity, double targetX, double targetY, double targetZ) {
            super(entity, targetX, targetY, targetZ);
            this.entityLiving = entity;
        }

        public LivingEntity getEntityLiving() {
            return entityLiving;
        }
    }
}
