/*
 * Hooks the start of SculkSpreader.updateCursors and asks Guard.isEnvAllowed whether SCULK_SPREAD
 * is permitted at the given position.
 */
package com.telrozo.protect.mixin;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.guard.Guard;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SculkSpreader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels sculk cursor updates where {@link Flags#SCULK_SPREAD} is denied. */
@Mixin(SculkSpreader.class)
public abstract class SculkSpreaderMixin {

    @Inject(method = "updateCursors", at = @At("HEAD"), cancellable = true)
    private void tmpprotect$updateCursors(LevelAccessor level, BlockPos pos, RandomSource random,
                                          boolean shouldConvert, CallbackInfo ci) {
        // On denial the whole call is cancelled, so no cursor advances that update. Non-server
        // levels always pass.
        if (!Guard.isEnvAllowed(level, pos, Flags.SCULK_SPREAD)) ci.cancel();
    }
}
