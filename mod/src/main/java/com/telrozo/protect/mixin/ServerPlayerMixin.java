/*
 * Hooks ServerPlayer.drop(boolean) and lets ItemProtectionHandler veto the drop before the vanilla
 * body runs.
 */
package com.telrozo.protect.mixin;

import com.telrozo.protect.event.ItemProtectionHandler;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Item-drop for the drop key: the selected stack stays put when refused. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "drop(Z)Z", at = @At("HEAD"), cancellable = true)
    private void tmpprotect$drop(boolean all, CallbackInfoReturnable<Boolean> cir) {
        // The all argument is not passed on, so single-item and whole-stack drops are refused
        // alike.
        if (ItemProtectionHandler.refuseSelectedDrop((ServerPlayer) (Object) this)) cir.setReturnValue(false);
    }
}
