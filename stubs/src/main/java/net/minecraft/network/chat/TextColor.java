// Stand-in for Minecraft 1.20.1 (stubs/): an RGB text colour.
package net.minecraft.network.chat;

public record TextColor(int getValue) {
    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
}
