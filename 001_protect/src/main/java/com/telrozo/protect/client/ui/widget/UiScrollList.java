/*
 * Scrollable list widget that draws only the rows overlapping its viewport, each through a
 * caller-supplied RowRenderer, and sends clicks to a RowClick. Scroll position lives in an eased
 * UiAnim.Smooth: the wheel and ensureVisible move its target, scrollbar dragging snaps it, and
 * clampScroll holds it within 0..maxScroll after changes to items, bounds or target. Rows sit on a
 * fixed stride of rowHeight + gap, which drives the visible range, click hit-testing and content
 * height alike. When setItems goes from empty to non-empty, a new timestamp restarts a staggered
 * slide-in of the visible rows.
 */
package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1144;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Virtualised vertical list with smooth wheel scrolling, a draggable scrollbar,
 * top/bottom fade masks and an entry-stagger reveal. Rows are supplied by a
 * {@link RowRenderer} + {@link RowClick} pair.
 */
public class UiScrollList<T> extends class_339
{
    /**
     * Scrollbar width in pixels; rows lose BAR + 3 of width while the bar is shown.
     */
    private static final int BAR = 4;

    /** Renders one row at the given screen position. */
    @FunctionalInterface
    public interface RowRenderer<T>
    {
        void render(class_332 g, T item, int index, int x, int y, int w, int h,
                   boolean hovered, int mouseX, int mouseY);
    }

    /** Row interaction; returns whether it consumed the click (drives UI sound). */
    @FunctionalInterface
    public interface RowClick<T>
    {
        boolean click(T item, int index, double mouseX, double mouseY, int button);
    }

    /**
     * Backing list refilled in place by setItems; items() returns this same list.
     */
    private final List<T> items = new ArrayList<>();
    private final int rowHeight;
    private final int gap;
    private RowRenderer<T> renderer;
    private RowClick<T> onClick;
    /**
     * Scroll offset in content pixels: the target is where easing heads, and get is the value
     * drawn this frame.
     */
    private final UiAnim.Smooth scroll = new UiAnim.Smooth(0, 18f);
    private boolean draggingBar;
    /**
     * Distance from the thumb's top to the grab point, kept during a drag so the thumb does not
     * jump under the cursor.
     */
    private double dragOffset;
    /** Panel surface colour the top/bottom fade masks blend to (theme backing). */
    private int fadeColor = UiTheme.PANEL;
    /**
     * Start stamp of the reveal animation, set only on an empty-to-filled setItems.
     */
    private long revealStart = 0;
    private class_2561 emptyText = class_2561.method_43473();

    public UiScrollList(int x, int y, int w, int h, int rowHeight, int gap,
                        RowRenderer<T> renderer, RowClick<T> onClick)
    {
        super(x, y, w, h, class_2561.method_43473());
        this.rowHeight = rowHeight;
        this.gap = gap;
        this.renderer = renderer;
        this.onClick = onClick;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        this.method_46421(x);
        this.method_46419(y);
        this.method_25358(w);
        // clampScroll follows because a change in height changes maxScroll.
        this.field_22759 = h;
        clampScroll();
    }

    /** Replaces the data; plays the stagger reveal when going 0 -> n rows. */
    public void setItems(List<T> next)
    {
        // Must be evaluated before the clear, since afterwards items is always empty.
        boolean first = items.isEmpty() && !next.isEmpty();
        items.clear();
        items.addAll(next);
        clampScroll();
        if (first) revealStart = class_156.method_658();
    }

    public void setRenderer(RowRenderer<T> renderer, RowClick<T> onClick)
    {
        this.renderer = renderer;
        this.onClick = onClick;
    }

    /** Colour the scroll fade masks blend to; match the backing under the list. */
    public void setFadeColor(int color)
    {
        this.fadeColor = color;
    }

    public void setEmptyText(class_2561 text)
    {
        this.emptyText = text;
    }

    public List<T> items() { return items; }

    public void scrollToTop() { scroll.snap(0); }

    /** Keeps {@code index} inside the viewport (eased). */
    public void ensureVisible(int index)
    {
        // Row top in content pixels: index 5 with rowHeight 20 and gap 2 sits at 110.
        int top = index * (rowHeight + gap);
        float s = scroll.target();
        // Scrolls up if the row starts above the view, or down just enough to show its bottom
        // edge; a row already inside leaves the target alone.
        if (top < s) scroll.target(top);
        else if (top + rowHeight > s + field_22759) scroll.target(top + rowHeight - field_22759);
        clampScroll();
    }

    private int contentHeight()
    {
        // Gaps come only between rows, hence the trailing gap is subtracted: 3 rows of 20 with gap
        // 2 give 64.
        return items.isEmpty() ? 0 : items.size() * (rowHeight + gap) - gap;
    }

    private int maxScroll() { return Math.max(0, contentHeight() - field_22759); }
    private boolean hasBar() { return contentHeight() > field_22759; }
    /**
     * The bar appears exactly when content is taller than the viewport, the same case in which
     * maxScroll is above 0.
     */
    private int rowWidth() { return field_22758 - (hasBar() ? BAR + 3 : 0); }

    private void clampScroll()
    {
        // The target is clamped to 0..maxScroll, and the drawn value is snapped only when it sits
        // past the new maximum, so shrinking content never leaves the view over empty space.
        float t = Math.max(0, Math.min(maxScroll(), scroll.target()));
        scroll.target(t);
        if (scroll.get() > maxScroll()) scroll.snap(t);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick)
    {
        float s = scroll.get();
        int x = method_46426();
        int y = method_46427();

        // An empty list draws its emptyText wrapped to width - 20 and centred, and skips clipping,
        // fades and the scrollbar.
        if (items.isEmpty())
        {
            if (!emptyText.getString().isEmpty())
            {
                class_327 font = class_310.method_1551().field_1772;
                for (class_5481 line : font.method_1728(emptyText, field_22758 - 20))
                {
                    g.method_51430(font, line, x + (field_22758 - font.method_30880(line)) / 2,
                            y + field_22759 / 2 - 4, UiTheme.TEXT_MUTED, false);
                    y += 10;
                }
            }
            return;
        }

        g.method_44379(x, y, x + field_22758, y + field_22759);
        int stride = rowHeight + gap;
        // Visible range from the offset: with stride 22, s = 50 and height 100, first = 2 and last
        // = 6, clamped to the last item.
        int first = Math.max(0, (int) (s / stride));
        int last = Math.min(items.size() - 1, (int) ((s + field_22759) / stride));
        // Hover is only counted left of the scrollbar column.
        boolean inside = method_25405(mouseX, mouseY) && mouseX < x + rowWidth();

        float reveal = UiAnim.progress(revealStart, 260);
        for (int i = first; i <= last; i++)
        {
            int ry = y + i * stride - Math.round(s);
            // stagger: row i enters slightly after row i-1
            float rowT = UiAnim.easeOutCubic(UiAnim.clamp01(reveal * 3f - (i - first) * 0.18f));
            // Rows not fully revealed are shifted up to 10 px right, easing back to 0.
            int offset = Math.round((1 - rowT) * 10);
            boolean hovered = inside && mouseY >= ry && mouseY < ry + rowHeight;
            renderer.render(g, items.get(i), i, x + offset, ry, rowWidth(), rowHeight, hovered, mouseX, mouseY);
        }
        g.method_44380();

        // fade masks, so clipped rows softly dissolve instead of cutting off
        if (s > 0.5f)
            g.method_25296(x, y, x + rowWidth(), y + 8, fadeColor, fadeColor & 0x00FFFFFF);
        // The bottom fade shows while more content remains below and the top one only after
        // scrolling past half a pixel; both run between fadeColor and the same colour with its
        // alpha cleared.
        if (s < maxScroll() - 0.5f)
            g.method_25296(x, y + field_22759 - 8, x + rowWidth(), y + field_22759, fadeColor & 0x00FFFFFF, fadeColor);

        // scrollbar
        if (hasBar())
        {
            int bx = x + field_22758 - BAR;
            UiDraw.roundRect(g, bx, y, BAR, field_22759, 2, 0x22FFFFFF);
            // Thumb height is the track scaled by viewport over content, at least 16 px: height
            // 100 over content 400 gives 25.
            int thumbH = Math.max(16, Math.round(field_22759 * (field_22759 / (float) contentHeight())));
            // Thumb position follows s / maxScroll across the free track; Math.max(1, ...) keeps
            // the divisor non-zero.
            int thumbY = y + Math.round((field_22759 - thumbH) * (s / Math.max(1, maxScroll())));
            boolean over = draggingBar || (mouseX >= bx - 2 && mouseX < x + field_22758 && mouseY >= thumbY && mouseY < thumbY + thumbH);
            UiDraw.roundRect(g, bx, thumbY, BAR, thumbH, 2, over ? UiTheme.ACCENT : 0x88E0C8F0);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button)
    {
        // Clicks are ignored when inactive, hidden or outside; any click inside returns true, even
        // on a gap or below the last row.
        if (!field_22763 || !field_22764 || !method_25405(mouseX, mouseY)) return false;

        // scrollbar grab / track jump
        if (hasBar() && mouseX >= method_46426() + field_22758 - BAR - 2)
        {
            // A press within BAR + 2 px of the right edge starts a drag: on the thumb it keeps the
            // grab offset, on the track it centres the thumb under the cursor and jumps there.
            int thumbH = Math.max(16, Math.round(field_22759 * (field_22759 / (float) contentHeight())));
            int thumbY = method_46427() + Math.round((field_22759 - thumbH) * (scroll.get() / Math.max(1, maxScroll())));
            draggingBar = true;
            dragOffset = mouseY >= thumbY && mouseY < thumbY + thumbH ? mouseY - thumbY : thumbH / 2.0;
            dragTo(mouseY);
            return true;
        }

        int stride = rowHeight + gap;
        // Content-space y of the click: 30 px down with scroll 50 gives 80, which with stride 22
        // is row 3, 14 px in.
        double local = mouseY - method_46427() + scroll.get();
        int index = (int) (local / stride);
        if (index < 0 || index >= items.size()) return true;
        double ly = local - index * stride;
        // Clicks in the gap below a row hit no row.
        if (ly >= rowHeight) return true;
        // RowClick gets x relative to the widget and y relative to the row top; the click sound
        // plays only when it returns true.
        if (onClick.click(items.get(index), index, mouseX - method_46426(), ly, button))
            method_25354(class_310.method_1551().method_1483());
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy)
    {
        // Drag events are consumed only during a scrollbar drag; row presses never start one.
        if (draggingBar) { dragTo(mouseY); return true; }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button)
    {
        // A release reports handled only when it ends a scrollbar drag.
        boolean was = draggingBar;
        draggingBar = false;
        return was;
    }

    private void dragTo(double mouseY)
    {
        int thumbH = Math.max(16, Math.round(field_22759 * (field_22759 / (float) contentHeight())));
        // Maps the thumb top to a fraction of the free track and snaps rather than eases, so
        // content follows the cursor directly.
        double t = (mouseY - dragOffset - method_46427()) / Math.max(1.0, field_22759 - thumbH);
        scroll.snap((float) Math.max(0, Math.min(maxScroll(), t * maxScroll())));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta)
    {
        if (method_25405(mouseX, mouseY) && hasBar())
        {
            // Each wheel step moves the target by 1.5 strides; a positive delta scrolls toward the
            // top.
            scroll.target((float) (scroll.target() - delta * (rowHeight + gap) * 1.5));
            clampScroll();
            return true;
        }
        return false;
    }
    @Override
    public void method_25354(class_1144 soundManager) { super.method_25354(soundManager); }

    @Override
    protected void method_47399(class_6382 output)
    {
        // Narration reports the current row count.
        output.method_37034(class_6381.field_33788, class_2561.method_43470(items.size() + " items"));
    }
}
