package com.telrozo.protect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import com.telrozo.protect.client.screen.FlagEditorScreen;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flag editor, for a zone and for a dimension: each control sends its flag command. */
class FlagEditorScreenTest {

    /** Opens the flag editor of a new zone from its card in the control center. */
    static Host zoneEditor(Path world, String admin, String zone) {
        Host host = ControlCenterScreenTest.admin(world, admin);
        host.command("/tmpp zone create " + zone);
        host.command("/tmpp gui");
        ControlCenterScreenTest.select(host, zone);
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.flags"));
        assertInstanceOf(FlagEditorScreen.class, Gui.screen(host));
        return host;
    }

    /**
     * Searches a flag, whose row is then the first, and gives the row's control strip as drawn: the
     * strip sits at the same place in every row (the answers' toasts may later be drawn over it, so
     * it is read before the first action).
     */
    static Rectangle search(Host host, String flag) {
        UiTextField search = Gui.find(host, UiTextField.class, "tmpprotect.ui.flags.search");
        search.m_94144_("");
        Gui.type(host, search, flag);
        // The flag list is the rightmost scroll list on the screen.
        UiScrollList<?> list = Gui.all(host, UiScrollList.class).stream()
                .max(Comparator.comparingInt(UiScrollList::m_252754_)).orElseThrow();
        // The search must narrow the list to exactly one row, so the strip read below belongs to
        // this flag.
        assertEquals(1, list.items().size(), "rows for " + flag);
        int y = list.m_252907_();
        // The dark control trough, in the row's top band (above the source badge).
        return Gui.box(host.render(0, 0).image(), 0xFF241830, list.m_252754_(), y + 7,
                list.m_252754_() + list.m_5711_(), y + 13);
    }

    static void inherit(Host host, Rectangle strip) {
        host.render(0, 0);
        // The strip's first cell, 4 px in, clears the override so the value is inherited again.
        host.click(strip.x + 4, strip.y + 7);
    }

    /** The strip's last cell: "refused/inactive" of a boolean, "+" of a number, the edit pen of a list. */
    static void last(Host host, Rectangle strip) {
        host.render(0, 0);
        host.click(strip.x + strip.width - 5, strip.y + 7);
    }

    @Test
    void zoneRowsSetAndResetBooleanAndStepInt(@TempDir Path world) {
        Host host = zoneEditor(world, "Gwen", "garden");
        Zone garden = ZoneManager.get(host.server).getZone("garden");

        Rectangle strip = search(host, "block-break");
        last(host, strip);
        // The last cell of a boolean row stores false as an explicit override.
        assertEquals(false, garden.getRawFlag("block-break"));
        assertEquals(false, ClientPacketHandler.current().zone("garden").flags.get("block-break"));

        inherit(host, strip);
        assertFalse(garden.hasFlag("block-break"));
        assertFalse(ClientPacketHandler.current().zone("garden").flags.containsKey("block-break"));

        // The strip found for block-break is reused, since the control strip sits at the same
        // place in every row.
        search(host, "heal-amount");
        last(host, strip);
        // With no override present, each + click adds one: 1, then 2.
        assertEquals(1, garden.getRawFlag("heal-amount"));
        last(host, strip);
        assertEquals(2, garden.getRawFlag("heal-amount"));
    }

    @Test
    void listPopupAddsEntryAndResetAllDropsEveryOverride(@TempDir Path world) {
        Host host = zoneEditor(world, "Hana", "orchard");
        // With pvp set here and itemblocks added below, the zone holds two overrides before the
        // reset.
        host.command("/tmpp flag set orchard pvp false");
        Zone orchard = ZoneManager.get(host.server).getZone("orchard");

        last(host, search(host, "itemblocks"));
        host.type("Stick"); // the popup's field has the keyboard
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.flags.list.add"));
        // The typed "Stick" is stored as the id minecraft:stick.
        assertEquals(List.of("minecraft:stick"), orchard.getList("itemblocks"));
        assertEquals(List.of("minecraft:stick"), ClientPacketHandler.current().zone("orchard").flags.get("itemblocks"));
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.flags.list.done"));

        UiButton resetAll = Gui.find(host, UiButton.class, "tmpprotect.ui.flags.reset_all");
        Gui.click(host, resetAll);
        assertEquals(2, orchard.flagCount(), "nothing is reset before the dialog is confirmed");
        Gui.confirm(host);
        assertEquals(0, orchard.flagCount());
        assertTrue(ClientPacketHandler.current().zone("orchard").flags.isEmpty());
        // With every override gone, the reset-all button's f_93623_ is false.
        assertFalse(Gui.find(host, UiButton.class, "tmpprotect.ui.flags.reset_all").f_93623_);
    }

    @Test
    void dimensionsTabOpensEditorThatSetsDimensionDefaults(@TempDir Path world) {
        Host host = ControlCenterScreenTest.admin(world, "Ines");
        host.command("/tmpp gui");
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.tab.dimensions"));
        UiScrollList<?> dims = Gui.all(host, UiScrollList.class).get(0);
        assertEquals("minecraft:overworld", dims.items().get(0));
        // Clicks the first row, the overworld.
        host.click(dims.m_252754_() + 60, dims.m_252907_() + 10);
        assertInstanceOf(FlagEditorScreen.class, Gui.screen(host));
        ZoneManager zones = ZoneManager.get(host.server);

        Rectangle strip = search(host, "fall-damage");
        last(host, strip);
        assertEquals(false, zones.getDimensionFlag("minecraft:overworld", "fall-damage"));
        assertEquals(false, ClientPacketHandler.current().dimensionFlags.get("minecraft:overworld").get("fall-damage"));

        // A dimension's list is sent whole: the second entry goes out merged with the first.
        search(host, "mob-spawn-list");
        last(host, strip);
        host.type("zombie");
        host.key(257);
        host.type("creeper");
        host.key(257);
        assertEquals(List.of("minecraft:zombie", "minecraft:creeper"),
                zones.getDimensionFlag("minecraft:overworld", "mob-spawn-list"));
        // Only the edited dimension gains overrides.
        assertTrue(zones.dimensionFlags("minecraft:the_nether").isEmpty());
    }
}
