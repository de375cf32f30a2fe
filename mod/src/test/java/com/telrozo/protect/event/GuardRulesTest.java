/*
 * Checks who is exempt from refusals and that the default flags refuse nothing. The first test
 * turns off fly, exec-command and pvp in zone z. A member's flight and command and an OP's attack
 * then pass while debug mode is off and are refused once Admin turns debug on. The second test
 * runs a broad set of actions with no flags changed, once inside z at x 3 and once outside at x
 * 40, and expects each action to succeed with no bar message.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import host.Host;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Who bypasses a refusal, and what the default flags refuse (nothing). */
class GuardRulesTest {

    @Test
    void membersAndOpsAreExemptFromFlightCommandAndPvpRulesOutsideDebugModeOnly(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z fly false", "flag set z exec-command false", "flag set z pvp false");
        AtomicInteger pings = new AtomicInteger();
        // The ping command counts its runs, so a refused command shows up as an unchanged count.
        host.server.m_129892_().getDispatcher().register(
                LiteralArgumentBuilder.<CommandSourceStack>literal("ping").executes(c -> pings.incrementAndGet()));
        ServerPlayer victim = host.join("Vera", false);
        ServerPlayer op = host.join("Opal", true);
        // Mel becomes the client player and is made a member of z, so the flight and command
        // checks act as an exempt member.
        ServerPlayer member = host.switchTo("Mel");
        ZoneWorld.admin(host, "member add z Mel");
        // Debug false runs first. pings staying at 1 in the debug pass means the second /ping was
        // refused.
        for (boolean debug : new boolean[] {false, true}) {
            ZoneWorld.admin(host, "debug " + debug);
            host.fly(true);
            host.tick(1);
            // The member keeps flying only while debug is off.
            assertEquals(!debug, member.m_150110_().f_35935_, "member flies, debug " + debug);
            host.command("/ping");
            assertEquals(1, pings.get(), "member's command ran once, debug " + debug);
            // The OP hurting the non-member victim succeeds only while debug is off.
            assertEquals(!debug, host.hurt(victim, DamageTypes.PLAYER_ATTACK, op, 1), "op hurts, debug " + debug);
        }
    }

    @Test
    void defaultFlagsRefuseNothingInsideOrOutsideZones(@TempDir Path world) {
        Host host = ZoneWorld.boot(world);
        ServerPlayer other = host.join("Olga", false);
        ServerPlayer p = host.switchTo("Dee");
        // At x 3 every position is inside z, and at x 40 every position is outside. The player
        // stands at x+0.5 and the other player two blocks away on z.
        for (int x : new int[] {3, 40}) {
            // b is two blocks from the player along x. It is placed, broken, made a door and later
            // blasted.
            BlockPos at = new BlockPos(x, 64, 3), b = new BlockPos(x + 2, 64, 3);
            host.move(x + 0.5, 64, 3.5);
            other.m_6021_(x + 0.5, 64, 5.5);
            assertTrue(host.place(b, Blocks.STONE));
            assertTrue(host.breakBlock(b));
            host.level().setBlock(b, Blocks.OAK_DOOR.defaultBlockState());
            // A result starting with "used" means the door was used, not refused.
            assertTrue(host.rightClick(b).startsWith("used"));
            host.hold(Items.DIAMOND, 2);
            assertTrue(host.dropKey(false));
            assertTrue(host.toss());
            assertTrue(host.chat("hi"));
            Entity zombie = host.spawn(EntityType.ZOMBIE, x, 64, 8);
            assertNotNull(zombie);
            assertNotEquals("attack refused", host.attack(host.spawn(EntityType.COW, x, 64, 8)));
            assertTrue(host.hurt(other, DamageTypes.PLAYER_ATTACK, p, 1));
            assertTrue(host.hurt(p, DamageTypes.MOB_ATTACK, zombie, 1));
            // The third hurt has no source entity at all.
            assertTrue(host.hurt(p, DamageTypes.f_268671_, null, 1));
            // The creeper blast must clear the door at b, so explosion flags default to allowing
            // damage.
            host.explode(b, EntityType.CREEPER.create(host.level()), 1);
            assertTrue(host.level().m_8055_(b).isAir());
            // Spreading from at into the stone below must succeed, so sculk-spread defaults to on.
            host.level().setBlock(at.m_121945_(Direction.DOWN), Blocks.STONE.defaultBlockState());
            host.sculk(at);
            assertEquals(Blocks.SCULK, host.level().m_8055_(at.m_121945_(Direction.DOWN)).m_60734_());
            host.fly(true);
            host.tick(1);
            assertTrue(p.m_150110_().f_35935_);
            // Every refusal message in these tests starts with [bar], so the absence of such lines
            // means nothing was refused.
            assertTrue(host.drainMessages().stream().noneMatch(m -> m.startsWith("[bar]")), "at x " + x);
        }
    }
}
