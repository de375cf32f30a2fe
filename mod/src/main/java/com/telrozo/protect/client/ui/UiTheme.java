package com.telrozo.protect.client.ui;

import net.minecraft.util.Mth;

/**
 * Single source of truth for the on-screen look.
 *
 * <p>Screens, widgets and chrome reference these named roles, so a re-tone is a one-file change.
 *
 * <p>Colours are 0xAARRGGBB ints. Naming is by role (surface/text/accent/border), not by hue, so
 * the screen code reads as intent.
 */
public final class UiTheme {

    /**
     * Holds only constants and a static helper, so it is never instantiated.
     */
    private UiTheme() {
    }

    // ---- backdrop ----
    /** Full-screen world dim, top edge. */
    public static final int BACKDROP_TOP = 0xB8140A1E;
    /** Full-screen world dim, bottom edge. */
    public static final int BACKDROP_BOTTOM = 0xE00C0614;

    // ---- panels ----
    /** Primary panel fill. */
    public static final int PANEL = 0xF53A2A4C;
    /** Header strip fill (title row). */
    public static final int PANEL_HEADER = 0xFF2A1D3A;
    /** Raised control surface fill. */
    public static final int SURFACE = 0xFF4A3462;
    /** Hover-lift control fill. */
    public static final int SURFACE_HOVER = 0xFF5C3F7A;
    /** Selected / active row fill. */
    public static final int SURFACE_SELECTED = 0xFF6B3A8E;
    /** Recessed surface (empty well, sunken field). */
    public static final int SURFACE_SUNKEN = 0xFF241830;

    // ---- structure ----
    /** Panel frame. */
    public static final int BORDER = 0xFF1E1626;
    /** Subtle internal hairline. */
    public static final int BORDER_SOFT = 0xFF2E2140;
    /** Top inner highlight. */
    public static final int HIGHLIGHT = 0x26FFE6A8;
    /** Outer drop shadow wash. */
    public static final int SHADOW = 0x66000000;

    // ---- text ----
    public static final int TEXT = 0xFFFFF4D6;
    public static final int TEXT_DIM = 0xFFC9B4DC;
    public static final int TEXT_MUTED = 0xFF8C76A3;
    /** Text drawn on an accent fill — kept dark for contrast. */
    public static final int TEXT_ON_ACCENT = 0xFF1E1626;

    // ---- accents ----
    /** Primary accent. */
    public static final int ACCENT = 0xFFFFC23D;
    /** Deeper accent. */
    public static final int ACCENT_DEEP = 0xFFE08A1E;
    /** Translucent accent glow. */
    public static final int ACCENT_GLOW = 0x55FFC23D;
    /** Gold hairline used for rules. */
    public static final int GOLD = 0xFFFFE06B;

    // ---- stance hues ----
    /** Explicit allow. */
    public static final int ALLOW = 0xFF3DDC84;
    /** Explicit deny. */
    public static final int DENY = 0xFFFF5D6C;
    /** Inherited. */
    public static final int INHERIT = 0xFF9A84B4;
    /** A non-default override. */
    public static final int OVERRIDE = 0xFFFFB547;

    // ---- status ----
    public static final int DANGER = 0xFFE5484D;
    /**
     * Same value as OVERRIDE but a separate constant, so re-toning one leaves the other unchanged.
     */
    public static final int WARNING = 0xFFFFB547;
    /**
     * Same value as PURPLE_LIGHT. The two constants are independent, so changing one does not
     * change the other.
     */
    public static final int INFO = 0xFFC04BD8;

    // ---- frame chrome ----
    public static final int FRAME_OUTLINE = 0xFF1E1626;
    public static final int FRAME_GOLD = 0xFFF5A623;
    public static final int FRAME_GOLD_LIGHT = 0xFFFFE07A;
    public static final int FRAME_GOLD_DARK = 0xFFB86A12;

    // ---- purple chrome ----
    public static final int PURPLE = 0xFF9B2FB5;
    public static final int PURPLE_LIGHT = 0xFFC04BD8;

    // ---- geometry ----
    public static final int RADIUS = 1;
    public static final int HEADER_HEIGHT = 30;
    public static final int GAP = 6;
    public static final int PADDING = 10;

    // ---- control heights ----
    public static final int FIELD_HEIGHT = 18;
    /**
     * At 18 this is at least the 16px threshold in UiButton, so buttons of this height get
     * full-size 16px icons.
     */
    public static final int BUTTON_HEIGHT = 18;


    /**
     * Opaque zone-marker colour hashed from the zone name. The hue comes from the name's hash;
     * saturation and brightness are fixed.
     */
    public static int zoneColor(String name) {
        // Equal names always give the same colour, because String.hashCode depends only on the
        // characters. A null name throws.
        int h = name.hashCode();
        // Takes bits 8–23 of the hash as a 16-bit hue in [0, 1]. Example: hash 0x12345678 gives
        // 0x3456 = 13398, and 13398 / 65535 ≈ 0.204.
        float hue = (h >>> 8 & 0xFFFF) / 65535f;
        // The mask binds before the OR. Only the low 24 colour bits are kept, and the alpha is
        // always forced to 0xFF.
        return 0xFF000000 | Mth.m_14169_(hue, 0.55f, 0.95f) & 0xFFFFFF;
    }
}
