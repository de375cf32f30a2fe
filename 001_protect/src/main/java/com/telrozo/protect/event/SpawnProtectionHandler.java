/*
 * Decides during spawn finalization whether a mob may appear at its spawn point, using the flags
 * of the primary zone there. The rules are applied in a fixed order and the first one that decides
 * ends the check: the allowlist, then the deny list, then the MOB_SPAWN master switch, then one
 * category flag. Cancelling uses setSpawnCancelled, so nothing else about the spawn is changed.
 */
package com.telrozo.protect.event;

import com.telrozo.protect.flag.Flags;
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * 生物生成事件拦截器 —— 在 FinalizeSpawnEvent 阶段统一处理：
 * <ol>
 *   <li>ALLOWLIST：如果列表非空 → 不在内一律拦。</li>
 *   <li>DENYLIST / MOB_SPAWN=false：在内一律拦。</li>
 *   <li>按大类独立 flag：VILLAGER / ANIMAL / MONSTER_SPAWN。</li>
 * </ol>
 */
@EventBusSubscriber(modid = "tmpprotect")
public final class SpawnProtectionHandler {
    private SpawnProtectionHandler() {}

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        ServerLevel level = event.getLevel().getLevel();
        Mob entity = event.getEntity();
        // BlockPos.containing floors each coordinate; for example, x = -0.5 becomes block -1, so
        // the zone lookup matches the block that holds the spawn point.
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        ZoneManager mgr = ZoneManager.get(level);
        String dim = level.dimension().location().toString();
        Zone zone = mgr.primaryZoneAt(dim, pos.getX(), pos.getY(), pos.getZ());
        ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String entityId = rl == null ? "" : rl.toString();

        // 1) 白名单优先
        List<String> allow = FlagResolver.resolveList(mgr, zone, dim, Flags.MOB_SPAWN_ALLOWLIST);
        // A non-empty allowlist decides on its own. The return skips the deny list and all
        // switches, so an allowlisted villager spawns even when VILLAGER_SPAWN is false.
        if (allow != null && !allow.isEmpty()) {
            if (!FlagResolver.listMatchesId(allow, entityId)) {
                event.setSpawnCancelled(true);
            }
            return;
        }

        // 2) 黑名单
        List<String> deny = FlagResolver.resolveList(mgr, zone, dim, Flags.MOB_SPAWN_LIST);
        if (FlagResolver.listMatchesId(deny, entityId)) {
            event.setSpawnCancelled(true);
            return;
        }

        // 3) 总开关
        if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.MOB_SPAWN)) {
            event.setSpawnCancelled(true);
            return;
        }

        // 4) 大类独立开关
        if (isVillager(entity)) {
            if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.VILLAGER_SPAWN)) {
                event.setSpawnCancelled(true);
            }
        } else if (entity instanceof Animal) {
            if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.ANIMAL_SPAWN)) {
                event.setSpawnCancelled(true);
            }
        } else if (entity instanceof Enemy) {
            if (!FlagResolver.resolveBool(mgr, zone, dim, Flags.MONSTER_SPAWN)) {
                event.setSpawnCancelled(true);
            }
        }
    }

    /**
     * Abstract villagers are matched as a whole type rather than listed one by one.
     */
    private static boolean isVillager(Entity e) {
        return e instanceof AbstractVillager;
    }
}
