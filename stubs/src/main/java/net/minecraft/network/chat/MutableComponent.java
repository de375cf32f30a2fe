// Stand-in for Minecraft 1.20.1 (stubs/): a component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style getStyle() { return style; }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }
    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(new MutableComponent(new LiteralContents(text))); }
    /** setStyle */
    public MutableComponent m_6270_(Style s) {
        style = s;
        return this;
    }
    /** withStyle(Style): merged over the current style */
    public MutableComponent m_130948_(Style s) { return m_6270_(s.applyTo(style)); }
    /** withStyle(updater) */
    public MutableComponent m_130938_(UnaryOperator<Style> updater) { return m_6270_(updater.apply(style)); }
    public MutableComponent withStyle(ChatFormatting format) { return m_6270_(style.m_131140_(format)); }

    /**
     * This stub gives the plain text, while Minecraft's toString gives a debug form listing
     * contents, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
