package com.telrozo.protect.hook;

/**
 * Implemented on {@code Mob} by {@link com.telrozo.protect.mixin.MobMixin}: a mob refused in
 * {@code finalizeSpawn} is marked, and the level then refuses to add it.
 */
public interface SpawnRefusable {

    /**
     * Marks this mob as refused. Nothing here clears the mark once it is set.
     */
    void tmpprotect$refuseSpawn();

    boolean tmpprotect$isSpawnRefused();
}
