/*
 * Drives the audit log screen through the host. Two players trigger three block-break denials in
 * zone lookout. The operator then opens the log by way of the flag editor and checks the rows.
 * Finally the test finds the newest row's player name in the rendered image and clicks it twice,
 * first to set the filter and then to clear it.
 */
package com.telrozo.protect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.client.screen.AuditLogScreen;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log screen lists a zone's denials, newest first, and a click on a player's name filters to that player. */
class AuditLogScreenTest {

    /**
     * Turns the first scroll list's items into strings, which the assertions search for key=value
     * fragments such as player=Cleo.
     */
    static List<String> rows(Host host) {
        return Gui.all(host, UiScrollList.class).get(0).items().stream().map(Object::toString).toList();
    }

    @Test
    void listsZoneDenialsAndFiltersByClickedPlayer(@TempDir Path world) {
        // admin boots the host with Yuri holding the editor and the selection (0,60,0) to
        // (8,70,8), which contains the stone at (2,64,2).
        Host host = ControlCenterScreenTest.admin(world, "Yuri");
        host.command("/tmpp zone create lookout");
        host.command("/tmpp flag set lookout block-break false");
        host.level().setBlock(new BlockPos(2, 64, 2), Blocks.STONE.defaultBlockState());
        host.switchTo("Bram");
        host.breakBlock(new BlockPos(2, 64, 2));
        // Each break is refused, so the stone stays and all three attempts are denials. Cleo's
        // attempt, made last, must head the list.
        host.breakBlock(new BlockPos(2, 64, 2));
        host.switchTo("Cleo");
        host.breakBlock(new BlockPos(2, 64, 2));
        host.switchTo("Yuri");
        host.command("/tmpp gui");
        ControlCenterScreenTest.select(host, "lookout");
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.flags"));
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.logs")); // from the flag editor
        assertInstanceOf(AuditLogScreen.class, Gui.screen(host));

        List<String> rows = rows(host);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).contains("player=Cleo"), rows.get(0));
        assertTrue(rows.stream().allMatch(r -> r.contains("action=block-break") && r.contains("x=2, y=64, z=2")), rows.toString());

        // The newest row's player name, as drawn.
        UiScrollList<?> list = Gui.all(host, UiScrollList.class).get(0);
        int y = list.m_252907_();
        // Searches the rendered image for a box of that colour in the band 4 to 14 pixels below
        // m_252907_, across the list's width. Clicking its centre hits the drawn name rather than
        // some other part of the row.
        Rectangle name = Gui.box(host.render(0, 0).image(), 0xFFFFF4D6,
                list.m_252754_(), y + 4, list.m_252754_() + list.m_5711_(), y + 14);
        assertNotNull(name, "the player's name is drawn");
        host.click(name.getCenterX(), name.getCenterY());
        assertEquals("Cleo", Gui.find(host, UiTextField.class, "tmpprotect.ui.logs.filter").m_94155_());
        assertEquals(1, rows(host).size());
        assertTrue(rows(host).get(0).contains("player=Cleo"));

        host.click(name.getCenterX(), name.getCenterY()); // again: the filter is let go
        assertEquals(3, rows(host).size());
    }
}
