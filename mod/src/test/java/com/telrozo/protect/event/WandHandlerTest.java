/*
 * Checks the zone editor item held by an OP. Left and right clicks on blocks store selection
 * corners in PlayerSelection and report them on the action bar. A repeated right click on the same
 * corner is silent until ticks pass, and an ordinary item leaves the selection alone. The second
 * test covers three uses: in the air, which opens ControlCenterScreen with a new ClientState;
 * sneak-use, which toggles view mode with a glint and VIEW outlines; and use while aiming at a
 * block, which opens nothing.
 */
package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.telrozo.protect.TmpProtect;
import com.telrozo.protect.client.ClientPacketHandler;
import com.telrozo.protect.client.ClientState;
import com.telrozo.protect.client.render.ClientOutlines;
import com.telrozo.protect.client.screen.ControlCenterScreen;
import com.telrozo.protect.item.PlayerSelection;
import com.telrozo.protect.item.ZoneEditorItem;
import com.telrozo.protect.registry.ModItems;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Zone Editor in hand: clicks on blocks set the selection corners, use in the air opens the GUI or toggles the mode. */
class WandHandlerTest {

    @Test
    void leftAndRightClickSetTheCornersWithFeedback(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Cornerer", true);
        UUID id = host.player.m_20148_();
        host.hold(ModItems.ZONE_EDITOR.get(), 1);

        // The left click with the editor is refused as a break, yet it sets corner 1.
        assertFalse(host.leftClick(new BlockPos(1, 60, 2)), "the click does not start breaking");
        assertEquals(new BlockPos(1, 60, 2), PlayerSelection.getPos1(id));
        assertInstanceOf(ClientboundBlockUpdatePacket.class, host.player.f_8906_.sent.get(host.player.f_8906_.sent.size() - 1));
        assertEquals(List.of("[bar] ! Corner 1 set to 1, 60, 2"), host.drainMessages());

        assertTrue(host.rightClick(new BlockPos(4, 62, 8)).startsWith("cancelled"));
        assertEquals(new BlockPos(4, 62, 8), PlayerSelection.getPos2(id));
        // Counting both ends, corners 1,60,2 and 4,62,8 span 4-1+1 = 4, 62-60+1 = 3 and 8-2+1 = 7,
        // and 4 × 3 × 7 = 84 blocks.
        assertEquals(List.of("[bar] ! Corner 2 set to 4, 62, 8", "! Selection: 4 × 3 × 7 (84 blocks)"), host.drainMessages());

        // Clicking the same corner again at once sends nothing, but after 11 ticks the same click
        // brings both messages back.
        host.rightClick(new BlockPos(4, 62, 8));
        assertTrue(host.drainMessages().isEmpty(), "a repeated click on the same corner is quiet");
        host.tick(11);
        host.rightClick(new BlockPos(4, 62, 8));
        assertEquals(2, host.drainMessages().size());

        // With another item in hand the left click breaks normally, and corner 1 keeps 1,60,2.
        host.hold(Items.f_42516_, 1);
        assertTrue(host.leftClick(new BlockPos(7, 60, 7)));
        assertEquals(new BlockPos(1, 60, 2), PlayerSelection.getPos1(id));
        assertTrue(host.drainMessages().isEmpty());
    }

    @Test
    void useInTheAirOpensTheGuiAndSneakUseTogglesViewMode(@TempDir Path world) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        host.join("Waver", true);
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        // wavezone exists so the replaced client state can be checked for it.
        host.command("/tmpp zone define wavezone minecraft:overworld 0 0 0 3 3 3");
        host.drainMessages();

        // The state is captured first so the test can see that use replaced it.
        ClientState before = ClientPacketHandler.current();
        assertTrue(host.use().startsWith("cancelled"));
        assertInstanceOf(ControlCenterScreen.class, host.client().f_91080_);
        assertNotSame(before, ClientPacketHandler.current());
        assertTrue(ClientPacketHandler.current().zone("wavezone") != null);
        // Clearing the screen here lets the later null checks show that sneak-use and block use
        // open nothing.
        host.client().m_91152_(null);

        // The first sneak-use turns view mode on, giving the editor a glint and switching the
        // outlines to VIEW, and the second turns it off.
        host.sneak(true);
        host.use();
        assertTrue(ZoneEditorItem.isViewMode(host.player.m_21205_()));
        assertTrue(host.player.m_21205_().hasFoil(), "the editor glints in view mode");
        assertEquals(ClientOutlines.Mode.VIEW, ClientOutlines.held(host.client().f_91074_).mode());
        assertEquals(List.of("[bar] ! View mode"), host.drainMessages());
        host.use();
        assertFalse(ZoneEditorItem.isViewMode(host.player.m_21205_()));
        assertEquals(List.of("[bar] ! Edit mode"), host.drainMessages());
        assertNull(host.client().f_91080_, "sneak-use does not open the GUI");

        host.sneak(false);
        // Looking down at pitch 90, with stone at 0 63 0, gives use a block to hit.
        host.look(0, 90);
        host.level().setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState());
        host.use();
        assertNull(host.client().f_91080_, "use while looking at a block opens nothing");
    }
}
