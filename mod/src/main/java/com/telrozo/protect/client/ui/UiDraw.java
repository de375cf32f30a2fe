package com.telrozo.protect.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.telrozo.protect.Constants;

import java.util.Arrays;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Drawing primitives shared by every screen: alpha-aware colour math, the stepped rounded rect and
 * panel, the bevel frame, gradients, pill fills, tinted icons and text helpers.
 */
public final class UiDraw {
    public static final ResourceLocation ICONS =
            new ResourceLocation(Constants.MOD_ID, "textures/gui/icons.png");

    public static final ResourceLocation LOGO =
            new ResourceLocation(Constants.MOD_ID, "textures/gui/logo.png");

    /**
     * Precomputed corner insets for small radii, indexed by radius. Larger radii are computed in
     * {@link #insets}.
     */
    private static final int[][] CORNERS = {
            {},
            {1},
            {1},
            {2, 1},
            {2, 1, 1},
            {3, 2, 1, 1}
    };

    private UiDraw() {
    }

    /** Multiply a colour's alpha by {@code a} (0..1). */
    public static int alpha(int color, float a) {
        // Unsigned shift so alpha reads as 0..255. alpha(0x80FFFFFF, 0.5f) gives 64, i.e.
        // 0x40FFFFFF.
        int base = color >>> 24 & 0xFF;
        int alpha = Math.round(base * UiAnim.clamp01(a));
        return alpha << 24 | color & 0xFFFFFF;
    }

    public static int withAlpha(int color, int alpha) {
        // alpha is taken as given, not masked, so it is expected in 0..255.
        return alpha << 24 | color & 0xFFFFFF;
    }

    /** Linear blend of two ARGB colours; {@code t} is clamped to 0..1. */
    public static int mix(int a, int b, float t) {
        t = UiAnim.clamp01(t);
        // Each channel is interpolated and truncated. Halfway from 0xFF000000 to 0xFFFFFFFF gives
        // 0xFF7F7F7F.
        int aa = (int) ((a >>> 24 & 0xFF) + ((b >>> 24 & 0xFF) - (a >>> 24 & 0xFF)) * t);
        int ar = (int) ((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int ag = (int) ((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int ab = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return aa << 24 | ar << 16 | ag << 8 | ab;
    }

    /** Shift toward white without touching alpha. */
    public static int lighten(int color, float amount) {
        // OR-ing in white keeps the colour's own alpha, so only RGB moves.
        return mix(color, color | 0x00FFFFFF, amount);
    }

    /** Shift toward black without touching alpha. */
    public static int darken(int color, float amount) {
        return mix(color, color & 0xFF000000, amount);
    }

    public static void rect(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        g.m_280509_(x, y, x + w, y + h, color);
    }

    /**
     * A crisp "rounded" rectangle: flat fill minus one-pixel corner steps. {@code radius} of 0 is a
     * plain rect; larger radii cut deeper stair-steps.
     */
    public static void roundRect(GuiGraphics g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        // Steps are clamped to half the smaller side; the array length is how many rows are
        // stepped.
        int[] insets = insets(radius, w, h);
        int r = insets.length;
        if (r == 0) {
            g.m_280509_(x, y, x + w, y + h, color);
            return;
        }
        // Full-width body between the stepped rows, then r stepped rows at top and bottom,
        // mirrored.
        g.m_280509_(x, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            int inset = insets[i];
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, color);
            g.m_280509_(x + inset, y + h - 1 - i, x + w - inset, y + h - i, color);
        }
    }

    /** The standard beveled panel: border ring, inset body, top highlight line. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int radius, int fill, int border) {
        roundRect(g, x, y, w, h, radius, border);
        // Fill is inset by 1px with radius - 1 so the border ring stays 1px wide around the
        // corners too.
        roundRect(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, radius - 1), fill);
        // Inner top highlight gives the beveled "lit from above" cue.
        int[] in = insets(Math.max(0, radius - 1), w - 2, h - 2);
        int le = in.length > 0 ? in[0] : 0;
        // Multiplying by 1 keeps HIGHLIGHT's alpha as it is.
        g.m_280509_(x + 1 + le, y + 1, x + w - 1 - le, y + 2, alpha(UiTheme.HIGHLIGHT, 1f));
    }

    /**
     * The recraft frame: a dark outer border with a bright beveled bezel, an inset body and corner
     * rivets.
     */
    public static void recraftFrame(GuiGraphics g, int x, int y, int w, int h, int fill) {
        int outer = UiTheme.FRAME_OUTLINE;
        int inner = UiTheme.FRAME_GOLD;
        // Chamfered outer silhouette (everything inset by 1px at the corners).
        roundRect(g, x, y, w, h, 2, outer);
        roundRect(g, x + 1, y + 1, w - 2, h - 2, 1, inner);
        // Light bezel on top and left, dark on bottom and right.
        g.m_280509_(x + 2, y + 1, x + w - 2, y + 2, UiTheme.FRAME_GOLD_LIGHT);
        g.m_280509_(x + 1, y + 2, x + 2, y + h - 2, UiTheme.FRAME_GOLD_LIGHT);
        g.m_280509_(x + 2, y + h - 2, x + w - 2, y + h - 1, UiTheme.FRAME_GOLD_DARK);
        g.m_280509_(x + w - 2, y + 2, x + w - 1, y + h - 2, UiTheme.FRAME_GOLD_DARK);
        // Body with a faint top sheen.
        rect(g, x + 3, y + 3, w - 6, h - 6, UiTheme.FRAME_OUTLINE);
        rect(g, x + 4, y + 4, w - 8, h - 8, fill);
        g.m_280509_(x + 4, y + 4, x + w - 4, y + 5, UiTheme.HIGHLIGHT);
        // Corner rivets.
        int[][] rivets = {{x + 5, y + 5}, {x + w - 8, y + 5}, {x + 5, y + h - 8}, {x + w - 8, y + h - 8}};
        for (int[] r : rivets) {
            rect(g, r[0], r[1], 3, 3, UiTheme.FRAME_GOLD_DARK);
            rect(g, r[0], r[1], 2, 2, UiTheme.FRAME_GOLD_LIGHT);
        }
    }

    /**
     * A symmetric centered ornament: a line growing outward from the middle of the span by
     * {@code reveal}, with a small diamond over its centre.
     */
    public static void ornament(GuiGraphics g, int x, int y, int w, float reveal) {
        int cx = x + w / 2;
        // reveal is not clamped. w = 100, reveal = 0.5 gives 25px on each side of the centre.
        int half = Math.round(w / 2f * reveal);
        // Fade the line to transparent toward the ends.
        hGradient(g, cx - half, y, half, 1, UiDraw.withAlpha(UiTheme.FRAME_GOLD, 0), UiTheme.FRAME_GOLD);
        hGradient(g, cx, y, half, 1, UiTheme.FRAME_GOLD, UiDraw.withAlpha(UiTheme.FRAME_GOLD, 0));
        // A 3x5 and a 5x3 rect overlap into a small diamond, lit in the middle.
        rect(g, cx - 1, y - 2, 3, 5, UiTheme.FRAME_GOLD_DARK);
        rect(g, cx - 2, y - 1, 5, 3, UiTheme.FRAME_GOLD_DARK);
        rect(g, cx - 1, y - 1, 3, 3, UiTheme.FRAME_GOLD_LIGHT);
    }

    /** Outlined pixel-font title text. */
    public static void titleText(GuiGraphics g, Font font, String text, int x, int y, int color) {
        // Outline colour, drawn at four offsets plus down-right for a heavier lower edge, with the
        // real text last on top.
        int o = 0xFF1E1626;
        g.m_280056_(font, text, x - 1, y, o, false);
        g.m_280056_(font, text, x + 1, y, o, false);
        g.m_280056_(font, text, x, y - 1, o, false);
        g.m_280056_(font, text, x, y + 1, o, false);
        g.m_280056_(font, text, x + 1, y + 1, o, false);
        g.m_280056_(font, text, x, y, color, false);
    }

    /**
     * Four overlapping translucent rounded bands, shifted down by 2px, so the shadow darkens toward
     * the panel and reads as light from above.
     */
    public static void shadow(GuiGraphics g, int x, int y, int w, int h, int radius) {
        // Widest band first; each has alpha 0x12, and where all four overlap near the panel the
        // shadow is darkest.
        for (int i = 4; i >= 1; i--) {
            roundRect(g, x - i, y - i + 2, w + i * 2, h + i * 2, radius + i, 0x12000000);
        }
    }

    /** A horizontal pill with round ends, filled row by row, from (x,y) size w x h. */
    public static void pill(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        // Each row is inset along a circle of radius h / 2. h = 10: row 0 has dy = 4.5, inset
        // round(5 - sqrt(25 - 20.25)) = 3.
        int r = h / 2;
        for (int i = 0; i < h; i++) {
            double dy = Math.abs(i + 0.5 - h / 2.0);
            int inset = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            // Clamped to half the width so short pills never draw inverted rows.
            inset = Math.min(inset, w / 2);
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, color);
        }
    }

    /**
     * Fill with a horizontal gradient. Vanilla's gradient fill only moves top-to-bottom, so this draws
     * vertical bands (at most about 48 of them).
     */
    public static void hGradient(GuiGraphics g, int x, int y, int w, int h, int left, int right) {
        if (w <= 0 || h <= 0) return;
        // Band width grows with w to keep the count near 48: w = 100 gives band 2 and 50 fills.
        final int band = Math.max(1, w / 48);
        for (int i = 0; i < w; i += band) {
            // t runs from 0 at the first band to (w - band) / (w - 1) at the last, so it reaches
            // right only when band is 1.
            int color = mix(left, right, (float) i / Math.max(1, w - 1));
            // The last band is clipped to the right edge.
            g.m_280509_(x + i, y, Math.min(x + w, x + i + band), y + h, color);
        }
    }

    /** A top-to-bottom gradient fill using vanilla's gradient. */
    public static void vGradient(GuiGraphics g, int x, int y, int w, int h, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        g.m_280024_(x, y, x + w, y + h, top, bottom);
    }

    /** A 1px hollow rectangle. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        g.m_280637_(x, y, w, h, color);
    }

    /**
     * Per-row horizontal inset giving a rounded silhouette of {@code radius}, clamped to half the
     * smaller side. The same table is used for the top and bottom halves.
     */
    private static int[] insets(int radius, int w, int h) {
        // Radius is clamped to half the smaller side: radius 6 on a 20x8 box gives 4.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        if (r < CORNERS.length) {
            int[] base = CORNERS[r];
            // A table row no longer than r is returned as is; its length decides how many rows are
            // stepped.
            return base.length <= r ? base : Arrays.copyOf(base, r);
        }
        int[] out = new int[r];
        for (int i = 0; i < r; i++) {
            double dy = r - i - 0.5;
            // Row i is dy from the circle centre; r = 6, i = 0: dy = 5.5, inset round(6 - 2.40) =
            // 4.
            out[i] = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
        }
        return out;
    }

    /** A 16px monochrome glyph from the icon sheet, tinted to {@code color}. */
    public static void icon(GuiGraphics g, UiIcon icon, int x, int y, int color) {
        RenderSystem.enableBlend();
        // ARGB is split into 0..1 floats; alpha via the unsigned shift.
        g.m_280246_((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f,
                (color >>> 24 & 0xFF) / 255f);
        g.m_280163_(ICONS, x, y, icon.u(), icon.v(), UiIcon.SIZE, UiIcon.SIZE, UiIcon.SHEET_WIDTH, UiIcon.SHEET_HEIGHT);
        // Reset to opaque white so later draws are not tinted.
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** A 16px glyph scaled to {@code size}. */
    public static void icon(GuiGraphics g, UiIcon icon, int x, int y, int size, int color) {
        // At native size the pose push and scale are skipped.
        if (size == UiIcon.SIZE) {
            icon(g, icon, x, y, color);
            return;
        }
        float s = size / (float) UiIcon.SIZE;
        // Translate before scaling so (x,y) stays in screen pixels and the icon is drawn at the
        // origin.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(s, s, 1f);
        icon(g, icon, 0, 0, color);
        g.m_280168_().m_85849_();
    }

    /** The project logo, drawn as a square of {@code size} pixels with its top-left at (x,y). */
    public static void logo(GuiGraphics g, int x, int y, int size) {
        RenderSystem.enableBlend();
        // The 64px texture is scaled to the requested size.
        float s = size / 64f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280163_(LOGO, 0, 0, 0, 0, 64, 64, 64, 64);
        g.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }

    /** Trim with an ellipsis so {@code text} fits {@code maxWidth}; returns trimmed string. */
    public static String ellipsize(Font font, String text, int maxWidth) {
        // A width of zero or less fits nothing.
        if (maxWidth <= 0) return "";
        if (font.m_92895_(text) <= maxWidth) return text;
        String ell = "\u2026";
        // Room for the ellipsis comes off the width first, floored at 0 when the space is narrower
        // than the ellipsis.
        return font.m_92834_(text, Math.max(0, maxWidth - font.m_92895_(ell))) + ell;
    }

    // --- Text ---------------------------------------------------------------------------------

    public static void text(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.m_280056_(font, text, x, y, color, false);
    }

    public static void text(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.m_280614_(font, text, x, y, color, false);
    }

    /** Shadowed text for crisp small labels on busy fills. */
    public static void textShadow(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.m_280614_(font, text, x, y, color, true);
    }

    /** {@code cx} is the centre the text is drawn around. */
    public static void textCentered(GuiGraphics g, Font font, Component text, int cx, int y, int color) {
        g.m_280614_(font, text, cx - font.m_92852_(text) / 2, y, color, false);
    }

    /** Ellipsized to {@code maxWidth} so long text never overruns its space. */
    public static void textFit(GuiGraphics g, Font font, String text, int x, int y, int maxWidth, int color) {
        g.m_280056_(font, ellipsize(font, text, maxWidth), x, y, color, false);
    }

    /** Renders text at {@code scale}, with its top-left corner at (x,y). */
    public static void textScaled(GuiGraphics g, Font font, Component text, int x, int y, float scale, int color,
                                  boolean shadow) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(font, text, 0, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /**
     * A chamfered tag with small text inside. Returns the width so callers can flow several across a
     * row.
     */
    public static int badge(GuiGraphics g, Font font, String text, int x, int y, int bg, int fg) {
        // 4px padding each side; the badge is always 11px tall.
        int w = font.m_92895_(text) + 8;
        roundRect(g, x, y, w, 11, 2, bg);
        g.m_280056_(font, text, x + 4, y + 2, fg, false);
        return w;
    }

    /**
     * Full-screen scrim behind a dialog: a vertical gradient wash, darkened further in bands along
     * the top and bottom edges, all scaled by {@code fade}.
     */
    public static void backdrop(GuiGraphics g, int width, int height, float fade) {
        g.m_280024_(0, 0, width, height, alpha(UiTheme.BACKDROP_TOP, fade), alpha(UiTheme.BACKDROP_BOTTOM, fade));
        // Dark bands fading inward from the top and bottom edges.
        int band = Math.max(8, Math.min(width, height) / 6);
        for (int i = 0; i < band; i += 2) {
            // 2px strips, alpha 0x28 at the edge falling linearly inward, all scaled by fade.
            int a = (int) (0x28 * fade * (1f - i / (float) band));
            int c = a << 24;
            g.m_280509_(0, i, width, i + 2, c);
            g.m_280509_(0, height - i - 2, width, height - i, c);
        }
    }

}
