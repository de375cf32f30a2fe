/*
 * Injects at the head of Entity.isInvulnerableTo, so every entity, living or not, first asks
 * CombatProtectionHandler.refuseDamage whether the hit is refused.
 */
package com.telrozo.protect.mixin;

import com.telrozo.protect.event.CombatProtectionHandler;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Damage refused by the combat flags (decorations included, which are not living). */
@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(method = "isInvulnerableTo", at = @At("HEAD"), cancellable = true)
    private void tmpprotect$isInvulnerableTo(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // A refused hit reports the entity as invulnerable and skips the vanilla check; otherwise
        // the original method runs unchanged.
        if (CombatProtectionHandler.refuseDamage((Entity) (Object) this, source)) cir.setReturnValue(true);
    }
}
