/*
 * Tests ZoneManager both on its own and through a Host restart. The first two tests build managers
 * directly. They check which zone primaryZoneAt picks where zones overlap, how names are
 * normalised and validated, and when wouldCreateCycle reports a parent loop. The last test fills
 * the server's manager with zones, members, flags of each kind, dimension flags, a blocked item
 * and debug mode. It then restarts the host and compares every value read from the fresh manager
 * that ZoneManager.get returns.
 */
package com.telrozo.protect.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.flag.Flags;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The zone registry: primary zone, names, parent cycles, and saving through a server restart. */
class ZoneManagerTest {

    private static final String OW = "minecraft:overworld";

    /**
     * All three overworld boxes overlap at (1, 1, 1). tiny (0..2) is smallest, so it wins until
     * disabled; then small wins, and setting big's priority to 1 beats both. (5, 5, 5) is outside
     * tiny, and x 60 is past big's edge at 50.
     */
    @Test
    void primaryZonePrefersPriorityThenSmallerVolumeAndSkipsDisabled() {
        ZoneManager mgr = new ZoneManager();
        Zone big = new Zone("big", OW, -50, 0, -50, 50, 100, 50);
        Zone small = new Zone("small", OW, 0, 0, 0, 10, 10, 10);
        Zone tiny = new Zone("tiny", OW, 0, 0, 0, 2, 2, 2);
        mgr.addZone(big);
        mgr.addZone(small);
        mgr.addZone(tiny);
        Zone nether = new Zone("nether", "minecraft:the_nether", 0, 0, 0, 1, 1, 1);
        mgr.addZone(nether);

        assertSame(tiny, mgr.primaryZoneAt(OW, 1, 1, 1));
        assertSame(small, mgr.primaryZoneAt(OW, 5, 5, 5));
        assertNull(mgr.primaryZoneAt(OW, 60, 0, 0));
        tiny.setEnabled(false);
        assertSame(small, mgr.primaryZoneAt(OW, 1, 1, 1));
        big.setPriority(1);
        assertSame(big, mgr.primaryZoneAt(OW, 1, 1, 1));
        // zonesAt lists the enabled boxes at the point in any order, so the disabled tiny is left
        // out.
        assertEquals(Set.of(big, small), Set.copyOf(mgr.zonesAt(OW, 1, 1, 1)));
        // The nether box is found only under its own dimension name, though its coordinates
        // overlap the overworld boxes.
        assertSame(nether, mgr.primaryZoneAt("minecraft:the_nether", 1, 1, 1));
    }

    @Test
    void namesAreNormalisedAndParentCyclesDetected() {
        // The name is trimmed and lowercased, the space becomes an underscore, !? is dropped and -
        // stays. A valid name is non-null, non-empty, lowercase, has no spaces and is at most 64
        // characters long.
        assertEquals("my_zone-2", ZoneManager.normalizeName("  My Zone-2!? "));
        assertTrue(ZoneManager.isValidName("my_zone-2"));
        assertFalse(ZoneManager.isValidName("My_zone"));
        assertFalse(ZoneManager.isValidName("my zone"));
        assertFalse(ZoneManager.isValidName(""));
        assertFalse(ZoneManager.isValidName(null));
        assertTrue(ZoneManager.isValidName("a".repeat(64)));
        assertFalse(ZoneManager.isValidName("a".repeat(65)));

        ZoneManager mgr = new ZoneManager();
        // The parents form the chain a to b to c, plus the loop x to y to x.
        for (String[] zp : new String[][] {{"a", "b"}, {"b", "c"}, {"c", null}, {"x", "y"}, {"y", "x"}}) {
            Zone z = new Zone(zp[0], OW, 0, 0, 0, 1, 1, 1);
            z.setParent(zp[1]);
            mgr.addZone(z);
        }
        // The first argument is the zone and the second its proposed parent. Putting c under a
        // closes a, b, c into a loop, and a under itself is one. a under c, a missing parent, and
        // x, whose own loop never reaches c, give none.
        assertTrue(mgr.wouldCreateCycle("c", "a"));
        assertTrue(mgr.wouldCreateCycle("a", "a"));
        assertFalse(mgr.wouldCreateCycle("a", "c"));
        assertFalse(mgr.wouldCreateCycle("c", "missing"));
        assertFalse(mgr.wouldCreateCycle("c", "x"));
    }

    @Test
    void everythingComesBackAfterARestart(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        UUID owner = UUID.randomUUID();
        UUID mod = UUID.randomUUID();

        // The corners are given high first and come back ordered low to high after the reload.
        Zone town = new Zone("town", OW, 10, 60, 10, -10, 80, -10);
        town.setPriority(3);
        town.setViewEnabled(true);
        town.setBool(Flags.BLOCK_BREAK, false);
        town.setInt(Flags.HEAL_AMOUNT, 5);
        town.getOrCreateList(Flags.ITEMBLOCKS).addAll(List.of("minecraft:tnt", "minecraft:lava_bucket"));
        town.addMember(owner, "Olga", Role.OWNER);
        town.addMember(mod, "Mo", Role.MODERATOR);
        Zone shop = new Zone("shop", "minecraft:the_nether", 0, 0, 0, 3, 3, 3);
        shop.setParent("town");
        shop.setEnabled(false);
        mgr.addZone(town);
        mgr.addZone(shop);
        // One dimension flag of each kind (bool, int and list), spread over two dimensions.
        mgr.setDimensionFlag(OW, "pvp", false);
        mgr.setDimensionFlag(OW, "feed-amount", 7);
        mgr.setDimensionFlag("minecraft:the_end", "mob-spawn-list", List.of("minecraft:enderman"));
        mgr.addBlockedItem("minecraft:elytra");
        mgr.setDebugMode(true);

        host.restart();
        ZoneManager back = ZoneManager.get(host.server);
        // A distinct manager shows the values were loaded again from the saved world, not kept in
        // memory.
        assertNotSame(mgr, back);

        Zone t = back.getZone("town");
        assertEquals(List.of(-10, 60, -10, 10, 80, 10),
                List.of(t.minX(), t.minY(), t.minZ(), t.maxX(), t.maxY(), t.maxZ()));
        assertEquals(OW, t.dimension());
        assertEquals(3, t.priority());
        assertTrue(t.isEnabled());
        assertTrue(t.isViewEnabled());
        assertNull(t.parent());
        // rawFlags holds exactly the three set values under their names, and the list keeps its
        // order.
        assertEquals(Map.of("block-break", false, "heal-amount", 5,
                "itemblocks", List.of("minecraft:tnt", "minecraft:lava_bucket")), t.rawFlags());
        assertEquals(Role.OWNER, t.roleOf(owner));
        assertEquals(Role.MODERATOR, t.roleOf(mod));
        assertEquals(Map.of(owner, "Olga", mod, "Mo"), t.memberNames());

        Zone s = back.getZone("shop");
        assertEquals("town", s.parent());
        assertFalse(s.isEnabled());
        assertEquals("minecraft:the_nether", s.dimension());
        // shop set no flags, and none appear after loading; its parent is still the name town.
        assertEquals(0, s.flagCount());

        assertEquals(false, back.getDimensionFlag(OW, "pvp"));
        assertEquals(7, back.getDimensionFlag(OW, "feed-amount"));
        assertEquals(List.of("minecraft:enderman"), back.getDimensionFlag("minecraft:the_end", "mob-spawn-list"));
        assertEquals(Set.of("minecraft:elytra"), back.blockedItems());
        assertTrue(back.isDebugMode());
        assertEquals(2, back.zoneCount());
    }
}
