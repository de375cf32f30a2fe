/*
 * Tests the control center screen end to end through the host. The tests click and press keys on
 * widgets found by their key strings, then check both ZoneManager on the server and
 * ClientPacketHandler.current() on the client. Each test thus shows that the command ran and that
 * its answer reached the screen. admin and select are shared with the audit log and flag editor
 * tests.
 */
package com.telrozo.protect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiStepper;
import com.telrozo.protect.client.ui.widget.UiTextField;
import com.telrozo.protect.client.ui.widget.UiToggle;
import com.telrozo.protect.registry.ModItems;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The control center: every click becomes a tmpprotect command on the server, and the screen shows the answer. */
class ControlCenterScreenTest {

    /** An op with the wand and a selection from (0, 60, 0) to (8, 70, 8). */
    static Host admin(Path world, String name) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join(name, true);
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        // These two clicks set the selection corners (0,60,0) and (8,70,8); the create test later
        // checks that a new zone takes exactly these bounds.
        host.leftClick(new BlockPos(0, 60, 0));
        host.rightClick(new BlockPos(8, 70, 8));
        return host;
    }

    /** Narrows the zone list to one zone and selects it. */
    static void select(Host host, String zone) {
        // Typing the name narrows the list so the wanted zone is the first row. The click, 40 and
        // 10 pixels past m_252754_ and m_252907_, lands inside that row.
        Gui.type(host, Gui.find(host, UiTextField.class, "tmpprotect.ui.search_zone"), zone);
        UiScrollList<?> list = Gui.all(host, UiScrollList.class).get(0);
        host.click(list.m_252754_() + 40, list.m_252907_() + 10);
    }

    @Test
    void zoneCardTogglesStepsPriorityAndDeletesOnlyAfterConfirm(@TempDir Path world) {
        Host host = admin(world, "Cora");
        host.command("/tmpp zone create north");
        host.command("/tmpp zone create south");
        host.use(); // the wand, used in the air, opens the control center
        assertInstanceOf(ControlCenterScreen.class, Gui.screen(host));
        select(host, "south");
        ZoneManager zones = ZoneManager.get(host.server);

        // Turning enabled off must touch only south, reach the client's copy, raise a toast with
        // the zone's name and leave the toggle showing off.
        Gui.click(host, Gui.find(host, UiToggle.class, "tmpprotect.ui.zone.enabled"));
        assertFalse(zones.getZone("south").isEnabled());
        assertTrue(zones.getZone("north").isEnabled());
        assertFalse(ClientPacketHandler.current().zone("south").enabled);
        assertTrue(Gui.toasts(host).stream().anyMatch(t -> t.contains("✖ south")), Gui.toasts(host).toString());
        assertFalse(Gui.find(host, UiToggle.class, "tmpprotect.ui.zone.enabled").value());

        UiStepper priority = Gui.all(host, UiStepper.class).get(0);
        host.click(priority.m_252754_() + priority.m_5711_() - 4, priority.m_252907_() + 8); // the + side
        // One step up from the default 0 gives 1, on the server and in the client's copy.
        assertEquals(1, zones.getZone("south").priority());
        assertEquals(1, ClientPacketHandler.current().zone("south").priority);
        host.click(priority.m_252754_() + priority.m_5711_() - 4, priority.m_252907_() + 8, 340); // with Shift: 10 steps
        // From 1, ten steps give 11.
        assertEquals(11, zones.getZone("south").priority());
        host.key(70, 341); // Ctrl+F
        assertTrue(Gui.find(host, UiTextField.class, "tmpprotect.ui.search_zone").m_93696_(), "Ctrl+F focuses the search");

        // Delete only opens a dialog. Gui.confirm accepts it, and only then is the zone gone on
        // both sides and its card, with its toggles, no longer shown.
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.delete"));
        assertNotNull(zones.getZone("south"), "nothing is removed before the dialog is confirmed");
        Gui.confirm(host);
        assertNull(zones.getZone("south"));
        assertNull(ClientPacketHandler.current().zone("south"));
        assertTrue(Gui.all(host, UiToggle.class).isEmpty(), "the removed zone's card is gone");
    }

    @Test
    void createsZoneFromSelectionRefusesDuplicateAndCopiesUnderPromptedName(@TempDir Path world) {
        Host host = admin(world, "Dale");
        host.command("/tmpp zone create keep");
        host.command("/tmpp gui");
        ZoneManager zones = ZoneManager.get(host.server);
        UiTextField name = Gui.find(host, UiTextField.class, "tmpprotect.ui.create.name");
        assertFalse(Gui.find(host, UiButton.class, "tmpprotect.ui.create").f_93623_, "no name, no create");

        // KEEP differs from the existing keep only in case. The test expects it to be refused,
        // with the count still 1 and the exists toast shown.
        Gui.type(host, name, "KEEP");
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.create"));
        assertEquals(1, zones.zoneCount());
        assertTrue(Gui.toasts(host).contains(Gui.text("tmpprotect.gui.create.exists")));

        name.m_94144_("");
        Gui.type(host, name, "My Plaza"); // spaces become _
        host.key(257); // Enter in the name field creates
        // Besides the underscore, the id is lower case, so My Plaza is looked up as my_plaza.
        Zone plaza = zones.getZone("my_plaza");
        assertNotNull(plaza);
        assertEquals(new BlockPos(0, 60, 0), new BlockPos(plaza.minX(), plaza.minY(), plaza.minZ()));
        assertEquals(new BlockPos(8, 70, 8), new BlockPos(plaza.maxX(), plaza.maxY(), plaza.maxZ()));

        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.copy")); // the new zone is selected
        host.type("My Annex"); // the prompt opens focused
        // Gui.all may return more than one copy.go button; the last one in that list is clicked.
        var go = Gui.all(host, UiButton.class, "tmpprotect.ui.copy.go");
        Gui.click(host, go.get(go.size() - 1));
        Zone annex = zones.getZone("my_annex");
        assertNotNull(annex);
        // Equal volumes show that the copy kept the source's bounds.
        assertEquals(plaza.volume(), annex.volume());
        assertNotNull(ClientPacketHandler.current().zone("my_annex"));
    }

    @Test
    void itemsTabBlocksTypedItemAndUnblocksClickedOne(@TempDir Path world) {
        Host host = admin(world, "Edda");
        host.command("/tmpp gui");
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.tab.items"));
        ZoneManager zones = ZoneManager.get(host.server);

        // Typing the short name is enough: the block button stores diamond as minecraft:diamond.
        Gui.type(host, Gui.find(host, UiTextField.class, "tmpprotect.ui.items.hint"), "diamond");
        UiButton block = Gui.find(host, UiButton.class, "tmpprotect.ui.items.block");
        Gui.click(host, block);
        assertTrue(zones.isItemBlocked("minecraft:diamond"));
        assertEquals(List.of("minecraft:diamond"), ClientPacketHandler.current().blockedItems);

        // The grid of blocked items starts 40 px under the field row, 10 px inside the centred panel, as the
        // "held item" button ends 10 px inside it on the right.
        UiButton held = Gui.find(host, UiButton.class, "tmpprotect.ui.items.held");
        // Following the geometry above, screen width minus the held button's right edge gives the
        // grid's left edge. For example, a width of 400 with the button ending at 330 gives 70.
        int gridX = Gui.screen(host).f_96543_ - (held.m_252754_() + held.m_5711_());
        host.render(0, 0);
        // Eleven pixels into the grid and below its top aims at the first cell, where diamond, the
        // only blocked item, is drawn.
        host.click(gridX + 11, block.m_252907_() + 40 + 11);
        assertFalse(zones.isItemBlocked("minecraft:diamond"));
        assertTrue(ClientPacketHandler.current().blockedItems.isEmpty());

        // More blocked items than the panel shows: a click under the drawn grid unblocks nothing.
        for (int i = 0; i < 400; i++) zones.addBlockedItem("test:item_" + i);
        // The 400 items were added on the server directly, not through the GUI; reopening the
        // screen must bring all of them to the client.
        host.command("/tmpp gui");
        host.render(0, 0);
        // A point at f_96544_ - 2, beneath the drawn rows, must unblock nothing, so the client
        // still holds 400.
        host.click(gridX + 11, Gui.screen(host).f_96544_ - 2);
        assertEquals(400, ClientPacketHandler.current().blockedItems.size());
    }

    @Test
    void debugButtonTurnsServerDebugModeOnAndOff(@TempDir Path world) {
        Host host = admin(world, "Faye");
        host.command("/tmpp gui");
        ZoneManager zones = ZoneManager.get(host.server);
        // Each debug button's key names the current state. debug.off is the one found while debug
        // is off, so clicking it turns debug on, and clicking debug.on then turns it back off.
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.debug.off"));
        assertTrue(zones.isDebugMode());
        assertTrue(ClientPacketHandler.current().debug);
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.debug.on"));
        assertFalse(zones.isDebugMode());
    }
}
