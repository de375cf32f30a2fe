package com.telrozo.protect.client.ui;

/**
 * Raster icons baked into {@code textures/gui/icons.png}: a 128x64 sheet with
 * 16px cells in 8 columns, laid out in declaration order.
 */
public enum UiIcon {
    /**
     * Cells follow declaration order, so inserting or reordering moves every later icon. The 32
     * constants exactly fill the 8x4 sheet.
     */
    CLOSE, PLUS, MINUS, CHECK, SEARCH, REFRESH, TRASH, FLAG,
    MEMBERS, LOGS, PIN, EYE, EDIT, GLOBE, BOX, LAYERS,
    CHEVRON_LEFT, CHEVRON_RIGHT, CHEVRON_DOWN, BUG, LOCK, STAR,
    COPY, WARNING, SELECTION, POWER, TREE, SHIELD, BAN, CLOCK, GRID, DOT;

    public static final int SIZE = 16;
    public static final int SHEET_WIDTH = 128;
    public static final int SHEET_HEIGHT = 64;

    /**
     * WARNING has ordinal 23, giving u = 7 × 16 = 112 and v = 2 × 16 = 32.
     */
    public int u() { return (ordinal() % 8) * SIZE; }

    public int v() { return (ordinal() / 8) * SIZE; }
}
