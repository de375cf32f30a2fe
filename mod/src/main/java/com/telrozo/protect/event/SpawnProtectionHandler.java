/*
 * Decides whether a mob may spawn where it stands and marks refused mobs through the
 * SpawnRefusable interface; onFinalizeSpawn makes the decision and isSpawnRefused lets other code
 * read the mark. isDenied checks, in order, the spawn allow list, the spawn deny list, the general
 * mob_spawn flag and then one category flag for villagers, animals or monsters.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.hook.SpawnRefusable;
import com.telrozo.protect.zone.FlagResolver;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.ServerLevelAccessor;

/** Mob spawn enforcement. */
public final class SpawnProtectionHandler {

    private SpawnProtectionHandler() { }

    /**
     * Calling this has no effect; spawn checks run only when onFinalizeSpawn is called.
     */
    public static void register() {
        // Nothing to register; spawn checks run through onFinalizeSpawn.
    }

    /** Marks the mob as refused when spawning is denied at its position. */
    public static void onFinalizeSpawn(Mob mob, ServerLevelAccessor level) {
        BlockPos pos = BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        // The cast requires every Mob passed in to implement SpawnRefusable; any other Mob would
        // throw ClassCastException here.
        if (isDenied(level.m_6018_(), mob, pos)) {
            ((SpawnRefusable) mob).tmpprotect$refuseSpawn();
        }
    }

    /** Whether the entity was marked as refused. */
    public static boolean isSpawnRefused(Entity entity) {
        // Entities that do not implement SpawnRefusable always report false.
        return entity instanceof SpawnRefusable refusable && refusable.tmpprotect$isSpawnRefused();
    }

    private static boolean isDenied(ServerLevel level, Mob mob, BlockPos pos) {
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.m_46472_().m_135782_().toString();
        Zone zone = mgr.primaryZoneAt(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        // A missing registry key is replaced by a string so the list matchers never receive null.
        String id = key == null ? "" : key.toString();

        // The allow list takes full precedence over all other spawn flags.
        List<String> allow = FlagResolver.resolveList(mgr, zone, dim, Flags.MOB_SPAWN_ALLOWLIST);
        // With a non-empty allow list, only mobs on it spawn: a listed mob spawns even where
        // mob_spawn is false, and every unlisted mob is denied.
        if (allow != null && !allow.isEmpty()) {
            return !FlagResolver.listMatchesId(allow, id);
        }
        List<String> deny = FlagResolver.resolveList(mgr, zone, dim, Flags.MOB_SPAWN_LIST);
        if (FlagResolver.listMatchesId(deny, id)) return true;

        // Category checks run in order villager, animal, monster, so a mob matching more than one
        // category is judged only by the first.
        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.MOB_SPAWN)) return true;
        if (isVillager(mob)) {
            return !FlagResolver.resolveBool(mgr, zone, dim, Flags.VILLAGER_SPAWN);
        }
        if (mob instanceof Animal) {
            return !FlagResolver.resolveBool(mgr, zone, dim, Flags.ANIMAL_SPAWN);
        }
        if (mob instanceof Enemy) {
            return !FlagResolver.resolveBool(mgr, zone, dim, Flags.MONSTER_SPAWN);
        }
        return false;   // other mobs: no further restriction
    }

    private static boolean isVillager(Entity entity) {
        return entity instanceof AbstractVillager;
    }
}
