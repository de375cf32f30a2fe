/*
 * Checks that the pvp flag refuses attacks and player-caused damage between players inside zone z
 * but lets mob damage through. It also checks that the monster-spawn, mob-spawn and spawn list
 * flags keep refused entities from ever joining the level. Positions at 3 or 4 on x and z are
 * inside z, and 30 is outside.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Combat (attacks and the damage mixin) and spawning (the finalizeSpawn and addFreshEntity mixins). */
class EntityProtectionTest {

    @Test
    void pvpOffRefusesAttacksAndPlayerDamageInsideTheZoneOnly(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z pvp false");
        ServerPlayer victim = host.join("Vic", false);
        ServerPlayer attacker = host.switchTo("Axel");

        // The attack is refused outright, and the PLAYER_ATTACK hurt is refused as well, while a
        // zombie's MOB_ATTACK for 5 lands.
        assertEquals("attack refused", host.attack(victim));
        assertTrue(host.drainMessages().contains("[bar] PvP is off here."));
        assertFalse(host.hurt(victim, DamageTypes.PLAYER_ATTACK, attacker, 5));
        assertTrue(host.hurt(victim, DamageTypes.MOB_ATTACK, EntityType.ZOMBIE.create(host.level()), 5));
        // 15 is a full 20 less the zombie's 5, so neither refused player hit took anything.
        assertEquals(15, victim.m_21223_());

        // Once the victim is moved outside, the same attack is no longer refused, though this test
        // never moves the attacker.
        victim.m_6021_(30, 64, 30);
        assertNotEquals("attack refused", host.attack(victim));
        assertTrue(victim.m_21223_() < 15);
    }

    @Test
    void refusedSpawnsNeverJoinTheLevel(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z monster-spawn false");
        // With monster-spawn off, a zombie inside is refused, but a cow there and a zombie outside
        // are not.
        assertNull(host.spawn(EntityType.ZOMBIE, 3, 64, 3));
        assertNotNull(host.spawn(EntityType.COW, 3, 64, 3));
        assertNotNull(host.spawn(EntityType.ZOMBIE, 30, 64, 30));

        // Turning mob-spawn off then refuses a cow too, yet an item frame still spawns.
        ZoneWorld.admin(host, "flag set z mob-spawn false");
        assertNull(host.spawn(EntityType.COW, 4, 64, 4));
        assertNotNull(host.spawn(EntityType.ITEM_FRAME, 4, 64, 4));
        // Exactly one zombie and one cow are in the level: the outside zombie and the cow spawned
        // before mob-spawn was turned off. Refused spawns therefore left nothing behind.
        assertEquals(1, host.level().entities().stream().filter(e -> e.m_6095_() == EntityType.ZOMBIE).count());
        assertEquals(1, host.level().entities().stream().filter(e -> e.m_6095_() == EntityType.COW).count());
    }

    @Test
    void spawnAllowListTakesPrecedenceOverTheDenyList(@TempDir Path world) {
        // A mob-spawn-list of minecraft:* refuses a cow even though mob-spawn itself is still on.
        Host host = ZoneWorld.boot(world, "flag add z mob-spawn-list minecraft:*");
        assertNull(host.spawn(EntityType.COW, 3, 64, 3));

        // With minecraft:cow on the allowlist, a cow spawns inside despite mob-spawn being off and
        // the deny list matching every minecraft entity. A sheep is still refused inside and
        // allowed outside.
        ZoneWorld.admin(host, "flag add z mob-spawn-allowlist minecraft:cow", "flag set z mob-spawn false");
        Entity cow = host.spawn(EntityType.COW, 3, 64, 3);
        assertNotNull(cow);
        assertTrue(host.level().entities().contains(cow));
        assertNull(host.spawn(EntityType.SHEEP, 3, 64, 3));
        assertNotNull(host.spawn(EntityType.SHEEP, 30, 64, 30));
    }
}
