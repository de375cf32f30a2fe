// Stand-in for Minecraft 1.20.1 (stubs/): the chat colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555),
    GOLD(0xFFAA00), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int rgb;

    ChatFormatting(int rgb) { this.rgb = rgb; }

    public Integer getColor() { return rgb; }
}
