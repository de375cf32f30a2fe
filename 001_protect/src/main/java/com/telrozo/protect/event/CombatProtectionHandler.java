/*
 * Decides whether a living entity in a zone may be attacked or hurt, and whether a death drops
 * experience. onAttackEntity handles a player's attack: it maps the target's type to one flag and
 * asks the guard about that player. onInvulnerabilityCheck handles the damage itself by marking
 * the victim invulnerable, which also covers damage with no player behind it. Every check looks up
 * the zone at the victim's or target's block position, never at the attacker's. The handlers share
 * no state.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Player-vs-world combat: player-vs-player damage, attacking entities,
 * generic player/mob damage (including fall), and experience drops.
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class CombatProtectionHandler {

    private CombatProtectionHandler() {
    }

    /** Attack intent: a player is raising a fist / weapon at something. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        Entity target = event.getTarget();
        // Because the zone comes from where the target stands, a player outside a zone can still
        // be refused when hitting into it.
        BlockPos pos = target.blockPosition();
        Flag flag;
        // Order matters. Boats and minecarts are tested before the mob types, and Animal is tested
        // before Mob because animals are also mobs, so a cow maps to ATTACK_ANIMALS rather than
        // ATTACK_MONSTERS.
        if (target instanceof Player) {
            flag = Flags.PVP;
        } else if (target instanceof Boat || target instanceof AbstractMinecart) {
            flag = Flags.VEHICLE_DESTROY;
        } else if (target instanceof Animal) {
            flag = Flags.ATTACK_ANIMALS;
        } else if (target instanceof Mob) {
            flag = Flags.ATTACK_MONSTERS;
        } else {
            // Targets matching none of the types above, such as armor stands or item frames, are
            // not restricted by this handler.
            return;
        }
        if (!Guard.checkAllow(player, level, pos, flag)) {
            event.setCanceled(true);
        }
    }

    /**
     * Damage application gate — covers any damage source against players,
     * passive mobs, and regional generic-mob damage. Only consulted for
     * entities that are currently damageable.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        // An already-invulnerable victim is left as it is; this handler only ever adds
        // invulnerability and never removes it.
        if (event.isInvulnerable()) return;
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        if (!(victim.level() instanceof ServerLevel level)) return;

        BlockPos pos = victim.blockPosition();
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();

        // Within the player branch the checks run in order, and the first one that grants
        // invulnerability returns. INVINCIBLE and PLAYER_DAMAGE use protectionOn, while fall
        // damage and PvP use isEnvAllowed.
        if (victim instanceof ServerPlayer) {
            // Player-vs-world damage
            if (Guard.protectionOn(level, pos, Flags.INVINCIBLE)) {
                event.setInvulnerable(true);
                return;
            }
            if (Guard.protectionOn(level, pos, Flags.PLAYER_DAMAGE)) {
                event.setInvulnerable(true);
                return;
            }
            // Only damage of the FALL type is filtered by FALL_DAMAGE; other environmental damage
            // passes this step.
            if (source.is(DamageTypes.FALL) && !Guard.isEnvAllowed(level, pos, Flags.FALL_DAMAGE)) {
                event.setInvulnerable(true);
                return;
            }
            // Player-vs-player damage by another player
            if (attacker instanceof Player attackerPlayer) {
                // PvP is judged at the victim's position, and the attacker's bypass is checked at
                // that same position. An attacker that is not a ServerPlayer can never bypass.
                if (!Guard.isEnvAllowed(level, pos, Flags.PVP)) {
                    boolean bypass = attackerPlayer instanceof ServerPlayer sp
                            && Guard.canBypass(sp, level, pos);
                    if (!bypass) {
                        event.setInvulnerable(true);
                    }
                }
            } else if (attacker instanceof Mob) {
                if (Guard.protectionOn(level, pos, Flags.MOB_ATTACK_PLAYER)) {
                    event.setInvulnerable(true);
                }
            }
        } else if (victim instanceof Animal && Guard.protectionOn(level, pos, Flags.ANIMAL_INVINCIBLE)) {
            event.setInvulnerable(true);
        } else {
            // Reached by every non-player living victim not shielded above, including living
            // entities that are not mobs.
            if (Guard.protectionOn(level, pos, Flags.MOB_DAMAGE)) {
                event.setInvulnerable(true);
            }
        }
    }

    @SubscribeEvent
    public static void onExpDrop(LivingExperienceDropEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        // Judged at the dying entity's position with no player involved, so the killer's
        // permissions play no part.
        if (!Guard.isEnvAllowed(level, victim.blockPosition(), Flags.EXP_DROP)) {
            event.setCanceled(true);
        }
    }
}
