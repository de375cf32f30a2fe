package com.telrozo.protect.client.ui;

import net.minecraft.class_3532;

/**
 * Central palette + metrics of the UI kit. Every screen draws through
 * this class so re-skinning means editing a handful of constants here.
 */
public final class UiTheme
{
    // -- Surfaces ------------------------------------------------------------
    public static final int BACKDROP_TOP = 0xB8140A1E;     // vertical gradient over the frozen world
    public static final int BACKDROP_BOTTOM = 0xE00C0614;
    public static final int PANEL = 0xF53A2A4C;            // card body
    public static final int PANEL_HEADER = 0xFF2A1D3A;     // card title band
    public static final int SURFACE = 0xFF4A3462;          // fields, slots
    public static final int SURFACE_HOVER = 0xFF5C3F7A;
    public static final int SURFACE_SELECTED = 0xFF6B3A8E;
    public static final int SURFACE_SUNKEN = 0xFF241830;
    public static final int BORDER = 0xFF1E1626;            // 1px frame
    public static final int BORDER_SOFT = 0xFF2E2140;       // internal dividers
    /**
     * Alpha 0x26 is 38/255, about 15%, so the sheen only tints what lies under it.
     */
    public static final int HIGHLIGHT = 0x26FFE6A8;         // glass sheen / bevel
    public static final int SHADOW = 0x66000000;            // drop shadow base

    // -- Ink -----------------------------------------------------------------
    /** Warm ivory body text. */
    public static final int TEXT = 0xFFFFF4D6;
    public static final int TEXT_DIM = 0xFFC9B4DC;
    public static final int TEXT_MUTED = 0xFF8C76A3;        // captions, group labels, zebra stripes
    public static final int TEXT_ON_ACCENT = 0xFF1E1626;    // labels on amber fills (badges, chips)

    // -- Accent & semantics --------------------------------------------------
    public static final int ACCENT = 0xFFFFC23D;            // amber
    public static final int ACCENT_DEEP = 0xFFE08A1E;
    public static final int ACCENT_GLOW = 0x55FFC23D;
    public static final int GOLD = 0xFFFFE06B;
    public static final int ALLOW = 0xFF3DDC84;
    public static final int DENY = 0xFFFF5D6C;
    public static final int INHERIT = 0xFF9A84B4;
    public static final int OVERRIDE = 0xFFFFB547;
    public static final int DANGER = 0xFFE5484D;
    public static final int WARNING = 0xFFFFB547;
    public static final int INFO = 0xFFC04BD8;
    // Frame outlines are the border colour, feature borders are gold.
    public static final int FRAME_OUTLINE = 0xFF1E1626;
    public static final int FRAME_GOLD = 0xFFF5A623;
    public static final int FRAME_GOLD_LIGHT = 0xFFFFE07A;
    public static final int FRAME_GOLD_DARK = 0xFFB86A12;
    public static final int PURPLE = 0xFF9B2FB5;
    public static final int PURPLE_LIGHT = 0xFFC04BD8;

    // -- Geometry ------------------------------------------------------------
    public static final int RADIUS = 1;
    public static final int HEADER_HEIGHT = 30;
    public static final int GAP = 6;
    public static final int PADDING = 10;
    public static final int FIELD_HEIGHT = 18;
    public static final int BUTTON_HEIGHT = 18;

    /**
     * Stable pastel colour for a zone name, derived from its hash.
     */
    public static int zoneColor(String zone)
    {
        // A null zone throws here. String.hashCode is fixed by the language, so the same name
        // always gets the same colour.
        int h = zone.hashCode();
        // Takes bits 8 to 23 of the hash as the hue in 0..1, e.g. hash 0x00123456 gives 0x1234 =
        // 4660, and 4660/65535 is about 0.071.
        float hue = ((h >>> 8) & 0xFFFF) / 65535f;
        // The top byte of the result is masked off and forced to 0xFF, so the colour is always
        // fully opaque.
        return 0xFF000000 | (class_3532.method_15369(hue, 0.55f, 0.95f) & 0xFFFFFF);
    }

    /**
     * Constants and static helpers only, so no instances.
     */
    private UiTheme() { }
}
