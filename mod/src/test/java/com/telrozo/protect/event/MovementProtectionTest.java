/*
 * Checks movement rules enforced on server ticks. These are the exit, entry and use-portal flags,
 * entry denied in a nether zone reached through a portal, and the fly and use-elytra flags with
 * creative and spectator play exempt. The last test has heal-amount and feed-amount applied once
 * every 20 ticks inside zone z.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Entry, exit and portals; flight and elytra; regeneration, all enforced on server ticks. */
class MovementProtectionTest {

    @Test
    void playersAreKeptInAndOutOfZonesAndOffPortals(@TempDir Path world) {
        // Zone z forbids leaving and portals, and a second zone, vault, over 30 to 40 on x and z
        // forbids entering.
        Host host = ZoneWorld.boot(world, "flag set z exit false", "flag set z use-portal false",
                "zone define vault minecraft:overworld 30 60 30 40 70 40", "flag set vault entry false");
        ServerPlayer p = host.switchTo("Wanda");
        host.tick(1);

        // Moving to 20.5 would leave z, so with exit off the player ends up back at 0 64 0.
        host.move(20.5, 64, 20.5);
        assertEquals(new BlockPos(0, 64, 0), p.m_20183_());
        // The portal to the nether is refused as well.
        assertFalse(host.portal(Level.NETHER));
        assertTrue(host.drainMessages().containsAll(
                List.of("[bar] You can't leave this zone.", "[bar] You can't use portals here.")));

        // With exit back on, the move to 20 64 20 stands. A move into vault at 35 is undone back
        // to 20 64 20, and from outside z the portal works.
        ZoneWorld.admin(host, "flag set z exit true");
        host.move(20.5, 64, 20.5);
        assertEquals(new BlockPos(20, 64, 20), p.m_20183_());
        host.move(35.5, 64, 35.5);
        assertEquals(new BlockPos(20, 64, 20), p.m_20183_());
        assertTrue(host.drainMessages().contains("[bar] You can't enter this zone."));
        assertTrue(host.portal(Level.NETHER));

        // A portal into a zone of the nether that denies entry: the overworld position says nothing there.
        ZoneWorld.admin(host, "zone define pit minecraft:the_nether 15 60 15 25 70 25", "flag set pit entry false");
        // Pia walks out of z to 20.5, where the overworld has no zone but pit covers the same
        // coordinates in the nether. The portal itself succeeds, and only the tick after it
        // refuses the entry into pit.
        host.switchTo("Pia");
        host.move(20.5, 64, 20.5);
        assertTrue(host.portal(Level.NETHER));
        host.tick(1);
        assertTrue(host.drainMessages().contains("[bar] You can't enter this zone."));
    }

    @Test
    void flightAndGlidingStopInsideTheZone(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z fly false", "flag set z use-elytra false");
        ServerPlayer p = host.switchTo("Fly");
        host.fly(true);
        host.glide(true);
        host.tick(1);
        // One tick inside z is enough to clear both flight fields and stop gliding, each with its
        // own message.
        assertFalse(p.m_150110_().f_35936_ || p.m_150110_().f_35935_);
        assertFalse(p.m_21255_());
        assertTrue(host.drainMessages().containsAll(
                List.of("[bar] You can't fly here.", "[bar] You can't glide here.")));

        // At 30.5, outside z, the same requests hold through a tick.
        host.move(30.5, 64, 30.5);
        host.fly(true);
        host.glide(true);
        host.tick(1);
        assertTrue(p.m_150110_().f_35936_ && p.m_150110_().f_35935_);
        assertTrue(p.m_21255_());
    }

    @Test
    void creativeAndSpectatorPlayersKeepFlyingInsideTheZone(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z fly false");
        ServerPlayer p = host.switchTo("Cree");
        // Creative runs before spectator, both inside z with fly off, and the empty message queue
        // shows that neither drew a refusal.
        for (String mode : new String[] {"creative", "spectator"}) {
            host.gameMode(mode);
            host.fly(true);
            host.tick(1);
            assertTrue(p.m_150110_().f_35935_, mode);
        }
        assertTrue(host.drainMessages().isEmpty());
    }

    @Test
    void healAndFeedOncePerSecondInsideTheZone(@TempDir Path world) {
        // At 2 health and 3 food per 20 ticks, starting from 10, the first 20 ticks give 12 and 13
        // and 40 more give 16 and 19. The last 20 give 18 health but only 20 food, since food
        // stops at 20.
        Host host = ZoneWorld.boot(world, "flag set z heal-amount 2", "flag set z feed-amount 3");
        ServerPlayer p = host.switchTo("Hal");
        p.setHealth(10);
        p.m_36324_().m_38705_(10);
        host.tick(20);
        assertEquals(12, p.m_21223_());
        assertEquals(13, p.m_36324_().m_38702_());
        host.tick(40);
        assertEquals(16, p.m_21223_());
        assertEquals(19, p.m_36324_().m_38702_());
        host.tick(20);
        assertEquals(18, p.m_21223_());
        assertEquals(20, p.m_36324_().m_38702_());

        // Outside z nothing heals, so health set to 10 is still 10 after 40 ticks.
        host.move(30.5, 64, 30.5);
        p.setHealth(10);
        host.tick(40);
        assertEquals(10, p.m_21223_());
    }
}
