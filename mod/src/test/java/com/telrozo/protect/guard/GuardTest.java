/*
 * Exercises the guard directly through ZoneManager and AuditLog rather than through commands. A
 * refused block break yields one bar message and one audit entry carrying the player and position.
 * OPs and members pass unlogged while debug mode is off and are refused once it is on. The second
 * test checks that AuditLog keeps at most 200 entries per zone, newest first, with each zone
 * counted on its own.
 */
package com.telrozo.protect.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.flag.Flags;
import com.telrozo.protect.logging.AuditLog;
import com.telrozo.protect.zone.Role;
import com.telrozo.protect.zone.Zone;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enforcement: refusal with message and audit entry, OP and member bypass, debug mode; the audit cap. */
class GuardTest {

    @Test
    void refusesNonMemberLogsItAndLetsOpsAndMembersPassOutsideDebug(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("GuardAdmin", true);
        ServerPlayer member = host.join("GuardMember", false);
        ZoneManager mgr = ZoneManager.get(host.server);
        // The zone is built in code with block-break off and GuardMember as a MEMBER before
        // addZone registers it.
        Zone zone = new Zone("guarded", "minecraft:overworld", 0, 60, 0, 10, 70, 10);
        zone.setBool(Flags.BLOCK_BREAK, false);
        zone.addMember(member.getUUID(), "GuardMember", Role.MEMBER);
        mgr.addZone(zone);
        BlockPos pos = new BlockPos(2, 64, 3);

        ServerPlayer stranger = host.switchTo("GuardStranger");
        host.level().setBlock(pos, Blocks.STONE.defaultBlockState());
        assertFalse(host.breakBlock(pos));
        assertEquals(List.of("[bar] You can't break blocks here."), host.drainMessages());
        // The newest entry records the stranger's UUID and name, the block-break action, the
        // dimension and the block at 2, 64, 3.
        AuditLog.Entry entry = AuditLog.recent("guarded", 1).get(0);
        assertEquals(List.of(stranger.getUUID(), "GuardStranger", "block-break", "minecraft:overworld", 2, 64, 3),
                List.of(entry.player(), entry.playerName(), entry.action(), entry.dimension(), entry.x(), entry.y(), entry.z()));
        // Outside the zone the break succeeds and logs nothing.
        assertTrue(host.breakBlock(new BlockPos(20, 64, 20)));

        host.switchTo("GuardAdmin");
        assertTrue(host.breakBlock(pos));
        host.switchTo("GuardMember");
        assertTrue(host.breakBlock(pos));
        // Only the stranger's refusal is in the log, so the OP's and member's breaks went
        // unrecorded.
        assertEquals(1, AuditLog.all("guarded").size());

        // With debug mode on, the member and the OP are refused too, and the OP's refusal becomes
        // the newest entry.
        mgr.setDebugMode(true);
        assertFalse(host.breakBlock(pos));
        host.switchTo("GuardAdmin");
        assertFalse(host.breakBlock(pos));
        assertEquals("GuardAdmin", AuditLog.recent("guarded", 1).get(0).playerName());
    }

    @Test
    void auditLogKeepsNewest200PerZoneNewestFirst() {
        // Recording 205 entries with x from 0 to 204 leaves the last 200, x 204 down to 5, newest
        // first.
        for (int i = 0; i < 205; i++) {
            AuditLog.record("capped", null, "p", "block-break", "minecraft:overworld", i, 0, 0);
        }
        // An entry for another zone does not count toward capped's 200.
        AuditLog.record("other-capped", null, "p", "pvp", "minecraft:overworld", -1, 0, 0);
        List<AuditLog.Entry> all = AuditLog.recent("capped", 1000);
        assertEquals(200, all.size());
        assertEquals(204, all.get(0).x());
        assertEquals(5, all.get(199).x());
        assertEquals(List.of(204, 203, 202), AuditLog.recent("capped", 3).stream().map(AuditLog.Entry::x).toList());
        assertEquals(1, AuditLog.all("other-capped").size());
        // A zone with no entries yields an empty list.
        assertTrue(AuditLog.recent("never-recorded", 5).isEmpty());
    }
}
