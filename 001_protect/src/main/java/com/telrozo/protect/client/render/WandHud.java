/*
 * Draws the zone-tool HUD panel each frame. It looks up the held zone tool and the outline
 * snapshot for the current dimension, and hides the panel when either is missing or either of two
 * game-option flags is set. content builds the row texts and the width the panel needs, and the
 * header, zone row and optional selection row are then drawn at offsets those width sums are meant
 * to match. Static fields carry state between frames: when the panel appeared drives the slide-in,
 * and the last zone name with the time it changed drives the row flash.
 */
package com.telrozo.protect.client.render;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;

import java.text.NumberFormat;
import java.util.Objects;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * The wand HUD: a panel top-left while a zone tool is held, sliding in when it
 * first appears. It shows the held tool and its mode, the zone containing the
 * player's block position, and the current selection.
 *
 * <p>Hidden when the game options hide it. The zone row flashes the zone's color
 * when the player moves into a different zone.
 */
public final class WandHud {

    private static final int MARGIN = 6;
    private static final int PAD = 6;
    private static final int HEADER_H = 22;
    private static final int ROW_H = 13;
    private static final int MIN_W = 124;
    private static final int MAX_W = 196;
    private static final long SLIDE_MILLIS = 220L;
    private static final long FLASH_MILLIS = 700L;

    private static boolean shown;
    private static long shownAt;
    private static String lastZone = "";
    private static long zoneChangedAt;

    private WandHud() {}

    /** Registers the HUD callback. Called once from the client initializer. */
    public static void register() {
        HudRenderCallback.EVENT.register(WandHud::render);
    }

    private static void render(class_332 g, float tickDelta) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        ClientOutlines.Held held = player == null ? null : ClientOutlines.held(player);
        ClientOutlines.Snapshot snap = held == null ? null : ClientOutlines.forLevel(mc.field_1687);
        // Clearing shown makes the next visible frame restart the slide-in; lastZone is kept, so
        // reappearing inside the same zone does not flash.
        if (held == null || snap == null || mc.field_1690.field_1842 || mc.field_1690.field_1866) {
            shown = false;
            return;
        }

        long now = class_156.method_658();
        if (!shown) {
            shown = true;
            shownAt = now;
        }

        // The enabled zone at the player's block position, chosen by highest priority and then
        // smaller volume; null when no enabled zone contains it.
        ClientOutlines.Box zone = snap.primaryAt(player.method_24515());
        String zoneName = zone == null ? "" : zone.name();
        if (!Objects.equals(zoneName, lastZone)) {
            // No flash during the entrance slide — the row is moving by then.
            zoneChangedAt = now - SLIDE_MILLIS > shownAt ? now : 0L;
            lastZone = zoneName;
        }

        class_327 font = mc.field_1772;
        Content c = content(font, held, snap, zone);
        // The upper bound is MAX_W or the window width minus both margins, whichever is smaller.
        // The lower bound drops below MIN_W when the screen is that narrow, so the clamp range
        // stays valid.
        int maxW = Math.min(MAX_W, mc.method_22683().method_4486() - MARGIN * 2);
        int w = class_3532.method_15340(c.naturalWidth(), Math.min(MIN_W, maxW), maxW);
        // Header, a 4 px gap, the zone row, a second row only when there is selection text, and
        // PAD - 2 at the bottom: 22 + 4 + 13 + 13 + 4 = 56 with a selection.
        int h = HEADER_H + 4 + ROW_H + (c.selection() != null ? ROW_H : 0) + PAD - 2;

        float slide = UiAnim.easeOutCubic(UiAnim.progress(shownAt, SLIDE_MILLIS));
        // At slide 0, x = 6 - (w + 6) = -w, fully off the left edge; at slide 1, x = MARGIN.
        int x = MARGIN - Math.round((1.0F - slide) * (w + MARGIN));
        int y = MARGIN;

        int accent = zone == null ? UiTheme.BORDER : zone.color();
        UiDraw.shadow(g, x, y, w, h, 4);
        UiDraw.panel(g, x, y, w, h, 4, UiDraw.withAlpha(UiTheme.PANEL, 230), UiTheme.BORDER);
        // A 3 px strip down the left edge takes the zone's color, or the border color outside
        // every zone.
        UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, accent);

        renderHeader(g, font, held, c, x, y, w);
        g.method_25294(x + PAD, y + HEADER_H, x + w - PAD, y + HEADER_H + 1, UiTheme.BORDER_SOFT);

        int rowY = y + HEADER_H + 4;
        renderZoneRow(g, font, zone, x, rowY, w, now);
        if (c.selection() != null) {
            renderSelectionRow(g, font, snap, c.selection(), c.selectionMuted(), x, rowY + ROW_H, w);
        }
    }

    // ---- content -------------------------------------------------------

    private record Content(class_2561 title, class_2561 mode, int modeColor, class_2561 zoneText,
            @Nullable class_2561 selection, boolean selectionMuted, int naturalWidth) {}

    /**
     * Measures every row before anything is drawn, so render can size the panel from naturalWidth.
     */
    private static Content content(class_327 font, ClientOutlines.Held held, ClientOutlines.Snapshot snap,
            @Nullable ClientOutlines.Box zone) {
        class_2561 title = held.stack().method_7909().method_7848();
        ClientOutlines.Mode mode = held.mode();
        class_2561 modeText = class_2561.method_43471(mode == ClientOutlines.Mode.EDIT
                ? "tmpprotect.ui.hud.mode.edit" : "tmpprotect.ui.hud.mode.view");
        // Only EDIT gets the edit label and color; VIEW and VIEWER share the view label and color.
        int modeColor = mode == ClientOutlines.Mode.EDIT ? -12723068 : -15811;

        class_2561 zoneText = zone == null
                ? class_2561.method_43471("tmpprotect.ui.hud.outside")
                : class_2561.method_43470(zone.name());

        class_2561 selection = null;
        boolean muted = false;
        // With both corners, the row shows size and volume. With neither corner, a muted hint
        // appears only in edit mode, so the view modes get no selection row. With one corner, a
        // muted partial note appears.
        if (snap.hasSelection()) {
            // Widened to long before multiplying, so large selections cannot overflow int; 100 ×
            // 50 × 100 gives 500,000.
            long volume = (long) snap.selectionX() * snap.selectionY() * snap.selectionZ();
            selection = class_2561.method_43469("tmpprotect.ui.hud.selection",
                    snap.selectionX(), snap.selectionY(), snap.selectionZ(),
                    NumberFormat.getIntegerInstance().format(volume));
        } else if (snap.pos1() == null && snap.pos2() == null) {
            if (mode == ClientOutlines.Mode.EDIT) {
                selection = class_2561.method_43471("tmpprotect.ui.hud.selection.none");
                muted = true;
            }
        } else {
            selection = class_2561.method_43471("tmpprotect.ui.hud.selection.partial");
            muted = true;
        }

        // Widths mirror the offsets used by the row renderers below.
        int header = PAD + 20 + font.method_27525(title) + 8 + font.method_27525(modeText) + 10 + PAD;
        // Room for the priority badge is added only when a zone is shown, since the outside row
        // has no badge.
        int zoneRow = PAD + 12 + font.method_27525(zoneText)
                + (zone != null ? 8 + font.method_1727("P" + zone.priority()) + 8 : 0) + PAD;
        int selRow = selection == null ? 0 : PAD + 22 + font.method_27525(selection) + PAD;
        // The widest row sets the natural width, plus 2 px of slack.
        int natural = Math.max(header, Math.max(zoneRow, selRow)) + 2;
        return new Content(title, modeText, modeColor, zoneText, selection, muted, natural);
    }

    // ---- rows ----------------------------------------------------------

    private static void renderHeader(class_332 g, class_327 font, ClientOutlines.Held held, Content c,
            int x, int y, int w) {
        g.method_51427(held.stack(), x + PAD, y + 3);

        // Mode pill, right-aligned in the header.
        int pillW = font.method_27525(c.mode()) + 10;
        // The pill is right-aligned, and its x also bounds how much room the title gets.
        int pillX = x + w - PAD - pillW;
        UiDraw.pill(g, pillX, y + 6, pillW, 11, UiDraw.alpha(c.modeColor(), 0.20F));
        g.method_51439(font, c.mode(), pillX + 5, y + 8, c.modeColor(), false);

        int titleX = x + PAD + 20;
        // The title width runs from after the item icon to PAD before the pill, so a long item
        // name stays clear of the pill.
        UiDraw.textFit(g, font, c.title().getString(), titleX, y + 8, pillX - PAD - titleX, UiTheme.TEXT);
    }

    private static void renderZoneRow(class_332 g, class_327 font, @Nullable ClientOutlines.Box zone,
            int x, int y, int w, long now) {
        // Outside every zone, the row shows a muted globe and the outside label, with no swatch,
        // badge or flash.
        if (zone == null) {
            UiDraw.icon(g, UiIcon.GLOBE, x + PAD, y + 1, 8, UiTheme.TEXT_MUTED);
            UiDraw.textFit(g, font, class_2561.method_43471("tmpprotect.ui.hud.outside").getString(),
                    x + PAD + 12, y + 1, w - PAD * 2 - 12, UiTheme.TEXT_MUTED);
            return;
        }

        // A zoneChangedAt of 0 means no flash. Otherwise the highlight weakens as the progress
        // over FLASH_MILLIS rises, and stops once flash reaches 0.
        if (zoneChangedAt > 0L) {
            float flash = 1.0F - UiAnim.progress(zoneChangedAt, FLASH_MILLIS);
            if (flash > 0.0F) {
                UiDraw.roundRect(g, x + PAD - 2, y - 2, w - PAD - 1, ROW_H, 2,
                        UiDraw.alpha(UiDraw.withAlpha(zone.color(), 102), flash));
            }
        }

        // The zone's color swatch.
        UiDraw.roundRect(g, x + PAD + 1, y + 1, 7, 7, 1, zone.color());

        String prio = "P" + zone.priority();
        // The badge width is the text plus 8 px. The name's width below leaves this plus a 4 px
        // gap, so the name stops before the badge.
        int prioW = font.method_1727(prio) + 8;
        int nameX = x + PAD + 12;
        UiDraw.textFit(g, font, zone.name(), nameX, y + 1, x + w - PAD - prioW - 4 - nameX, UiTheme.TEXT);
        UiDraw.badge(g, font, prio, x + w - PAD - prioW, y - 1, UiDraw.alpha(-8085, 0.18F), -8085);
    }

    private static void renderSelectionRow(class_332 g, class_327 font, ClientOutlines.Snapshot snap,
            class_2561 text, boolean muted, int x, int y, int w) {
        // The two chips sit 8 px apart, one for each corner, each in that corner's world-render
        // color, and the text starts after both.
        cornerChip(g, x + PAD + 1, y + 2, ZoneWorldRenderer.CORNER_A, snap.pos1() != null);
        cornerChip(g, x + PAD + 9, y + 2, ZoneWorldRenderer.CORNER_B, snap.pos2() != null);
        int textX = x + PAD + 22;
        UiDraw.textFit(g, font, text.getString(), textX, y + 1, x + w - PAD - textX,
                muted ? UiTheme.TEXT_MUTED : UiTheme.TEXT_DIM);
    }

    /** A corner marker: filled once its position is picked, outlined while still to be set. */
    private static void cornerChip(class_332 g, int x, int y, int color, boolean set) {
        // A filled square marks a picked corner; a fainter outline marks one still to be set.
        if (set) {
            UiDraw.roundRect(g, x, y, 6, 6, 1, color);
        } else {
            UiDraw.outline(g, x, y, 6, 6, UiDraw.alpha(color, 0.6F));
        }
    }
}
