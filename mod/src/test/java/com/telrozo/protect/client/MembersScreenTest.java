package com.telrozo.protect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.UUID;

import com.telrozo.protect.client.screen.MembersScreen;
import com.telrozo.protect.client.ui.widget.UiButton;
import com.telrozo.protect.client.ui.widget.UiScrollList;
import com.telrozo.protect.client.ui.widget.UiTextField;
import com.telrozo.protect.zone.Role;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The members screen: add by name, role segments and the remove button act on the zone's members. */
class MembersScreenTest {

    @Test
    void addsByNameChangesRoleAndRemovesAfterConfirm(@TempDir Path world) {
        Host host = FlagEditorScreenTest.zoneEditor(world, "Zora", "hall");
        UUID abel = host.join("Abel", false).m_20148_();
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.action.members")); // from the flag editor
        assertInstanceOf(MembersScreen.class, Gui.screen(host));
        Zone hall = ZoneManager.get(host.server).getZone("hall");

        // The role segments as drawn on the only row (the owner's), before any answer's toast covers them.
        UiScrollList<?> list = Gui.all(host, UiScrollList.class).get(0);
        // The list's top is the first row, which at this point belongs to the owner, Zora.
        int rowY = list.m_252907_();
        // The segment colour is searched in the band rowY + 5 to rowY + 21 across the list's
        // width. This runs before adding, because the answer's toast would cover it.
        Rectangle roles = Gui.box(host.render(0, 0).image(), 0xFF241830,
                list.m_252754_(), rowY + 5, list.m_252754_() + list.m_5711_(), rowY + 21);
        // The three role segments are equal; a box 90 wide gives 30 each.
        int segment = roles.width / 3;

        // Typed in lower case; the stored name is still checked against the online player's
        // spelling.
        Gui.type(host, Gui.find(host, UiTextField.class, "tmpprotect.ui.members.add.field"), "abel");
        Gui.click(host, Gui.find(host, UiButton.class, "tmpprotect.ui.members.add"));
        assertEquals(Role.MEMBER, hall.roleOf(abel));
        assertEquals("Abel", hall.memberNames().get(abel), "the online player's spelling is sent");
        // Two members, the owner and Abel, in the client's synced copy of the zone.
        assertEquals(2, ClientPacketHandler.current().zone("hall").members.size());
        assertTrue(Gui.find(host, UiTextField.class, "tmpprotect.ui.members.add.field").m_94155_().isEmpty());

        // Abel sorts before Zora: his is now the first row.
        host.render(0, 0);
        // The box's x plus a segment and a half is the middle of the second segment, e.g. x + 45
        // for a width of 90. rowY + 13 is the middle of the 5 to 21 band. The positions measured
        // on the owner's row are reused because Abel now holds the first row.
        host.click(roles.x + segment * 3 / 2, rowY + 13); // the middle segment: moderator
        assertEquals(Role.MODERATOR, hall.roleOf(abel));

        host.render(0, 0);
        host.click(list.m_252754_() + list.m_5711_() - 5 - 9, rowY + 13); // the trash at the row's end
        // The trash click alone only opens the dialog.
        assertTrue(hall.isMember(abel), "nobody is removed before the dialog is confirmed");
        Gui.confirm(host);
        assertFalse(hall.isMember(abel));
        assertEquals(1, ClientPacketHandler.current().zone("hall").members.size());
    }
}
