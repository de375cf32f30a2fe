/*
 * Checks the flags that govern a non-OP player's interactions in zone z. These are door and
 * container-access on right-click, strip-wood on an axe, item-drop and item-pickup, send-chat, and
 * exec-command with its blacklist. Refusals happen inside z, and the same action at 30.5 on x and
 * z, outside, succeeds. Right-click results are strings from the host, and refused ones say
 * whether block use or item use was denied.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import host.Host;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Block use, item drop and pickup, chat and commands of a non-OP player. */
class PlayerActionProtectionTest {

    @Test
    void doorsAndContainersAreRefusedInsideTheZone(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z door false", "flag set z container-access false");
        // door and chest lie inside z, and outsideDoor at 30 is outside it.
        BlockPos door = new BlockPos(3, 64, 3), chest = new BlockPos(5, 64, 5), outsideDoor = new BlockPos(30, 64, 30);
        host.level().setBlock(door, Blocks.OAK_DOOR.defaultBlockState());
        host.level().setBlock(chest, Blocks.CHEST.defaultBlockState());
        host.level().setBlock(outsideDoor, Blocks.OAK_DOOR.defaultBlockState());
        host.switchTo("Dora");

        // Doors and chests have the block use itself refused, each with its own bar message.
        assertEquals("refused (block use denied)", host.rightClick(door));
        assertEquals("refused (block use denied)", host.rightClick(chest));
        assertTrue(host.drainMessages().containsAll(
                List.of("[bar] You can't use doors here.", "[bar] You can't open containers here.")));
        assertTrue(host.rightClick(outsideDoor).startsWith("used"));

        // An axe refused by strip-wood still opens an allowed door; on a log only the axe is refused.
        ZoneWorld.admin(host, "flag set z door true", "flag set z strip-wood false");
        // The chest position becomes an oak log so the axe has a log to strip.
        host.level().setBlock(chest, Blocks.OAK_LOG.defaultBlockState());
        host.hold(Items.IRON_AXE, 1);
        // On the door, with door back on, the axe passes, while on the log the item use is refused
        // rather than the block use.
        assertTrue(host.rightClick(door).startsWith("used"));
        assertEquals("refused (item use denied)", host.rightClick(chest));
    }

    @Test
    void aChestNotUsedBySneakingWithAnItemOrAsASpectatorIsNotRefused(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z container-access false");
        BlockPos chest = new BlockPos(5, 64, 5);
        host.level().setBlock(chest, Blocks.CHEST.defaultBlockState());
        host.switchTo("Sly");
        // Sneaking with a diamond uses the item instead of the chest, so container-access does not
        // apply and the result names the diamond.
        host.hold(Items.DIAMOND, 1);
        host.sneak(true);
        assertEquals("used minecraft:diamond", host.rightClick(chest));
        host.sneak(false);
        // With sneak released, spectator mode uses the chest itself without a refusal.
        host.gameMode("spectator");
        assertEquals("used minecraft:chest", host.rightClick(chest)); // a spectator looks in
        // No message at all confirms that neither use was refused.
        assertTrue(host.drainMessages().isEmpty());
    }

    @Test
    void refusedDropKeyAndTossKeepTheItemsAndPickupIsRefused(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z item-drop false", "flag set z item-pickup false");
        host.switchTo("Dru");
        // The player has 1 diamond in slot 0 and gets 5 more with slot 1 selected, 6 in all.
        host.player.m_150109_().setItem(0, new ItemStack(Items.DIAMOND, 1));
        host.player.m_150109_().selected = 1;
        host.hold(Items.DIAMOND, 5);

        // The refused drop key keeps all 5 held diamonds, the refused toss keeps all 6, and no
        // item entity appears.
        assertFalse(host.dropKey(true));
        assertEquals(5, host.player.m_150109_().m_36056_().m_41613_());
        assertTrue(host.drainMessages().contains("[bar] You can't drop items here."));
        assertFalse(host.toss());
        assertEquals(6, host.player.m_150109_().count(Items.DIAMOND));
        assertTrue(host.level().entities().stream().noneMatch(e -> e instanceof ItemEntity));

        // A stone item entity is added at 2 64 2, inside z, for the pickup attempt.
        host.level().entities().add(new ItemEntity(host.level(), 2, 64, 2, new ItemStack(Items.STONE, 3)));
        assertEquals("pickup refused", host.pickup());

        // Outside z, with slot 0 selected, the toss succeeds and no diamond remains in the
        // inventory.
        host.move(30.5, 64, 30.5);
        host.player.m_150109_().selected = 0;
        assertTrue(host.toss());
        assertEquals(0, host.player.m_150109_().count(Items.DIAMOND));
    }

    @Test
    void chatIsRefusedInsideTheZone(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z send-chat false");
        host.switchTo("Chet");
        assertFalse(host.chat("hello"));
        assertTrue(host.drainMessages().contains("[bar] You can't chat here."));
        host.move(30.5, 64, 30.5);
        assertTrue(host.chat("hello"));
        // Outside z the chat line arrives in the form <Chet> hello.
        assertTrue(host.drainMessages().contains("<Chet> hello"));
    }

    @Test
    void execCommandOffRefusesEveryCommandAndTheBlacklistItsRoots(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z exec-command false");
        // Two counting commands show which one ran, with pong as the command the blacklist leaves
        // alone.
        AtomicInteger pings = new AtomicInteger(), pongs = new AtomicInteger();
        var dispatcher = host.server.m_129892_().getDispatcher();
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal("ping").executes(c -> pings.incrementAndGet()));
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal("pong").executes(c -> pongs.incrementAndGet()));
        host.switchTo("Cody");

        // With exec-command off, /ping never runs and a refusal is shown.
        host.command("/ping");
        assertEquals(0, pings.get());
        assertTrue(host.drainMessages().contains("[bar] You can't run commands here."));

        // The blacklist entry PING in capitals still blocks /ping, so matching ignores case, while
        // /pong runs once.
        ZoneWorld.admin(host, "flag set z exec-command true", "flag add z exec-command-blacklist PING");
        host.command("/ping");
        host.command("/pong");
        assertEquals(0, pings.get());
        assertEquals(1, pongs.get());
        // The refusal names the blocked command's root.
        assertTrue(host.drainMessages().stream().anyMatch(m -> m.startsWith("[bar]") && m.contains("You can't run /ping here.")));

        // Outside z the blacklist has no effect and /ping runs.
        host.move(30.5, 64, 30.5);
        host.command("/ping");
        assertEquals(1, pings.get());
    }
}
