/*
 * Adds a per-mob refusal mark to Mob and hooks finalizeSpawn, handing each mob to
 * SpawnProtectionHandler.onFinalizeSpawn. ServerLevelMixin then asks
 * SpawnProtectionHandler.isSpawnRefused when the mob is added. The mark only has an effect if it
 * is set before that add runs.
 */
package com.telrozo.protect.mixin;

import com.telrozo.protect.event.SpawnProtectionHandler;
import com.telrozo.protect.hook.SpawnRefusable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Runs the spawn checks in {@code finalizeSpawn} and marks refused mobs. */
@Mixin(Mob.class)
public abstract class MobMixin implements SpawnRefusable {

    @Unique
    private boolean tmpprotect$spawnRefused;

    @Override
    public void tmpprotect$refuseSpawn() {
        tmpprotect$spawnRefused = true;
    }

    @Override
    public boolean tmpprotect$isSpawnRefused() {
        return tmpprotect$spawnRefused;
    }

    /**
     * The hook is at HEAD and not cancellable, so the vanilla spawn setup still runs; only the
     * mark decides the mob's fate afterwards.
     */
    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void tmpprotect$finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                          SpawnGroupData spawnData, CompoundTag dataTag, CallbackInfoReturnable<SpawnGroupData> cir) {
        SpawnProtectionHandler.onFinalizeSpawn((Mob) (Object) this, level);
    }
}
