/*
 * Checks three kinds of block protection in a world from ZoneWorld.boot, where zone z spans 0 to
 * 10 on x and z and 60 to 70 on y. The block-break and block-place flags refuse a non-OP player
 * inside z only, and each explosion kind is governed by its own flag. The sculk-spread flag keeps
 * sculk from spreading under a catalyst inside z. Each test boots a fresh world in its own
 * temporary directory, sets flags as Admin, and then drives the host as another player or
 * directly.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Block breaking and placing, explosions by kind, and the sculk mixin. */
class BlockProtectionTest {

    @Test
    void nonOpCannotBreakOrPlaceInsideTheZoneButCanOutside(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z block-break false", "flag set z block-place false");
        // (3, 64, 3) lies inside zone z, while (30, 64, 30) is outside it on both x and z.
        BlockPos inside = new BlockPos(3, 64, 3), outside = new BlockPos(30, 64, 30);
        host.level().setBlock(inside, Blocks.STONE.defaultBlockState());
        host.level().setBlock(outside, Blocks.STONE.defaultBlockState());
        // Admin is an OP and passes every rule, so the client switches to a fresh player before
        // acting.
        host.switchTo("Brick");

        assertFalse(host.breakBlock(inside));
        assertEquals(Blocks.STONE, host.level().m_8055_(inside).m_60734_());
        // Placing on top of the refused block tests the place flag apart from the break flag.
        assertFalse(host.place(inside.m_121945_(Direction.UP), Blocks.DIRT));
        assertTrue(host.level().m_8055_(inside.m_121945_(Direction.UP)).isAir());
        // containsAll leaves out of the check both the order of the two refusals and any other
        // queued lines.
        assertTrue(host.drainMessages().containsAll(
                List.of("[bar] You can't break blocks here.", "[bar] You can't place blocks here.")));

        assertTrue(host.breakBlock(outside));
        assertTrue(host.place(outside.m_121945_(Direction.UP), Blocks.DIRT));
        // After the allowed break, the outside stone is gone even though dirt was placed above it.
        assertTrue(host.level().m_8055_(outside).isAir());
    }

    @Test
    void eachExplosionKindSparesTheZoneOnlyWhenItsOwnFlagIsOff(@TempDir Path world) {
        Host host = ZoneWorld.boot(world);
        // The center at x 10 is on the zone's edge, with x 9 inside z and x 11 past it, so a blast
        // of power 2 covers both test blocks.
        BlockPos center = new BlockPos(10, 64, 5), inside = new BlockPos(9, 64, 5), outside = new BlockPos(11, 64, 5);
        Entity creeper = EntityType.CREEPER.create(host.level());
        Entity tnt = EntityType.TNT.create(host.level());
        // block-explosion is exercised by an explosion with no source entity.
        Object[][] kinds = {{creeper, "creeper-explosion"}, {tnt, "tnt-explosion"}, {null, "block-explosion"}};
        for (Object[] kind : kinds) {
            // Each kind runs first with its flag on and then with it off. Flags turned off for
            // earlier kinds stay off, so the first pass of a later kind shows that other kinds'
            // flags do not spare the zone.
            for (boolean protectedKind : new boolean[] {false, true}) {
                if (protectedKind) ZoneWorld.admin(host, "flag set z " + kind[1] + " false");
                // Both stones and a new item frame are set up again on every pass, so each blast
                // starts from the same scene.
                host.level().setBlock(inside, Blocks.STONE.defaultBlockState());
                host.level().setBlock(outside, Blocks.STONE.defaultBlockState());
                Entity frame = host.spawn(EntityType.ITEM_FRAME, 9, 65, 5);

                host.explode(center, (Entity) kind[0], 2);

                String what = kind[1] + (protectedKind ? " off" : " on (other kinds off)");
                // The inside block and the frame above it survive exactly when the kind's own flag
                // is off, and the outside block is destroyed on every pass.
                assertEquals(protectedKind, !host.level().m_8055_(inside).isAir(), what);
                assertTrue(host.level().m_8055_(outside).isAir(), what);
                assertEquals(protectedKind, frame.m_6084_(), what);
                // The frame is taken out of the level's entities so it cannot affect the next
                // pass.
                host.level().entities().remove(frame);
            }
        }
    }

    @Test
    void sculkDoesNotSpreadInsideTheZoneWhenSculkSpreadIsOff(@TempDir Path world) {
        Host host = ZoneWorld.boot(world, "flag set z sculk-spread false");
        BlockPos inside = new BlockPos(5, 64, 5), outside = new BlockPos(30, 64, 30);
        // A catalyst goes at each position with stone below it, and then host.sculk drives
        // spreading from it.
        for (BlockPos catalyst : new BlockPos[] {inside, outside}) {
            host.level().setBlock(catalyst, Blocks.SCULK_CATALYST.defaultBlockState());
            host.level().setBlock(catalyst.m_121945_(Direction.DOWN), Blocks.STONE.defaultBlockState());
            host.sculk(catalyst);
        }
        // Inside z the stone under the catalyst stays stone, while outside it turns to sculk,
        // which shows that spreading itself works.
        assertEquals(Blocks.STONE, host.level().m_8055_(inside.m_121945_(Direction.DOWN)).m_60734_());
        assertEquals(Blocks.SCULK, host.level().m_8055_(outside.m_121945_(Direction.DOWN)).m_60734_());
    }
}
