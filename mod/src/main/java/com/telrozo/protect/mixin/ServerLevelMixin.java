/*
 * Cancels ServerLevel.addFreshEntity for entities that SpawnProtectionHandler reports as refused,
 * returning false so callers see the add as failed.
 */
package com.telrozo.protect.mixin;

import com.telrozo.protect.event.SpawnProtectionHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A mob refused in {@code finalizeSpawn} never joins the level. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void tmpprotect$addFreshEntity(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Checked at HEAD, before the entity is placed; every other entity falls through to the
        // vanilla add.
        if (SpawnProtectionHandler.isSpawnRefused(entity)) cir.setReturnValue(false);
    }
}
