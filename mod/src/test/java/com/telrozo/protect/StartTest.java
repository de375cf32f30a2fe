package com.telrozo.protect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.registry.ModItems;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the host loads the mod as Forge does, and a typed session runs through every part. */
class StartTest {

    @Test
    void sessionCreatesZoneRefusesNonOpOpensGuiAndKeepsZoneAfterRestart(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Admin", true);
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        host.leftClick(new BlockPos(0, 60, 0));
        host.rightClick(new BlockPos(8, 70, 8));
        host.command("/tmpp zone create spawn");
        host.command("/tmpprotect flag set spawn block-break false");
        assertTrue(host.drainMessages().stream().anyMatch(m -> m.contains("Zone spawn created")));

        host.level().setBlock(new BlockPos(2, 64, 2), Blocks.STONE.defaultBlockState());
        host.switchTo("Bob");
        assertFalse(host.breakBlock(new BlockPos(2, 64, 2)));
        assertTrue(host.drainMessages().stream().anyMatch(m -> m.startsWith("[bar]")));

        host.switchTo("Admin");
        host.command("/tmpp gui");
        assertInstanceOf(ControlCenterScreen.class, host.client().f_91080_);
        host.render(0, 0).saveTo(world.resolve("gui.png"));
        assertTrue(world.resolve("gui.png").toFile().length() > 0);

        host.restart();
        host.command("/tmpp zone list");
        assertTrue(host.drainMessages().stream().anyMatch(m -> m.contains("spawn")));
        assertEquals(1, com.telrozo.protect.zone.ZoneManager.get(host.server).zoneCount());
    }
}
