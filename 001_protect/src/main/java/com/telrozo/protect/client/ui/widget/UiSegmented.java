/*
 * Horizontal row of equal-width segments, one per Option, with a coloured pill marking the
 * selected one. A click maps mouse x to a segment index and, if it differs from the selection,
 * moves the pill and reports the index to onSelect; select() does the same without the callback.
 * The pill eases toward the selected index, while hover is recomputed each frame and feeds both
 * the highlight and the tooltip. A negative selection means no pill is drawn and the slide rests
 * at 0.
 */
package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.jetbrains.annotations.Nullable;

/**
 * Segmented control. The selection slides between segments; clicking emits
 * the index.
 */
public class UiSegmented extends class_339 implements UiTooltipProvider
{
    /**
     * An icon with an empty label gives an icon-only segment; color tints the pill while selected;
     * tooltip serves hover and narration.
     */
    public record Option(@Nullable UiIcon icon, class_2561 label, int color, class_2561 tooltip) { }

    private final List<Option> options;
    private int selected;
    private final IntConsumer onSelect;
    /**
     * Eased pill position in segment units, so 1.5 lies halfway between the second and third
     * segment.
     */
    private final UiAnim.Smooth slide;
    /**
     * Segment under the mouse as of the last render, or -1; uiTooltip reads it.
     */
    private int hovered = -1;

    public UiSegmented(int x, int y, int w, int h, List<Option> options, int selected,
                       IntConsumer onSelect)
    {
        super(x, y, w, h, class_2561.method_43473());
        this.options = options;
        this.selected = selected;
        this.onSelect = onSelect;
        // A negative selection starts the slide at 0, so the pill later eases in from the first
        // segment.
        this.slide = new UiAnim.Smooth(Math.max(0, selected), 20f);
    }

    /** Programmatic selection (no callback). */
    public void select(int index)
    {
        selected = index;
        // A negative index hides the pill but parks the slide at 0.
        slide.target(Math.max(0, index));
    }

    private int segmentAt(double mouseX)
    {
        // Offset divided by segment width: 120 px over 3 options puts offset 85 in segment 2;
        // offsets outside are clamped to the first or last segment.
        int seg = (int) ((mouseX - method_46426()) / ((float) field_22758 / options.size()));
        return Math.max(0, Math.min(options.size() - 1, seg));
    }

    @Override
    public void method_25348(double mouseX, double mouseY)
    {
        int seg = segmentAt(mouseX);
        // Clicking the current segment changes nothing and fires no callback.
        if (seg != selected)
        {
            select(seg);
            onSelect.accept(seg);
        }
    }

    @Override
    @Nullable
    public List<class_2561> uiTooltip() { return hovered >= 0 ? List.of(options.get(hovered).tooltip()) : null; }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick)
    {
        int n = options.size();
        float segW = field_22758 / (float) n;
        hovered = method_49606() ? segmentAt(mouseX) : -1;

        UiDraw.roundRect(g, method_46426(), method_46427(), field_22758, field_22759, UiTheme.RADIUS, UiTheme.SURFACE_SUNKEN);

        // sliding selection pill in the selected option's colour
        if (selected >= 0)
        {
            float pos = slide.get();
            // Pill x is the eased position times segment width, so it glides across segments
            // between frames.
            int sx = method_46426() + Math.round(pos * segW);
            int col = options.get(selected).color();
            UiDraw.roundRect(g, sx + 1, method_46427() + 1, Math.round(segW) - 2, field_22759 - 2, 0,
                    UiDraw.mix(UiTheme.SURFACE, col, 0.85f));
        }

        class_327 font = class_310.method_1551().field_1772;
        for (int i = 0; i < n; i++)
        {
            Option o = options.get(i);
            int sx = method_46426() + Math.round(i * segW);
            // Widths come from rounded boundaries so segments tile without gaps: 100 px over 3
            // gives 33, 34 and 33.
            int sw = Math.round((i + 1) * segW) - Math.round(i * segW);
            boolean sel = i == selected;
            int fg = sel ? UiTheme.TEXT_ON_ACCENT : (i == hovered ? UiTheme.TEXT : UiTheme.TEXT_MUTED);
            // The hover tint is only drawn on unselected segments.
            if (i == hovered && !sel)
                UiDraw.roundRect(g, sx + 1, method_46427() + 1, sw - 2, field_22759 - 2, 0, 0x1EFFFFFF);

            boolean hasLabel = !o.label().getString().isEmpty();
            if (o.icon() != null && !hasLabel)
            {
                int size = field_22759 >= 16 ? 16 : 8;
                UiDraw.icon(g, o.icon(), sx + (sw - size) / 2, method_46427() + (field_22759 - size) / 2, size, fg);
            }
            else
            {
                // Labels are shortened to the segment width minus 4, then centred.
                String s = UiDraw.ellipsize(font, o.label().getString(), sw - 4);
                g.method_51433(font, s, sx + (sw - font.method_1727(s)) / 2, method_46427() + (field_22759 - 8) / 2, fg, false);
            }
        }
    }

    @Override
    protected void method_47399(class_6382 output)
    {
        // Narrates the selected option's tooltip rather than its label.
        if (selected >= 0) output.method_37034(class_6381.field_33788, options.get(selected).tooltip());
    }
}
