// Stand-in for Minecraft 1.20.1 (stubs/): word wrap of text to a pixel width, using the Font's fixed metrics.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    // splitLines: each line becomes a component of literal runs, one per style.
    public List<FormattedText> m_92414_(FormattedText text, int width, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            MutableComponent c = Component.m_237113_("");
            for (FormattedCharSequence.Run run : line.runs()) {
                Style s = run.style() == Style.f_131099_ ? style : run.style();
                c.m_7220_(Component.m_237113_(run.text()).m_6270_(s));
            }
            out.add(c);
        }
        return out;
    }
}
