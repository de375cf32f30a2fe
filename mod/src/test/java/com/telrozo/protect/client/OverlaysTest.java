/*
 * Renders the client with a zone tool held and checks what is drawn over the world. The HUD card
 * is checked by scanning bands of pixel rows in a left strip for known colours. The world outlines
 * are checked through the vertices and texts stored by the last buffer source after a render. Each
 * test creates a zone by command and then ticks ten times so its outline reaches the tool holder
 * before anything is rendered.
 */
package com.telrozo.protect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import com.telrozo.protect.client.render.ClientOutlines;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.registry.ModItems;

import host.Host;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What is drawn over the world while a zone tool is held: the HUD card and the streamed zone outlines. */
class OverlaysTest {

    /**
     * These colours mark the tool's mode in the card header and the selected corners below it.
     * View mode shares its colour with the first corner, so the header check for view mode also
     * requires EDIT to be absent.
     */
    private static final int EDIT = 0xFF3DDC84;
    private static final int VIEW_AND_FIRST_CORNER = 0xFFFFC23D;
    private static final int SECOND_CORNER = 0xFFFF8F3A;

    /** The HUD, drawn with no screen open. */
    static BufferedImage hud(Host host) {
        return host.render(0, 0).image();
    }

    /**
     * Looks only at columns 0 to 209 and rows y0 to y1 - 1, and Gui.box clamps both ranges to the
     * image. A colour drawn further right, or outside the row band, is not found.
     */
    static boolean has(BufferedImage img, int argb, int y0, int y1) {
        return Gui.box(img, argb, 0, y0, 210, y1) != null;
    }

    @Test
    void wandHudShowsModeSelectionAndZoneUnderThePlayer(@TempDir Path world) {
        Host host = ControlCenterScreenTest.admin(world, "Gil"); // wand in hand, corners at (0, 60, 0) and (8, 70, 8)
        host.command("/tmpp zone create camp"); // around the player, who stands at (0, 64, 0)
        host.tick(10); // the outlines are streamed to the tool holder
        // The theme's colour for the zone named camp; the card shows it only while the player
        // stands inside that zone.
        int camp = UiTheme.zoneColor("camp");

        BufferedImage card = hud(host);
        // Rows 0 to 79 hold the whole card, rows 6 to 27 the header, and rows 40 to 79 the corner
        // lines.
        assertTrue(has(card, camp, 0, 80), "the zone under the player");
        assertTrue(has(card, EDIT, 6, 28), "edit mode in the header");
        assertTrue(has(card, VIEW_AND_FIRST_CORNER, 40, 80) && has(card, SECOND_CORNER, 40, 80), "both corners set");

        host.sneak(true);
        host.use(); // sneak-use in the air: view mode
        host.sneak(false);
        card = hud(host);
        assertTrue(has(card, VIEW_AND_FIRST_CORNER, 6, 28) && !has(card, EDIT, 6, 28), "view mode in the header");

        // Camp spans x and z 0 to 8, so at (40, 64, 40) the player is outside it and its colour
        // must vanish from the card.
        host.move(40, 64, 40);
        assertTrue(!has(hud(host), camp, 0, 80), "outside every zone");
    }

    @Test
    void worldRendererDrawsStreamedZoneAndLogoutClearsIt(@TempDir Path world) {
        Host host = ControlCenterScreenTest.admin(world, "Hugo");
        host.command("/tmpp zone define yard minecraft:overworld 10 60 10 20 70 20"); // ahead of the player
        host.tick(10);
        host.render(0, 0);
        List<MultiBufferSource.BufferSource> sources = MultiBufferSource.BufferSource.all();
        // The last buffer source listed after the render is the one whose recorded vertices and
        // texts are checked.
        MultiBufferSource.BufferSource drawn = sources.get(sources.size() - 1);

        int rgb = UiTheme.zoneColor("yard");
        // Camera-relative: the zone's low corner (nudged 0.01 out) seen from the eye at (0.5, 65.62, 0.5).
        float[] corner = {10 - 0.01f - 0.5f, 60 - 0.01f - 65.62f, 10 - 0.01f - 0.5f};
        // Vertex colours are compared with the zone colour's low 24 bits, because colour() packs
        // no alpha. Positions match within 1e-3 per axis, e.g. x = 10 - 0.01 - 0.5 = 9.49 and y =
        // 60 - 0.01 - 65.62 = -5.63.
        assertTrue(drawn.vertices(RenderType.m_110504_()).stream().anyMatch(v -> colour(v) == (rgb & 0xFFFFFF)
                && Math.abs(v[0] - corner[0]) < 1e-3 && Math.abs(v[1] - corner[1]) < 1e-3 && Math.abs(v[2] - corner[2]) < 1e-3),
                "an edge from the zone's corner, in its colour");
        assertTrue(drawn.vertices(RenderType.m_269166_()).stream().anyMatch(v -> colour(v) == (rgb & 0xFFFFFF)), "its faces");
        assertTrue(drawn.texts().stream().anyMatch(t -> t.text().contains("yard") && t.text().contains("P0")), "its label");

        host.switchTo("Ivy"); // the client logs out of Hugo's session
        // Switching players logs the client out, which must reset the outline snapshot to EMPTY.
        assertEquals(ClientOutlines.Snapshot.EMPTY, ClientOutlines.get());
        // The editor is put back in hand so that the HUD would be drawn if outlines had survived
        // the logout.
        host.hold(ModItems.ZONE_EDITOR.get(), 1);
        BufferedImage img = hud(host);
        assertNull(Gui.box(img, rgb, 0, 0, img.getWidth(), img.getHeight()));
        assertTrue(blank(img), "no HUD without outlines");
    }

    /**
     * Packs the fourth, fifth and sixth vertex values into 0xRRGGBB by truncating each to an int,
     * e.g. 255, 128, 0 gives 0xFF8000. Values outside 0 to 255 would spill into the neighbouring
     * byte.
     */
    static int colour(float[] v) {
        return (int) v[3] << 16 | (int) v[4] << 8 | (int) v[5];
    }

    /**
     * Stops at the first pixel whose ARGB value is not 0. A frame with nothing drawn is fully
     * transparent black and so passes.
     */
    static boolean blank(BufferedImage img) {
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) if (img.getRGB(x, y) != 0) return false;
        return true;
    }
}
