package com.telrozo.protect.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.telrozo.protect.Constants;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The renderer of the client GUI, built on the primitives vanilla's
 * {@link class_332} exposes: fills, gradients, blits and strings. Every rounded
 * corner is drawn as stacked 1-pixel rows with an insets table and every
 * horizontal gradient as a few vertical bands; icons and scaled text go
 * through the pose stack (see {@link UiAnim} for the motion helpers).
 *
 * All colours are packed {@code 0xAARRGGBB}.
 */
public final class UiDraw {

    public static final class_2960 ICONS = new class_2960(Constants.MOD_ID, "textures/gui/icons.png");

    /** App mark drawn in the header. */
    public static final class_2960 LOGO = new class_2960(Constants.MOD_ID, "textures/gui/logo.png");

    private UiDraw() {}

    // -------------------------------------------------------------------
    // Colour math
    // -------------------------------------------------------------------

    /** Multiply a colour's alpha by {@code a} (0..1). */
    public static int alpha(int argb, float a) {
        // The factor is clamped to 0..1, so an alpha of 0x80 at a = 0.5 rounds to 0x40, and a
        // never raises alpha.
        int alpha = Math.round(((argb >>> 24) & 0xFF) * UiAnim.clamp01(a));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Expects alpha in 0..255; only the low eight bits fit above the kept RGB.
     */
    public static int withAlpha(int argb, int alpha) {
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Mix two colours; {@code t} in [0,1] is the proportion of {@code to}. */
    public static int mix(int from, int to, float t) {
        t = UiAnim.clamp01(t);
        // Alpha is read with an unsigned shift so an opaque colour is not sign-extended. Each
        // channel truncates toward zero: 0 mixed to 255 at t = 0.5 gives 127.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + (((to) & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Lightening mixes toward white and darkening toward black, both with the same alpha, so
     * translucency is preserved.
     */
    public static int lighten(int argb, float t) { return mix(argb, argb | 0x00FFFFFF, t); }

    public static int darken(int argb, float t) { return mix(argb, argb & 0xFF000000, t); }

    // -------------------------------------------------------------------
    // Shapes
    // -------------------------------------------------------------------

    public static void rect(class_332 g, int x, int y, int w, int h, int color) {
        // A zero or negative size draws nothing.
        if (w <= 0 || h <= 0) return;
        g.method_25294(x, y, x + w, y + h, color);
    }

    /**
     * A filled rectangle whose corners are rounded to {@code radius}px. Pixel
     * art: each corner sheds a progressive number of columns, so small radii
     * (1-3) read as crisp corners and large ones as smooth arcs. Costs one
     * fill per row, which is fine for panel-sized surfaces.
     */
    public static void roundRect(class_332 g, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        // The radius is clamped to half the shorter side, so the top and bottom corner rows never
        // overlap.
        int[] insets = insets(radius, w, h);
        // The row count is the table length, not the radius: radius 3 gives {2, 1}, so only two
        // rows per end are rounded.
        int r = insets.length;
        if (r == 0) {
            g.method_25294(x, y, x + w, y + h, color);
            return;
        }
        // The straight body fills between the rounded rows, then each rounded row is drawn
        // narrower by its inset, mirrored at the bottom.
        g.method_25294(x, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            int in = insets[i];
            g.method_25294(x + in, y + i, x + w - in, y + i + 1, color);
            g.method_25294(x + in, y + h - 1 - i, x + w - in, y + h - i, color);
        }
    }

    /**
     * Modern panel: rounded body, a soft top highlight and a 1px border tinted
     * by {@code border}.
     */
    public static void panel(class_332 g, int x, int y, int w, int h, int radius, int fill, int border) {
        // The border shape is drawn full size and the fill goes 1px inside with one less radius,
        // so exactly 1px of border shows around it.
        roundRect(g, x, y, w, h, radius, border);
        roundRect(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, radius - 1), fill);
        // A faint lit line just under the top edge.
        int[] insets = insets(Math.max(0, radius - 1), w - 2, h - 2);
        int in = insets.length > 0 ? insets[0] : 0;
        g.method_25294(x + 1 + in, y + 1, x + w - 1 - in, y + 2, alpha(UiTheme.HIGHLIGHT, 1.0f));
    }

    // -------------------------------------------------------------------
    // Gradients / bevels / outlines
    // -------------------------------------------------------------------

    public static void hGradient(class_332 g, int x, int y, int w, int h, int left, int right) {
        if (w <= 0 || h <= 0) return;
        // Bands are capped near 48: w = 200 gives step 4 and 50 bands, and the last band is
        // clipped to the right edge.
        int step = Math.max(1, w / 48);
        for (int i = 0; i < w; i += step) {
            // Dividing by w - 1 makes the last column reach the right colour; the max guards
            // against division by zero at w = 1.
            int c = mix(left, right, (float) i / Math.max(1, w - 1));
            g.method_25294(x + i, y, Math.min(x + w, x + i + step), y + h, c);
        }
    }

    public static void vGradient(class_332 g, int x, int y, int w, int h, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        g.method_25296(x, y, x + w, y + h, top, bottom);
    }

    public static void outline(class_332 g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        // This call takes width and height, unlike the fills, which take corner coordinates.
        g.method_49601(x, y, w, h, color);
    }

    // -------------------------------------------------------------------
    // Frame / ornament / title / shadow
    // -------------------------------------------------------------------

    /**
     * The panel frame: a dark outer line over a gold rim with a light
     * top-left edge and a darker bottom-right edge, a 1px dark ring, the flat
     * body, a highlight line under the rim and riveted corners.
     */
    public static void recraftFrame(class_332 g, int x, int y, int w, int h, int fill) {
        // Outer rim: dark line, then a gold line.
        roundRect(g, x, y, w, h, 2, UiTheme.FRAME_OUTLINE);
        // Later fills paint over earlier ones, so this order builds the rim from the outside in.
        roundRect(g, x + 1, y + 1, w - 2, h - 2, 1, UiTheme.FRAME_GOLD);
        // Light edge along the top and left, darker edge along the bottom and
        // right — the stamped-in perspective of the rim.
        g.method_25294(x + 2, y + 1, x + w - 2, y + 2, UiTheme.FRAME_GOLD_LIGHT);
        g.method_25294(x + 1, y + 2, x + 2, y + h - 2, UiTheme.FRAME_GOLD_LIGHT);
        g.method_25294(x + 2, y + h - 2, x + w - 2, y + h - 1, UiTheme.FRAME_GOLD_DARK);
        g.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 2, UiTheme.FRAME_GOLD_DARK);
        // 1px dark ring, then the flat fill.
        rect(g, x + 3, y + 3, w - 6, h - 6, UiTheme.FRAME_OUTLINE);
        // Skipped by rect when the frame is 8px or less on a side.
        rect(g, x + 4, y + 4, w - 8, h - 8, fill);
        // One highlight crease right under the rim.
        g.method_25294(x + 4, y + 4, x + w - 4, y + 5, UiTheme.HIGHLIGHT);
        // 3px rivets in the corners.
        int[][] c = {{x + 5, y + 5}, {x + w - 8, y + 5}, {x + 5, y + h - 8}, {x + w - 8, y + h - 8}};
        // Each rivet is a dark 3x3 under a light 2x2, leaving a dark lip on its right and bottom.
        // The far rivets sit at w - 8, so they end 5px from the edge like the near ones.
        for (int[] p : c) {
            rect(g, p[0], p[1], 3, 3, UiTheme.FRAME_GOLD_DARK);
            rect(g, p[0], p[1], 2, 2, UiTheme.FRAME_GOLD_LIGHT);
        }
    }

    /**
     * The divider under a panel header: a thin line that grows symmetrically
     * from the centre ({@code reveal} 0..1 widens it — the panel's opening
     * shimmer), with a gold diamond jewel dropped on it.
     */
    public static void ornament(class_332 g, int x, int y, int w, float reveal) {
        int cx = x + w / 2;
        // w = 200 at reveal 0.5 gives half = 50. At reveal 0 both halves have width 0 and are
        // skipped, but the jewel still draws.
        int half = Math.round((w / 2f) * reveal);
        // The left half fades from transparent to gold toward the centre; the right half mirrors
        // it.
        hGradient(g, cx - half, y, half, 1, withAlpha(UiTheme.FRAME_GOLD, 0), UiTheme.FRAME_GOLD);
        hGradient(g, cx, y, half, 1, UiTheme.FRAME_GOLD, withAlpha(UiTheme.FRAME_GOLD, 0));
        // Vertical diamond jewel straddling the line.
        rect(g, cx - 1, y - 2, 3, 5, UiTheme.FRAME_GOLD_DARK);
        rect(g, cx - 2, y - 1, 5, 3, UiTheme.FRAME_GOLD_DARK);
        rect(g, cx - 1, y - 1, 3, 3, UiTheme.FRAME_GOLD_LIGHT);
    }

    /**
     * Title text with a crisp 1px dark outline so it pops off any backdrop.
     */
    public static void titleText(class_332 g, class_327 font, String text, int x, int y, int color) {
        // The dark copies go down at five offsets first and the coloured text last, so the text
        // sits on top. The extra +1,+1 copy thickens the lower-right edge.
        int o = 0xFF1E1626;
        g.method_51433(font, text, x - 1, y, o, false);
        g.method_51433(font, text, x + 1, y, o, false);
        g.method_51433(font, text, x, y - 1, o, false);
        g.method_51433(font, text, x, y + 1, o, false);
        g.method_51433(font, text, x + 1, y + 1, o, false);
        g.method_51433(font, text, x, y, color, false);
    }

    /** A soft dark halo around a rect — the flat stand-in for a drop shadow. */
    public static void shadow(class_332 g, int x, int y, int w, int h, int radius) {
        // Four rings of alpha 0x12 overlap, so the halo darkens toward the panel. Each ring is
        // shifted 2px down.
        for (int i = 4; i >= 1; i--) {
            roundRect(g, x - i, y - i + 2, w + i * 2, h + i * 2, radius + i, 0x12000000);
        }
    }

    /** A fully rounded "capsule" rect — buttons, pills. */
    public static void pill(class_332 g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        // Each row's inset comes from a circle of radius h/2 measured at the row centre. With h =
        // 16, row 0 has dy = 7.5, which gives an inset of 5.
        int r = h / 2;
        for (int i = 0; i < h; i++) {
            double dy = Math.abs(i + 0.5 - h / 2.0);
            // The max guards the square root against a tiny negative value. The min keeps narrow
            // pills from crossing themselves.
            int in = (int) Math.round(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            in = Math.min(in, w / 2);
            g.method_25294(x + in, y + i, x + w - in, y + i + 1, color);
        }
    }

    /** Precomputed corner insets per row for the small radii. */
    private static final int[][] CORNERS = {
            {}, {1}, {1}, {2, 1}, {2, 1, 1}, {3, 2, 1, 1}};

    private static int[] insets(int radius, int w, int h) {
        // The radius is clamped to [0, min(w,h)/2]; a negative radius gives square corners.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        // Radii 0 to 5 use the hand-tuned table.
        if (r < CORNERS.length) {
            int[] base = CORNERS[r];
            return base.length <= r ? base : Arrays.copyOf(base, r);
        }
        int[] out = new int[r];
        for (int i = 0; i < r; i++) {
            // The inset is taken at the row centre: r = 6, row 0 has dy = 5.5 and an inset of 4.
            double dy = r - i - 0.5;
            out[i] = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
        }
        return out;
    }

    // -------------------------------------------------------------------
    // Icons / logo
    // -------------------------------------------------------------------

    /** Draw the raster asset sheet cell for {@code icon} at native 16px size, tinted by {@code color}. */
    public static void icon(class_332 g, UiIcon icon, int x, int y, int color) {
        RenderSystem.enableBlend();
        // The shader colour tints the texture. It is reset to white right after, so later draws
        // are not tinted.
        g.method_51422(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f);
        g.method_25290(ICONS, x, y, icon.u(), icon.v(), UiIcon.SIZE, UiIcon.SIZE, UiIcon.SHEET_WIDTH, UiIcon.SHEET_HEIGHT);
        g.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Draw an icon at an arbitrary {@code size} by scaling the matrix. */
    public static void icon(class_332 g, UiIcon icon, int x, int y, int size, int color) {
        // At native size the pose stack is not touched.
        if (size == UiIcon.SIZE) {
            icon(g, icon, x, y, color);
            return;
        }
        float s = size / (float) UiIcon.SIZE;
        g.method_51448().method_22903();
        // The matrix is translated before it is scaled, so x and y stay in screen units and only
        // the icon shrinks or grows around its top-left corner.
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(s, s, 1f);
        icon(g, icon, 0, 0, color);
        // This pop must pair with the push above, or every later draw inherits the scale.
        g.method_51448().method_22909();
    }

    /** Draw the 64x64 logo scaled to {@code size}. */
    public static void logo(class_332 g, int x, int y, int size) {
        RenderSystem.enableBlend();
        // The source is 64px, so a size of 20 gives a scale of 0.3125.
        float s = size / 64f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(s, s, 1f);
        g.method_25290(LOGO, 0, 0, 0f, 0f, 64, 64, 64, 64);
        g.method_51448().method_22909();
        RenderSystem.disableBlend();
    }

    // -------------------------------------------------------------------
    // Text helpers
    // -------------------------------------------------------------------

    /** Truncate {@code text} with an ellipsis so it fits {@code maxWidth} px. */
    public static String ellipsize(class_327 font, String text, int maxWidth) {
        // A zero or negative width yields an empty string rather than a lone ellipsis.
        if (maxWidth <= 0) return "";
        if (font.method_1727(text) <= maxWidth) return text;
        String dots = "\u2026";
        // The ellipsis width is reserved first. When maxWidth is narrower than the ellipsis, only
        // the ellipsis is returned, which can still overflow.
        return font.method_27523(text, Math.max(0, maxWidth - font.method_1727(dots))) + dots;
    }

    public static void text(class_332 g, class_327 font, String text, int x, int y, int color) {
        g.method_51433(font, text, x, y, color, false);
    }

    public static void text(class_332 g, class_327 font, class_2561 text, int x, int y, int color) {
        g.method_51439(font, text, x, y, color, false);
    }

    public static void textShadow(class_332 g, class_327 font, class_2561 text, int x, int y, int color) {
        g.method_51439(font, text, x, y, color, true);
    }

    public static void textCentered(class_332 g, class_327 font, class_2561 text, int cx, int y, int color) {
        // Integer halving puts odd-width text 1px to the left of true centre.
        g.method_51439(font, text, cx - font.method_27525(text) / 2, y, color, false);
    }

    /** {@link #text(class_332, class_327, String, int, int, int)} but ellipsized to {@code maxWidth} first. */
    public static void textFit(class_332 g, class_327 font, String text, int x, int y, int maxWidth, int color) {
        g.method_51433(font, ellipsize(font, text, maxWidth), x, y, color, false);
    }

    /** Draw text at {@code scale}, positioned by its scaled block (x,y = origin). */
    public static void textScaled(class_332 g, class_327 font, class_2561 text, int x, int y, float scale, int color, boolean shadow) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51439(font, text, 0, 0, color, shadow);
        g.method_51448().method_22909();
    }

    /** A small text pill used for severity/state tags. Returns its width. */
    public static int badge(class_332 g, class_327 font, String text, int x, int y, int bg, int fg) {
        // 4px padding on each side, an 11px tall pill and the text 2px down.
        int w = font.method_1727(text) + 8;
        roundRect(g, x, y, w, 11, 2, bg);
        g.method_51433(font, text, x + 4, y + 2, fg, false);
        return w;
    }

    /** Dim, vignette-style backdrop that fades in with {@code fade}. */
    public static void backdrop(class_332 g, int width, int height, float fade) {
        g.method_25296(0, 0, width, height, alpha(UiTheme.BACKDROP_TOP, fade), alpha(UiTheme.BACKDROP_BOTTOM, fade));
        // Darker bands fading in from the top and bottom edges.
        int band = Math.max(8, Math.min(width, height) / 6);
        for (int i = 0; i < band; i += 2) {
            // The alpha falls from 40 × fade at the edge toward 0 inward, and rows are drawn in
            // 2px pairs.
            int a = (int) (40 * fade * (1f - i / (float) band));
            int c = (a << 24);
            g.method_25294(0, i, width, i + 2, c);
            g.method_25294(0, height - i - 2, width, height - i, c);
        }
    }
}
