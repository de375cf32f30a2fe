/*
 * Checks the mod's client and server traffic end to end. Each test boots a Host with TmpProtect in
 * a temporary world and sets up zones through /tmpp commands as a player joined with the true
 * flag. It then calls ClientNet or sends RunActionC2S on Network.CHANNEL, and reads the reply
 * through ClientPacketHandler.current(), the client's f_91080_ and ClientOutlines.get(). The
 * client snapshot is static state shared across calls, so a request that got no answer shows up as
 * the very same ClientState object still being current. Each test ends by switching to a second
 * player and repeating a request, expecting nothing to change.
 */
package com.telrozo.protect.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.client.ClientNet;
import com.telrozo.protect.client.ClientPacketHandler;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.TmpScreen;
import com.telrozo.protect.client.render.ClientOutlines;
import com.telrozo.protect.client.screen.AuditLogScreen;
import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.registry.ModItems;
import com.telrozo.protect.zone.ZoneManager;

import host.Host;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The GUI's requests and the outline stream, sent through the mod's channel with the host's client connected. */
class NetworkTest {

    /**
     * Sets up one zone with a flag, one blocked item, an editor pos1 and one recorded break by
     * another player, so each snapshot and log field checked below has a known value.
     */
    @Test
    void requestZonesAnswersAnOpWithStateOrLogsAndANonOpWithNothing(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("NetOp", true);
        host.command("/tmpp zone define netzone minecraft:overworld 0 0 0 10 100 10");
        host.command("/tmpp flag set netzone block-break false");
        host.command("/tmpp item block minecraft:tnt");
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        // A left click with the zone editor sets only pos1, which is why the snapshot below must
        // report hasPos1 but not hasPos2.
        host.leftClick(new BlockPos(3, 61, 4));
        BlockPos stone = new BlockPos(2, 64, 2);
        // (2, 64, 2) lies inside netzone's 0..10, 0..100, 0..10 box, so NetVandal's break becomes
        // the audit entry read back from the log payload.
        host.level().setBlock(stone, Blocks.STONE.defaultBlockState());
        host.switchTo("NetVandal");
        host.breakBlock(stone);
        host.switchTo("NetOp");

        // Keeping the old reference lets assertNotSame prove that refresh brought a new snapshot,
        // not just equal field values.
        ClientState before = ClientPacketHandler.current();
        ClientNet.refresh();
        ClientState state = ClientPacketHandler.current();
        assertNotSame(before, state);
        assertInstanceOf(ControlCenterScreen.class, host.client().f_91080_);
        ClientState.ZoneInfo zone = state.zone("netzone");
        assertNotNull(zone);
        assertEquals(List.of(0, 0, 0, 10, 100, 10), List.of(zone.minX, zone.minY, zone.minZ, zone.maxX, zone.maxY, zone.maxZ));
        assertEquals(false, zone.flags.get("block-break"));
        assertEquals("NetOp", zone.members.get(0).name());
        assertEquals(List.of("minecraft:tnt"), state.blockedItems);
        assertEquals(61, state.catalog.size());
        assertTrue(state.hasPos1 && !state.hasPos2);
        assertEquals(List.of(3, 61, 4), List.of(state.p1x, state.p1y, state.p1z));
        // containsAll rather than equals: the three vanilla dimensions must be listed, and other
        // levels may be too.
        assertTrue(state.levels.containsAll(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")));
        assertTrue(state.feedback.isEmpty());

        // Kept so the log screen can be checked to hold the control screen as its parent.
        var control = host.client().f_91080_;
        ClientNet.requestLogs("netzone");
        AuditLogScreen logs = assertInstanceOf(AuditLogScreen.class, host.client().f_91080_);
        assertSame(control, logs.parentScreen());
        // Index 0 is the one break made in this world, by NetVandal.
        CompoundTag entry = logs.payload().m_128437_("entries", 10).m_128728_(0);
        assertEquals("netzone", logs.payload().m_128461_("zone"));
        assertEquals("NetVandal", entry.m_128461_("player"));
        assertEquals("block-break", entry.m_128461_("action"));
        assertEquals(List.of(2, 64, 2), List.of(entry.m_128451_("x"), entry.m_128451_("y"), entry.m_128451_("z")));

        // For the second player, both requests leave f_91080_ null and the same snapshot object
        // current, so neither request got an answer on the client.
        host.switchTo("NetVandal");
        ClientNet.refresh();
        ClientNet.requestLogs("netzone");
        assertNull(host.client().f_91080_);
        assertSame(state, ClientPacketHandler.current());
    }

    /**
     * ClientNet.run takes a command line without its root. The answer comes back as a snapshot
     * whose feedback list holds the command's message and ok flag, and it is handed to the open
     * TmpScreen.
     */
    @Test
    void runActionRunsModCommandsForAnOpAndAnswersWithFeedback(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        ZoneManager mgr = ZoneManager.get(host.server);
        host.join("ActOp", true);
        Panel panel = new Panel();
        // m_91152_ puts the Panel in place, so the snapshots passed to an open TmpScreen can be
        // read from panel.received.
        host.client().m_91152_(panel);

        ClientNet.run("zone define guizone minecraft:overworld 0 0 0 3 3 3");
        assertNotNull(mgr.getZone("guizone"));
        ClientState state = panel.received;
        assertSame(state, ClientPacketHandler.current());
        assertNotNull(state.zone("guizone"));
        // One action gives exactly one feedback entry.
        assertEquals(1, state.feedback.size());
        assertTrue(state.feedback.get(0).ok());
        assertTrue(state.feedback.get(0).message().getString().contains("Zone guizone created."));
        assertTrue(host.drainMessages().isEmpty(), "feedback goes to the panel, not the chat");

        // A failing command still answers, with ok false and the error text.
        ClientNet.run("zone remove ghost");
        state = panel.received;
        assertFalse(state.feedback.get(0).ok());
        assertTrue(state.feedback.get(0).message().getString().contains("Zone ghost not found."));

        // Raw packets bypass ClientNet. Both the tmpp alias and tmpprotectzone, which only starts
        // with the root's letters, are refused: the snapshot object is unchanged and guizone still
        // exists.
        Network.CHANNEL.sendToServer(new RunActionC2S("tmpp zone remove guizone"));
        Network.CHANNEL.sendToServer(new RunActionC2S("tmpprotectzone remove guizone"));
        assertSame(state, ClientPacketHandler.current(), "only lines starting with the tmpprotect root run");
        assertNotNull(mgr.getZone("guizone"));

        // ActGuest was never joined with the true flag. Its action does not run, no snapshot
        // replaces the last one and no screen opens.
        host.switchTo("ActGuest");
        ClientNet.run("zone remove guizone");
        assertNotNull(mgr.getZone("guizone"));
        assertSame(state, ClientPacketHandler.current());
        assertNull(host.client().f_91080_);
    }

    /** An open panel of the GUI: it is handed each snapshot as received. */
    private static final class Panel extends Screen implements TmpScreen {
        /**
         * The last snapshot passed to refresh; null until the first answer.
         */
        ClientState received;

        Panel() { super(Component.m_237113_("panel")); }

        @Override
        public void refresh(ClientState state) { received = state; }
    }

    /**
     * near, faraway and nether differ only in place and dimension, so the single name that streams
     * back shows which zones are filtered out. near is disabled to check that enabled travels as
     * false.
     */
    @Test
    void outlinesStreamToAnOpHoldingAToolAndClearWhenPutAway(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Outliner", true);
        host.command("/tmpp zone define near minecraft:overworld 0 60 0 5 70 5");
        host.command("/tmpp zone define faraway minecraft:overworld 1000 60 1000 1005 70 1005");
        host.command("/tmpp zone define nether minecraft:the_nether 0 60 0 5 70 5");
        host.command("/tmpp zone enable near false");

        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        host.leftClick(new BlockPos(1, 61, 1));
        // Outlines arrive over server ticks, not at once, so the test ticks before each read.
        host.tick(10);
        ClientOutlines.Snapshot shown = ClientOutlines.get();
        assertEquals("minecraft:overworld", shown.dimension());
        // faraway is also in the overworld, so the dimension alone does not explain its absence.
        assertEquals(List.of("near"), shown.zones().stream().map(ClientOutlines.Box::name).toList());
        ClientOutlines.Box near = shown.zones().get(0);
        assertEquals(List.of(0, 60, 0, 5, 70, 5), List.of(near.minX(), near.minY(), near.minZ(), near.maxX(), near.maxY(), near.maxZ()));
        assertFalse(near.enabled());
        assertEquals(new BlockPos(1, 61, 1), shown.pos1());
        assertNull(shown.pos2());

        // A right click sets pos2 at (4, 66, 4), and two ticks are enough for it to reach the
        // client.
        host.rightClick(new BlockPos(4, 66, 4));
        host.tick(2);
        assertEquals(new BlockPos(4, 66, 4), ClientOutlines.get().pos2());

        // Holding a vanilla item resets the stream to the shared EMPTY instance, checked by
        // identity.
        host.hold(Items.f_42516_, 1);
        host.tick(10);
        assertSame(ClientOutlines.Snapshot.EMPTY, ClientOutlines.get());

        // The viewer tool streams zones too, giving the same single near box.
        host.hold(ModItems.ZONE_VIEWER.get(), 1);
        host.tick(10);
        assertEquals(List.of("near"), ClientOutlines.get().zones().stream().map(ClientOutlines.Box::name).toList());

        // Peeker waits 20 ticks, twice the wait that sufficed for the OP, and still sees only
        // EMPTY.
        host.switchTo("Peeker");
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        host.tick(20);
        assertSame(ClientOutlines.Snapshot.EMPTY, ClientOutlines.get(), "a non-OP gets no outlines");
    }
}
