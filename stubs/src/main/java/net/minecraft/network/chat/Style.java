// Stand-in for Minecraft 1.20.1 (stubs/): an immutable text style (colour, bold, italic, click, hover).
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public record Style(@Nullable TextColor getColor, @Nullable Boolean bold, @Nullable Boolean italic,
                    @Nullable ClickEvent getClickEvent, @Nullable HoverEvent getHoverEvent) {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null);

    public boolean isBold() { return Boolean.TRUE.equals(bold); }

    /** withColor(TextColor) */
    public Style m_131148_(@Nullable TextColor color) { return new Style(color, bold, italic, getClickEvent, getHoverEvent); }
    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting color) { return m_178520_(color.getColor()); }
    /** withColor(rgb) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }
    /** withBold */
    public Style m_131136_(@Nullable Boolean b) { return new Style(getColor, b, italic, getClickEvent, getHoverEvent); }
    /** withItalic */
    public Style m_131155_(@Nullable Boolean i) { return new Style(getColor, bold, i, getClickEvent, getHoverEvent); }
    /** withClickEvent */
    public Style m_131142_(@Nullable ClickEvent e) { return new Style(getColor, bold, italic, e, getHoverEvent); }
    /** withHoverEvent */
    public Style m_131144_(@Nullable HoverEvent e) { return new Style(getColor, bold, italic, getClickEvent, e); }

    /** This style's values over {@code base}'s. */
    public Style applyTo(Style base) {
        return new Style(getColor != null ? getColor : base.getColor, bold != null ? bold : base.bold,
                italic != null ? italic : base.italic, getClickEvent != null ? getClickEvent : base.getClickEvent,
                getHoverEvent != null ? getHoverEvent : base.getHoverEvent);
    }
}
