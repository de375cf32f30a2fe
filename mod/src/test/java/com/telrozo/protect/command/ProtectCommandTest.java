/*
 * Types each /tmpprotect command family, under both roots, as a joined player on a freshly booted
 * host. Each test then checks the zone manager's state and the chat lines the command produced.
 * drainMessages is called before each checked command, so an assertion sees only the replies to
 * the commands since the last drain. said matches a substring on any line, so replies may carry
 * extra text around the checked phrase. The last test runs a table of failing commands and then
 * checks that none of them changed any state.
 */
package com.telrozo.protect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.registry.ModItems;
import com.telrozo.protect.zone.Role;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /tmpprotect (/tmpp) command families, typed by a player through the dispatcher the mod registers. */
class ProtectCommandTest {

    /**
     * Returns true when any line contains the text as a substring, and false for an empty list.
     */
    private static boolean said(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Min x, y and z first, then max x, y and z, so normalised bounds can be compared in a single
     * assertion.
     */
    private static List<Integer> bounds(Zone z) {
        return List.of(z.minX(), z.minY(), z.minZ(), z.maxX(), z.maxY(), z.maxZ());
    }

    @Test
    void everyFamilyRunsAtPermissionTwoAndIsRefusedBelow(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        // PermTwo is given permission level two explicitly, so both zones below are created at
        // exactly that level.
        host.join("PermTwo", false).setPermissionLevel(2);
        host.command("/tmpp zone define a minecraft:overworld 0 0 0 5 5 5");
        host.command("/tmpprotect zone define b minecraft:overworld 0 0 0 5 5 5");
        // Both roots reach the same tree: /tmpp made zone a and /tmpprotect made zone b.
        assertEquals(2, mgr.zoneCount());
        assertTrue(said(host.drainMessages(), "Zone b created."));

        host.switchTo("PermOne").setPermissionLevel(1);
        // One command from each family, plus an empty rest that tests the bare root.
        String[] lines = {"zone remove a", "flag set a block-break false", "member list a", "item block minecraft:tnt",
                "dimflag clearall", "log a", "debug true", "reload", "help", "wand", "gui", ""};
        for (String root : new String[] {"/tmpp", "/tmpprotect"}) {
            for (String rest : lines) {
                // trim drops the trailing space when rest is empty, so "/tmpp " is sent as
                // "/tmpp".
                host.command((root + " " + rest).trim());
                List<String> out = host.drainMessages();
                // Below level two each command must produce exactly one line: the dispatcher's
                // unknown-command reply. The commands are therefore refused before any of the
                // mod's own handlers answer.
                assertEquals(1, out.size(), root + " " + rest);
                assertTrue(out.get(0).startsWith("Unknown or incomplete command"), root + " " + rest + " -> " + out);
            }
        }
        // No refused command took effect. Zone a still exists and has no flag, no item is blocked,
        // and debug is off. Slot 0 is empty, so no wand was given, and no screen is open, so gui
        // did not run.
        assertEquals(2, mgr.zoneCount());
        assertFalse(mgr.getZone("a").hasFlag("block-break"));
        assertTrue(mgr.blockedItems().isEmpty());
        assertFalse(mgr.isDebugMode());
        assertTrue(host.player.m_150109_().m_8020_(0).m_41619_());
        assertNull(host.client().f_91080_);
    }

    @Test
    void zoneSubcommandsCreateEditMoveAndRemoveZones(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("ZoneAdmin", true);
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        // The left click sets the first corner and the right click the second; zone create then
        // uses this pair.
        host.leftClick(new BlockPos(0, 60, 0));
        host.rightClick(new BlockPos(9, 70, 9));
        host.drainMessages();

        host.command("/tmpp zone create Spawn");
        // The zone was typed as Spawn but is looked up as spawn, so the name is stored in lower
        // case.
        Zone spawn = mgr.getZone("spawn");
        assertEquals(List.of(0, 60, 0, 9, 70, 9), bounds(spawn));
        assertEquals("minecraft:overworld", spawn.dimension());
        assertEquals(Role.OWNER, spawn.roleOf(host.player.m_20148_()));
        // The corners are given high first; the stored bounds are normalised to min (10, 0, 10)
        // and max (20, 50, 20).
        host.command("/tmpprotect zone define market minecraft:the_nether 20 0 20 10 50 10");
        assertEquals(List.of(10, 0, 10, 20, 50, 20), bounds(mgr.getZone("market")));
        assertEquals("minecraft:the_nether", mgr.getZone("market").dimension());
        List<String> out = host.drainMessages();
        assertTrue(said(out, "Zone spawn created.") && said(out, "Zone market created."), out.toString());

        host.command("/tmpp zone list");
        out = host.drainMessages();
        assertTrue(said(out, "spawn [0,60,0 → 9,70,9]"), out.toString());
        // Market is in the nether, so the list shows only zones in the player's current dimension.
        assertFalse(said(out, "market"), "the list shows the player's dimension only");

        host.command("/tmpp zone info spawn");
        out = host.drainMessages();
        assertTrue(said(out, "dim: minecraft:overworld | enabled: true | parent: - | priority: 0"), out.toString());
        assertTrue(said(out, "members: 1 | flags: 0"), out.toString());

        // The landing spot fits the middle of x 10 to 20 plus half a block, 15 + 0.5 = 15.5, and
        // one block above maxY 50, giving 51.0.
        host.command("/tmpp zone tp market");
        assertEquals("minecraft:the_nether", host.level().m_46472_().m_135782_().toString());
        assertEquals(15.5, host.player.m_20185_());
        assertEquals(51.0, host.player.m_20186_());
        assertTrue(said(host.drainMessages(), "Teleported to zone market."));

        // Corners given in either order end up as the same min and max, here (0, 0, 0) to (4, 4,
        // 4).
        host.command("/tmpp zone bounds market 4 4 4 0 0 0");
        assertEquals(List.of(0, 0, 0, 4, 4, 4), bounds(mgr.getZone("market")));
        // The player is still in the nether, so this second corner lies in a different dimension
        // from spawn. Redefine must refuse and leave spawn's bounds unchanged.
        host.rightClick(new BlockPos(5, 65, 5));
        host.command("/tmpp zone redefine spawn"); // that corner was set in the nether
        assertEquals(List.of(0, 60, 0, 9, 70, 9), bounds(spawn));
        assertTrue(said(host.drainMessages(), "Zone spawn is in minecraft:overworld: select its corners there."));
        host.command("/tmpp zone tp spawn");
        // After teleporting back, a new right click in the overworld pairs with the first corner
        // from the start, (0, 60, 0), giving bounds up to (5, 65, 5).
        host.rightClick(new BlockPos(5, 65, 5));
        host.command("/tmpp zone redefine spawn");
        assertEquals(List.of(0, 60, 0, 5, 65, 5), bounds(spawn));
        assertTrue(said(host.drainMessages(), "Bounds of zone spawn updated."));

        host.command("/tmpp zone enable spawn false");
        host.command("/tmpp zone priority spawn 7");
        assertFalse(spawn.isEnabled());
        assertEquals(7, spawn.priority());
        out = host.drainMessages();
        // A disabled zone is reported with the ✖ mark before its name.
        assertTrue(said(out, "✖ spawn") && said(out, "priority spawn = 7"), out.toString());

        host.command("/tmpp zone copy spawn spawn2");
        Zone copy = mgr.getZone("spawn2");
        // The copy takes the source's bounds and priority.
        assertEquals(bounds(spawn), bounds(copy));
        assertEquals(7, copy.priority());
        host.command("/tmpp zone parent set spawn2 spawn");
        assertEquals("spawn", copy.parent());
        host.command("/tmpp zone parent clear spawn2");
        assertNull(copy.parent());
        out = host.drainMessages();
        assertTrue(said(out, "Zone spawn copied to spawn2.") && said(out, "Parent of zone spawn2 set to spawn.")
                && said(out, "Zone spawn2 no longer has a parent."), out.toString());

        host.command("/tmpp zone remove market");
        assertNull(mgr.getZone("market"));
        // Removing market leaves spawn and its copy spawn2.
        assertEquals(2, mgr.zoneCount());
        assertTrue(said(host.drainMessages(), "Zone market removed."));
    }

    @Test
    void flagSubcommandsSetResetAndEditLists(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("FlagAdmin", true);
        host.command("/tmpprotect zone define fz minecraft:overworld 0 0 0 5 5 5");
        Zone zone = mgr.getZone("fz");
        host.drainMessages();

        // off and allow are accepted as false and true. heal-amount 50 is stored as 20, its
        // maximum.
        host.command("/tmpprotect flag set fz block-break off");
        host.command("/tmpprotect flag set fz pvp allow");
        host.command("/tmpprotect flag set fz heal-amount 50");
        assertEquals(false, zone.getRawFlag("block-break"));
        assertEquals(true, zone.getRawFlag("pvp"));
        assertEquals(20, zone.getRawFlag("heal-amount"), "clamped to the flag's maximum");
        assertTrue(said(host.drainMessages(), "Flag block-break set to off for fz."));

        host.command("/tmpprotect flag add fz mob-spawn-list minecraft:zombie");
        // Adding zombie a second time must not duplicate it; entries keep the order they were
        // first added.
        host.command("/tmpprotect flag add fz mob-spawn-list minecraft:zombie");
        host.command("/tmpprotect flag add fz mob-spawn-list minecraft:creeper");
        assertEquals(List.of("minecraft:zombie", "minecraft:creeper"), zone.getList("mob-spawn-list"));
        // Removal matches the entry regardless of case, and the reply echoes the text as typed.
        host.command("/tmpprotect flag remove fz mob-spawn-list MINECRAFT:ZOMBIE");
        assertEquals(List.of("minecraft:creeper"), zone.getList("mob-spawn-list"));
        List<String> out = host.drainMessages();
        assertTrue(said(out, "Added minecraft:creeper to mob-spawn-list in zone fz.")
                && said(out, "Removed MINECRAFT:ZOMBIE from mob-spawn-list in zone fz."), out.toString());

        host.command("/tmpprotect flag reset fz block-break");
        // Reset removes the flag entirely rather than storing a default, so hasFlag becomes false.
        assertFalse(zone.hasFlag("block-break"));
        assertTrue(said(host.drainMessages(), "Flag block-break reset for fz."));
    }

    @Test
    void memberSubcommandsAddRoleListAndRemove(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("MemberAdmin", true);
        var mia = host.join("Mia", false);
        host.command("/tmpp zone define mz minecraft:overworld 0 0 0 5 5 5");
        Zone zone = mgr.getZone("mz");
        host.drainMessages();

        // The player is found by the lower-case name mia, but the reply uses the player's own
        // spelling, Mia.
        host.command("/tmpp member add mz mia");
        assertEquals(Role.MEMBER, zone.roleOf(mia.m_20148_()));
        assertTrue(said(host.drainMessages(), "Added Mia to zone mz."));
        host.command("/tmpp member role mz Mia moderator");
        assertEquals(Role.MODERATOR, zone.roleOf(mia.m_20148_()));

        host.command("/tmpp member list mz");
        List<String> out = host.drainMessages();
        // Each line reads "• name (ROLE)"; the admin who defined the zone is its OWNER.
        assertTrue(said(out, "• Mia (MODERATOR)") && said(out, "• MemberAdmin (OWNER)"), out.toString());

        host.command("/tmpp member remove mz Mia");
        assertFalse(zone.isMember(mia.m_20148_()));
        assertTrue(said(host.drainMessages(), "Removed Mia from zone mz."));
    }

    @Test
    void itemSubcommandsBlockListAndUnblock(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("ItemAdmin", true);

        host.command("/tmpp item list");
        assertTrue(said(host.drainMessages(), "No items are blocked."));
        host.command("/tmpp item block minecraft:tnt");
        assertTrue(mgr.isItemBlocked("minecraft:tnt"));
        assertTrue(said(host.drainMessages(), "minecraft:tnt is now blocked."));
        // A bare item name resolves to the minecraft namespace, so tnt is reported as already
        // blocked.
        host.command("/tmpp item block tnt");
        assertTrue(said(host.drainMessages(), "minecraft:tnt is already blocked."));

        host.command("/tmpp item list");
        List<String> out = host.drainMessages();
        assertTrue(said(out, "Blocked items (1):") && said(out, "• minecraft:tnt"), out.toString());

        host.command("/tmpp item unblock minecraft:tnt");
        assertFalse(mgr.isItemBlocked("minecraft:tnt"));
        assertTrue(said(host.drainMessages(), "minecraft:tnt is no longer blocked."));
        // Unblocking an item that is not blocked reports that rather than failing silently.
        host.command("/tmpp item unblock minecraft:tnt");
        assertTrue(said(host.drainMessages(), "minecraft:tnt is not blocked."));
    }

    @Test
    void dimflagSubcommandsSetListResetAndClear(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("DimAdmin", true);
        String nether = "minecraft:the_nether", overworld = "minecraft:overworld";

        host.command("/tmpp dimflag set minecraft:the_nether block-break off");
        // The stored value is clamped to 20, while the reply still echoes the typed 99.
        host.command("/tmpp dimflag set minecraft:the_nether heal-amount 99");
        // A list value is typed as items separated by a comma with spaces around it, and it is
        // stored in the order given.
        host.command("/tmpp dimflag set minecraft:overworld mob-spawn-list minecraft:zombie , minecraft:creeper");
        assertEquals(false, mgr.getDimensionFlag(nether, "block-break"));
        assertEquals(20, mgr.getDimensionFlag(nether, "heal-amount"));
        assertEquals(List.of("minecraft:zombie", "minecraft:creeper"), mgr.getDimensionFlag(overworld, "mob-spawn-list"));
        assertTrue(said(host.drainMessages(), "Flag heal-amount set to 99 for minecraft:the_nether."));

        host.command("/tmpp dimflag list minecraft:the_nether");
        List<String> out = host.drainMessages();
        assertTrue(said(out, "Flags of minecraft:the_nether:") && said(out, "• block-break = false")
                && said(out, "• heal-amount = 20"), out.toString());

        host.command("/tmpp dimflag reset minecraft:the_nether block-break");
        assertNull(mgr.getDimensionFlag(nether, "block-break"));
        assertEquals(20, mgr.getDimensionFlag(nether, "heal-amount"));
        // clear empties only the named dimension; the overworld's list flag must survive until
        // clearall.
        host.command("/tmpp dimflag clear minecraft:the_nether");
        assertTrue(mgr.dimensionFlags(nether).isEmpty());
        assertFalse(mgr.dimensionFlags(overworld).isEmpty());
        host.command("/tmpp dimflag list minecraft:the_nether");
        out = host.drainMessages();
        assertTrue(said(out, "All flags of minecraft:the_nether cleared.")
                && said(out, "minecraft:the_nether has no flags set."), out.toString());

        host.command("/tmpp dimflag clearall");
        assertTrue(mgr.dimensionFlags(overworld).isEmpty());
        assertTrue(said(host.drainMessages(), "All dimension flags cleared."));
    }

    @Test
    void logDebugReloadHelpWandAndGui(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("MiscAdmin", true);
        host.command("/tmpp zone define logzone minecraft:overworld 0 0 0 10 100 10");
        host.command("/tmpp flag set logzone block-break false");
        BlockPos stone = new BlockPos(2, 64, 2);
        host.level().setBlock(stone, Blocks.STONE.defaultBlockState());
        host.switchTo("Logger");
        // Logger is not a member and block-break is false there, so the break is refused, and the
        // refusal is logged under Logger's name.
        assertFalse(host.breakBlock(stone));
        host.switchTo("MiscAdmin");
        host.drainMessages();

        host.command("/tmpp log logzone");
        assertTrue(said(host.drainMessages(), "• Logger block-break @ 2, 64, 2"));
        // The player filter Nobody matches no entry, so Logger must not appear in the reply.
        host.command("/tmpp log logzone Nobody");
        assertFalse(said(host.drainMessages(), "Logger"));
        // No zone named quietzone was defined, yet the reply is the empty-log message.
        host.command("/tmpp log quietzone");
        assertTrue(said(host.drainMessages(), "No log entries for this zone."));

        host.command("/tmpp debug true");
        assertTrue(mgr.isDebugMode());
        assertTrue(said(host.drainMessages(), "Debug mode on"));
        host.command("/tmpp debug false");
        assertFalse(mgr.isDebugMode());
        assertTrue(said(host.drainMessages(), "Debug mode off."));

        host.command("/tmpp reload");
        assertTrue(said(host.drainMessages(), "Reloaded."));
        host.command("/tmpp help");
        List<String> help = host.drainMessages();
        host.command("/tmpprotect");
        // The bare root must print the same lines as help, and help must be exactly ten lines
        // long.
        assertEquals(help, host.drainMessages(), "the bare root shows the help");
        assertEquals(10, help.size(), help.toString());
        assertTrue(said(help, "TMP This mod Protect commands:") && said(help, "• /tmpprotect wand")
                && said(help, "• /tmpprotect dimflag"), help.toString());

        host.hold(ModItems.ZONE_EDITOR.get(), 0);
        host.command("/tmpp wand");
        assertEquals(ModItems.ZONE_EDITOR.get(), host.player.m_150109_().m_8020_(0).m_41720_());
        assertTrue(said(host.drainMessages(), "You received the Zone Editor."));
        host.command("/tmpp gui");
        assertInstanceOf(ControlCenterScreen.class, host.client().f_91080_);
    }

    @Test
    void errorPathsLeaveStateAndSayWhy(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("ErrAdmin", true);
        host.join("Ann", false);
        host.command("/tmpp zone define taken minecraft:overworld 0 0 0 5 5 5");
        host.command("/tmpp zone define other minecraft:overworld 9 0 9 12 5 12");
        // other's parent is taken, so making other the parent of taken later must be refused as a
        // loop.
        host.command("/tmpp zone parent set other taken");
        host.drainMessages();

        // Each row holds a command and a phrase its reply must contain. The rows cover a missing
        // zone, parent, player or flag, a wrong value type, an invalid or taken name, and create
        // and redefine run before ErrAdmin has selected any corners.
        String[][] cases = {
                {"zone info ghost", "Zone ghost not found."},
                {"zone remove ghost", "Zone ghost not found."},
                {"flag set ghost block-break false", "Zone ghost not found."},
                {"member add ghost Ann", "Zone ghost not found."},
                {"zone parent set taken ghost", "Parent zone ghost not found."},
                {"zone parent set taken taken", "A zone cannot be its own parent."},
                {"zone parent set taken other", "other cannot be the parent: that would make a loop."},
                {"flag set taken nosuch true", "Unknown flag: nosuch."},
                {"dimflag set minecraft:overworld nosuch true", "Unknown flag: nosuch."},
                {"flag set taken heal-amount lots", "Flag heal-amount takes a whole number."},
                {"dimflag set minecraft:overworld heal-amount lots", "Flag heal-amount takes a whole number."},
                {"flag set taken mob-spawn-list minecraft:zombie", "Flag mob-spawn-list takes true or false."},
                {"member role taken Ann boss", "Unknown role: boss."},
                {"zone define ... minecraft:overworld 0 0 0 1 1 1", "Invalid zone name: ...."},
                {"zone define taken minecraft:overworld 0 0 0 1 1 1", "A zone named taken already exists."},
                {"zone copy other taken", "A zone named taken already exists."},
                {"zone create fresh", "Select two corners with the Zone Editor first."},
                {"zone redefine taken", "Select two corners with the Zone Editor first."},
                {"member add taken Ghost", "Player Ghost not found."},
                {"member remove taken Ghost", "Player Ghost not found."},
                {"flag add taken block-break x", "Flag block-break is not a list."},
                {"flag remove taken block-break x", "Flag block-break is not a list."},
                {"flag add taken nosuch x", "Flag nosuch is not a list."},
        };
        for (String[] c : cases) {
            host.command("/tmpp " + c[0]);
            List<String> out = host.drainMessages();
            assertTrue(said(out, c[1]), c[0] + " -> " + out);
        }
        // No failing command left a trace. Both zones remain, and taken has no flags, only its
        // owner as member, no parent and its first bounds. The overworld has no dimension flags.
        assertEquals(2, mgr.zoneCount());
        Zone taken = mgr.getZone("taken");
        assertEquals(0, taken.flagCount());
        assertEquals(1, taken.memberCount());
        assertNull(taken.parent());
        assertEquals(List.of(0, 0, 0, 5, 5, 5), bounds(taken));
        assertTrue(mgr.dimensionFlags("minecraft:overworld").isEmpty());
    }
}
