// Stand-in for Minecraft 1.20.1 (stubs/): text metrics (a fixed 6 px per character, 9 px lines), word wrap, and world labels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public static final int CHAR_WIDTH = 6;

    private final StringSplitter splitter = new StringSplitter(this);

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /**
     * Every code point counts as 6 px here. Minecraft's Font measures each glyph on its own, so
     * narrow letters such as 'i' come out wider here than in the game.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((index, style, cp) -> {
            n[0]++;
            return true;
        });
        return n[0] * CHAR_WIDTH;
    }

    // plainSubstrByWidth: the longest prefix that fits the width.
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    // split: word wrap to the width; breaks at the last space that fits (the space is dropped),
    // or inside a word longer than a line, and at every '\n'.
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<int[]> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        sequence(text).accept((index, style, cp) -> {
            chars.add(new int[] {cp});
            styles.add(style);
            return true;
        });
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < chars.size(); i++) {
            int cp = chars.get(i)[0];
            if (cp == '\n') {
                lines.add(slice(chars, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (cp == ' ') {
                lastSpace = i;
            }
            if (i - start + 1 > perLine && i > start) {
                if (cp == ' ') {
                    lines.add(slice(chars, styles, start, i));
                    start = i + 1;
                } else if (lastSpace > start) {
                    lines.add(slice(chars, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.add(slice(chars, styles, start, i));
                    start = i;
                }
                lastSpace = -1;
                for (int j = start; j <= i; j++) {
                    if (chars.get(j)[0] == ' ') {
                        lastSpace = j;
                    }
                }
            }
        }
        lines.add(slice(chars, styles, start, chars.size()));
        return lines;
    }

    private static FormattedCharSequence slice(List<int[]> chars, List<Style> styles, int from, int to) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        for (int i = from; i < to; i++) {
            parts.add(FormattedCharSequence.forward(new String(Character.toChars(chars.get(i)[0])), styles.get(i)));
        }
        return FormattedCharSequence.composite(parts);
    }

    // The characters of a text with their styles (a component's own style, merged down its siblings).
    public FormattedCharSequence sequence(FormattedText text) {
        if (!(text instanceof Component component)) {
            return FormattedCharSequence.forward(text.getString(), Style.f_131099_);
        }
        List<FormattedCharSequence> parts = new ArrayList<>();
        collect(component, Style.f_131099_, parts);
        return FormattedCharSequence.composite(parts);
    }

    private static void collect(Component component, Style parent, List<FormattedCharSequence> parts) {
        Style style = component.getStyle().applyTo(parent);
        parts.add(FormattedCharSequence.forward(component.m_214077_().text(), style));
        for (Component sibling : component.m_7360_()) {
            collect(sibling, style, parts);
        }
    }

    // drawInBatch for world labels: the background plate goes into the buffers as a quad, the text
    // is kept by a BufferSource (see MultiBufferSource.BufferSource.texts()). Returns the end x.
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Here packedLight is not used, and shadow only adds 1 to the returned x. Minecraft's
        // drawInBatch lights the text with packedLight and draws a shadow copy of it.
        int width = m_92852_(text);
        RenderType type = mode == DisplayMode.SEE_THROUGH
                ? RenderType.textBackgroundSeeThrough() : RenderType.textBackground();
        if ((backgroundColor >>> 24) != 0) {
            int a = backgroundColor >>> 24, r = backgroundColor >> 16 & 0xFF, g = backgroundColor >> 8 & 0xFF,
                    b = backgroundColor & 0xFF;
            var vc = buffers.m_6299_(type);
            vc.m_252986_(matrix, x - 1, y - 1, 0).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, x - 1, y + 9, 0).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, x + width, y + 9, 0).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(matrix, x + width, y - 1, 0).m_6122_(r, g, b, a).m_5752_();
        }
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
            source.addText(type, new MultiBufferSource.Text(text.getString(), at.x, at.y, at.z,
                    color, backgroundColor, mode));
        }
        return (int) x + width + (shadow ? 1 : 0);
    }
}
