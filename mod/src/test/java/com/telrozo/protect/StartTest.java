/*
 * Runs one end-to-end scenario on a booted host. An operator marks a selection with the zone
 * editor, creates zone market and denies block-break there. A second player is then refused when
 * breaking stone inside it, and after a restart the zone is listed again with its bounds.
 */
package com.telrozo.protect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the host loads the mod as Forge does and an OP joins; a zone refuses a stranger, and is read back after a restart. */
class StartTest {

    @Test
    void modLoadsAndJoinsRefusesAStrangerAndReadsTheZoneBackAfterRestart(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Admin", true);
        host.hold(Host.item("tmpprotect:zone_editor"), 1);
        // The left and right clicks with the editor set the two corners that zone create uses; the
        // list output at the end shows them as 0,60,0 → 10,70,10.
        host.leftClick(new BlockPos(0, 60, 0));
        host.rightClick(new BlockPos(10, 70, 10));
        // Clears the selection feedback so the next assertion sees only the two command replies.
        host.drainMessages();
        host.command("/tmpp zone create market");
        host.command("/tmpp flag set market block-break false");
        assertEquals(List.of("! Zone market created.", "! Flag block-break set to false for market."),
                host.drainMessages());

        BlockPos stone = new BlockPos(3, 64, 3);
        host.level().setBlock(stone, Blocks.STONE.defaultBlockState());
        host.switchTo("Bob");
        assertFalse(host.breakBlock(stone));
        assertEquals(List.of("[bar] You can't break blocks here."), host.drainMessages());

        host.switchTo("Admin");
        host.restart();
        host.command("/tmpp zone list");
        assertEquals(List.of("! 1 zones:", " • market [0,60,0 → 10,70,10]"), host.drainMessages());
    }
}
