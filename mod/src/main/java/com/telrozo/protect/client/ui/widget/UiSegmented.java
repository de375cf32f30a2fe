/*
 * Draws a single-choice switcher of equal-width segments and reports a click as a segment index. A
 * click maps the pointer to a segment; if it differs from the current choice, select moves the
 * selection and the pill's eased target, then the callback receives the index. Each render
 * recomputes the hovered segment, which uiTooltip reads, so tooltips follow the last drawn frame.
 * A negative selection hides the pill and skips narration, while the slide rests at zero.
 */
package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A compact single-choice switcher. A recessed trough holds a row of even segments with a sliding
 * selection pill tinted to the selected option's colour.
 */
public class UiSegmented extends AbstractWidget implements UiTooltipProvider {

    /**
     * The colour tints the selection pill, and the tooltip serves both as hover text and as the
     * narration of the selected option.
     */
    public record Option(@Nullable UiIcon icon, Component label, int color, Component tooltip) {
    }

    private final List<Option> options;
    private int selected;
    private final IntConsumer onSelect;
    private final UiAnim.Smooth slide;
    /**
     * Segment under the pointer as of the last render, or -1 when not hovered; only rendering
     * writes it.
     */
    private int hovered = -1;

    public UiSegmented(int x, int y, int w, int h, List<Option> options, int selected,
                       IntConsumer onSelect) {
        super(x, y, w, h, Component.m_237119_());
        this.options = options;
        this.selected = selected;
        this.onSelect = onSelect;
        // The slide starts at the selected segment, so the pill first appears in place instead of
        // easing in from the left.
        this.slide = new UiAnim.Smooth(Math.max(0, selected), 20f);
    }

    public void select(int index) {
        this.selected = index;
        // A negative index clears the selection but parks the slide at zero.
        this.slide.target(Math.max(0, index));
    }

    private int segmentAt(double mouseX) {
        // With a width of 90 and 3 options, segments are 30px wide, so a pointer 65px in maps to
        // segment 2; offsets outside the widget clamp to the first or last segment.
        int seg = (int) ((mouseX - m_252754_()) / (f_93618_ / (float) options.size()));
        return Math.max(0, Math.min(options.size() - 1, seg));
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int seg = segmentAt(mouseX);
        // Clicking the already selected segment fires no callback.
        if (seg != selected) {
            select(seg);
            onSelect.accept(seg);
        }
    }

    @Override
    public @Nullable List<Component> uiTooltip() {
        return hovered >= 0 ? List.of(options.get(hovered).tooltip()) : null;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int n = options.size();
        float segW = f_93618_ / (float) n;
        hovered = m_274382_() ? segmentAt(mouseX) : -1;

        // Recessed trough.
        UiDraw.roundRect(g, m_252754_(), m_252907_(), f_93618_, f_93619_, UiTheme.RADIUS, UiTheme.SURFACE_SUNKEN);

        // Sliding selection pill, tinted to the selected option's accent.
        if (selected >= 0) {
            // pos is fractional while the slide eases, so the pill glides between segments instead
            // of jumping.
            float pos = slide.get();
            int sx = m_252754_() + Math.round(pos * segW);
            int col = options.get(selected).color();
            UiDraw.roundRect(g, sx + 1, m_252907_() + 1, Math.round(segW) - 2, f_93619_ - 2, 0,
                    UiDraw.mix(UiTheme.SURFACE, col, 0.85f));
        }

        Font font = Minecraft.m_91087_().f_91062_;
        for (int i = 0; i < n; i++) {
            Option o = options.get(i);
            int sx = m_252754_() + Math.round(i * segW);
            // Edges are rounded from cumulative positions so segments tile without gaps: a width
            // of 100 over 3 options gives widths 33, 34 and 33.
            int sw = Math.round((i + 1) * segW) - Math.round(i * segW);
            boolean sel = i == selected;
            int fg = sel ? UiTheme.TEXT_ON_ACCENT : (i == hovered ? UiTheme.TEXT : UiTheme.TEXT_MUTED);
            if (i == hovered && !sel) {
                UiDraw.roundRect(g, sx + 1, m_252907_() + 1, sw - 2, f_93619_ - 2, 0, 0x1EFFFFFF);
            }
            boolean hasLabel = !o.label().getString().isEmpty();
            // When a label is present it is drawn and the icon is not.
            if (o.icon() != null && !hasLabel) {
                int size = f_93619_ >= 16 ? 16 : 8;
                UiDraw.icon(g, o.icon(), sx + (sw - size) / 2, m_252907_() + (f_93619_ - size) / 2, size, fg);
            } else {
                // Ellipsize a label that can't fit its segment.
                String s = UiDraw.ellipsize(font, o.label().getString(), sw - 4);
                g.m_280056_(font, s, sx + (sw - font.m_92895_(s)) / 2, m_252907_() + (f_93619_ - 8) / 2, fg, false);
            }
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        if (selected >= 0) {
            output.m_169146_(NarratedElementType.TITLE, options.get(selected).tooltip());
        }
    }
}
