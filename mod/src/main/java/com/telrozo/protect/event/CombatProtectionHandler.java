package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Combat rules for a claimed area:
 *
 * <ul>
 *   <li><strong>Player attacks</strong> via {@code AttackEntityEvent}: hitting players ({@link Flags#PVP}),
 *       vehicles ({@link Flags#VEHICLE_DESTROY}), decorations ({@link Flags#DECORATION_DESTROY}), animals
 *       ({@link Flags#ATTACK_ANIMALS}) and other mobs ({@link Flags#ATTACK_MONSTERS}).</li>
 *   <li><strong>Damage</strong> via {@link #refuseDamage}: to players, animals, other living entities and
 *       decorations.</li>
 *   <li><strong>Experience orbs</strong> ({@link Flags#EXP_DROP}) via {@code LivingExperienceDropEvent}.</li>
 * </ul>
 *
 * <p><strong>Bypass:</strong> {@link Guard#canBypass} lets a player hurt other players where PvP is off and
 * break decorations by hand; explosion damage to decorations stays refused regardless.
 */
public final class CombatProtectionHandler {

    private CombatProtectionHandler() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            Player attacker = event.getEntity();
            // The attack is cancelled on any result other than PASS. The hand and hit arguments
            // passed here are fixed.
            if (onAttackEntity(attacker, attacker.m_9236_(), InteractionHand.MAIN_HAND,
                    event.getTarget(), null) != InteractionResult.PASS) {
                event.setCanceled(true);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((LivingExperienceDropEvent event) -> {
            // Deaths that drop no experience skip the area lookup.
            if (event.getDroppedExperience() > 0 && !allowExperienceDrop(event.getEntity())) {
                event.setCanceled(true);
            }
        });
    }

    // ---------- Decorations + PvP (interaction) ----------

    /**
     * Gates a player's melee attack by target kind: players, vehicles, decorations, animals and other mobs
     * are each checked against their own flag. Any other target passes untouched.
     *
     * @return {@code PASS} to let the attack through, {@code FAIL} to cancel it.
     */
    private static InteractionResult onAttackEntity(Player attacker, Level world, InteractionHand hand,
                                                    Entity target, @Nullable EntityHitResult hit) {
        // Non-server attackers, and attackers for which m_5833_() is true, are never blocked.
        if (!(attacker instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)
                || player.m_5833_()) {
            return InteractionResult.PASS;
        }
        // The area is resolved at the target's position, not the attacker's.
        BlockPos pos = target.m_20183_();
        Flag flag;
        // Branch order matters: an Animal is also a Mob, so the Animal test must come before the
        // Mob test. Otherwise animals would be checked against ATTACK_MONSTERS.
        if (target instanceof Player) {
            flag = Flags.PVP;
        } else if (target instanceof Boat || target instanceof AbstractMinecart) {
            // Vehicles don't extend Mob, so they need their own branch.
            flag = Flags.VEHICLE_DESTROY;
        } else if (isDecoration(target)) {
            flag = Flags.DECORATION_DESTROY;
        } else if (target instanceof Animal) {
            flag = Flags.ATTACK_ANIMALS;
        } else if (target instanceof Mob) {
            flag = Flags.ATTACK_MONSTERS;
        } else {
            // Any other target is left alone.
            return InteractionResult.PASS;
        }
        return Guard.checkAllow(player, level, pos, flag) ? InteractionResult.PASS : InteractionResult.FAIL;
    }

    // ---------- Environmental / PvE damage ----------

    /**
     * The decision point for damage to entities in a claimed area.
     *
     * @return whether {@code entity} must be refused the hit.
     */
    public static boolean refuseDamage(Entity entity, DamageSource source) {
        // Outside a server level, damage is never refused.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Damage of this type is always let through.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        BlockPos pos = entity.m_20183_();

        // Decorations are checked before the LivingEntity gate: hanging entities are not living entities.
        if (isDecoration(entity) && decorationProtected(level, pos, source)) {
            return true;
        }

        if (!(entity instanceof LivingEntity victim)) {
            return false; // only living things and decorations can be refused here
        }

        Entity attacker = source.m_7639_();
        // --- Player damage ---
        if (victim instanceof ServerPlayer) {
            // INVINCIBLE and PLAYER_DAMAGE refuse every hit to a player, so they win over the
            // fall-damage and PvP rules below.
            if (Guard.protectionOn(level, pos, Flags.INVINCIBLE) || Guard.protectionOn(level, pos, Flags.PLAYER_DAMAGE)) {
                return true;
            }
            if (source.m_276093_(DamageTypes.f_268671_)
                    && !Guard.isEnvAllowed(level, pos, Flags.FALL_DAMAGE)) {
                return true;
            }
            if (attacker instanceof Player attackerPlayer) {
                // PvP is refused where the area disables it, unless the attacker can bypass.
                if (Guard.isEnvAllowed(level, pos, Flags.PVP)
                        || (attackerPlayer instanceof ServerPlayer sp && Guard.canBypass(sp, level, pos))) {
                    return false;
                }
                return true;
            }
            // Mob attacks are refused only where MOB_ATTACK_PLAYER is on; any other source goes through.
            return attacker instanceof Mob && Guard.protectionOn(level, pos, Flags.MOB_ATTACK_PLAYER);
        }
        // --- Animal damage ---
        else if (victim instanceof Animal) {
            if (Guard.protectionOn(level, pos, Flags.ANIMAL_INVINCIBLE)) {
                return true;
            }
        }

        // MOB_DAMAGE covers every remaining non-player living entity.
        if (Guard.protectionOn(level, pos, Flags.MOB_DAMAGE)) {
            return true;
        }

        return false;
    }

    /** Whether {@code victim}'s death may drop experience orbs. Denied where the area disables it. */
    public static boolean allowExperienceDrop(LivingEntity victim) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        return Guard.isEnvAllowed(level, victim.m_20183_(), Flags.EXP_DROP);
    }

    // ---------- Helpers ----------

    /** Hanging entities (frames, paintings) and armor stands — the decoration-removal domain. */
    static boolean isDecoration(Entity entity) {
        return entity instanceof HangingEntity || entity instanceof ArmorStand;
    }

    private static boolean decorationProtected(ServerLevel level, BlockPos pos, DamageSource source) {
        // Player-caused hits are refused unless the area allows decoration breaking or the player can bypass.
        if (source.m_7639_() instanceof ServerPlayer player
                && !Guard.isEnvAllowed(level, pos, Flags.DECORATION_DESTROY)
                && !Guard.canBypass(player, level, pos)) {
            return true;
        }
        // Explosions are refused where the area blocks that explosion kind, regardless of bypass.
        if (source.m_269533_(DamageTypeTags.f_268415_)
                && !Guard.isEnvAllowed(level, pos, explosionFlag(source.m_7640_()))) {
            return true;
        }
        return false;
    }

    /** Explosion flag for a damage source's direct entity — mirrors {@code BlockProtectionHandler.explosionFlag}. */
    private static Flag explosionFlag(@Nullable Entity directSource) {
        // A null direct source maps to BLOCK_EXPLOSION, matching the block-side handler.
        if (directSource instanceof Creeper) {
            return Flags.CREEPER_EXPLOSION;
        }
        if (directSource instanceof PrimedTnt) {
            return Flags.TNT_EXPLOSION;
        }
        return Flags.BLOCK_EXPLOSION;
    }
}
