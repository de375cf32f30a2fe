/*
 * Exercises FlagResolver's lookup order. A flag set on the zone wins, then the nearest ancestor
 * reached by parent name in the ZoneManager, then the manager's per-dimension value, then the
 * flag's default. Zones come from a helper that builds identical boxes, so only parent links and
 * set values vary between cases. Int flags are clamped after resolution, and list flags are taken
 * whole from the first level that has one. The last test pins the id-matching rules of
 * listMatchesId and listContains.
 */
package com.telrozo.protect.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.telrozo.protect.flag.Flags;

import org.junit.jupiter.api.Test;

/** Flag resolution: zone, parent chain, dimension, default; int and list flags; list matching. */
class FlagResolverTest {

    private static final String OW = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";

    /**
     * Every zone is the same overworld box 0..10. It is added to mgr so that a child's parent name
     * can be found there.
     */
    private static Zone zone(ZoneManager mgr, String name, String parent) {
        Zone z = new Zone(name, OW, 0, 0, 0, 10, 10, 10);
        z.setParent(parent);
        mgr.addZone(z);
        return z;
    }

    @Test
    void resolvesZoneThenParentChainThenDimensionThenDefault() {
        ZoneManager mgr = new ZoneManager();
        Zone root = zone(mgr, "root", null);
        Zone mid = zone(mgr, "mid", "root");
        Zone leaf = zone(mgr, "leaf", "mid");

        // With nothing set anywhere, block-break defaults to true and invincible to false.
        assertTrue(FlagResolver.resolveBool(mgr, leaf, OW, Flags.BLOCK_BREAK));
        assertFalse(FlagResolver.resolveBool(mgr, leaf, OW, Flags.INVINCIBLE));
        // A dimension value reaches the leaf through two unset parents, and also applies to a null
        // zone, but only in its own dimension: the nether still gives the default true.
        mgr.setDimensionFlag(OW, "block-break", false);
        assertFalse(FlagResolver.resolveBool(mgr, leaf, OW, Flags.BLOCK_BREAK));
        assertFalse(FlagResolver.resolveBool(mgr, null, OW, Flags.BLOCK_BREAK));
        assertTrue(FlagResolver.resolveBool(mgr, null, NETHER, Flags.BLOCK_BREAK));
        // Trace with the dimension at false: root true wins over it, mid false wins over root, and
        // leaf true wins over mid. The nearest level that sets the flag decides.
        root.setBool(Flags.BLOCK_BREAK, true);
        assertTrue(FlagResolver.resolveBool(mgr, leaf, OW, Flags.BLOCK_BREAK));
        mid.setBool(Flags.BLOCK_BREAK, false);
        assertFalse(FlagResolver.resolveBool(mgr, leaf, OW, Flags.BLOCK_BREAK));
        leaf.setBool(Flags.BLOCK_BREAK, true);
        assertTrue(FlagResolver.resolveBool(mgr, leaf, OW, Flags.BLOCK_BREAK));

        // a missing parent ends the chain at the dimension; a parent cycle still ends
        Zone orphan = zone(mgr, "orphan", "gone");
        assertFalse(FlagResolver.resolveBool(mgr, orphan, OW, Flags.BLOCK_BREAK));
        // a and b name each other as parents, yet resolution still returns, falling through to the
        // dimension's false.
        Zone a = zone(mgr, "a", "b");
        zone(mgr, "b", "a");
        assertFalse(FlagResolver.resolveBool(mgr, a, OW, Flags.BLOCK_BREAK));
    }

    @Test
    void intFlagsClampAndListFlagsResolveThroughTheChain() {
        ZoneManager mgr = new ZoneManager();
        Zone parent = zone(mgr, "parent", null);
        Zone child = zone(mgr, "child", "parent");

        // Default 0; the dimension's 3 reaches the child; the parent's 50 comes out as 20 and the
        // child's own -4 as 0. So the clamp is 0..20 and applies to the resolved value, whichever
        // level set it.
        assertEquals(0, FlagResolver.resolveInt(mgr, child, OW, Flags.HEAL_AMOUNT));
        mgr.setDimensionFlag(OW, "heal-amount", 3);
        assertEquals(3, FlagResolver.resolveInt(mgr, child, OW, Flags.HEAL_AMOUNT));
        parent.setInt(Flags.HEAL_AMOUNT, 50);
        assertEquals(20, FlagResolver.resolveInt(mgr, child, OW, Flags.HEAL_AMOUNT));
        child.setInt(Flags.HEAL_AMOUNT, -4);
        assertEquals(0, FlagResolver.resolveInt(mgr, child, OW, Flags.HEAL_AMOUNT));

        // An unset list resolves to null, not to an empty list.
        assertNull(FlagResolver.resolveList(mgr, child, OW, Flags.MOB_SPAWN_LIST));
        mgr.setDimensionFlag(OW, "mob-spawn-list", List.of("minecraft:creeper"));
        assertEquals(List.of("minecraft:creeper"), FlagResolver.resolveList(mgr, child, OW, Flags.MOB_SPAWN_LIST));
        // The parent's list replaces the dimension's instead of merging with it: only zombie comes
        // back, without creeper.
        parent.getOrCreateList(Flags.MOB_SPAWN_LIST).add("minecraft:zombie");
        assertEquals(List.of("minecraft:zombie"), FlagResolver.resolveList(mgr, child, OW, Flags.MOB_SPAWN_LIST));
    }

    @Test
    void listMatchingHandlesWildcardsNamespacesAndCase() {
        // Entries are compared ignoring case and surrounding spaces. namespace:* matches any id in
        // that namespace, and an id without a namespace matches minecraft:*.
        assertTrue(FlagResolver.listMatchesId(List.of("Minecraft:Zombie"), "minecraft:zombie"));
        assertTrue(FlagResolver.listMatchesId(List.of(" minecraft:* "), "minecraft:creeper"));
        assertTrue(FlagResolver.listMatchesId(List.of("minecraft:*"), "creeper"));
        assertFalse(FlagResolver.listMatchesId(List.of("minecraft:*"), "othermod:creeper"));
        // The namespace must match whole, so mod:* misses modx:thing. A lone * matches any
        // namespace, even next to a blank entry.
        assertFalse(FlagResolver.listMatchesId(List.of("mod:*"), "modx:thing"));
        assertTrue(FlagResolver.listMatchesId(List.of("", "*"), "othermod:thing"));
        // Full ids are matched exactly, not as prefixes, and an empty or null list matches
        // nothing.
        assertFalse(FlagResolver.listMatchesId(List.of("minecraft:zombie"), "minecraft:zombie_villager"));
        assertFalse(FlagResolver.listMatchesId(List.of(), "minecraft:zombie"));
        assertFalse(FlagResolver.listMatchesId(null, "minecraft:zombie"));

        // listContains compares whole strings ignoring case, and a null list gives false.
        assertTrue(FlagResolver.listContains(List.of("/Home"), "/home"));
        assertFalse(FlagResolver.listContains(List.of("/home"), "/homes"));
        assertFalse(FlagResolver.listContains(null, "/home"));
    }
}
