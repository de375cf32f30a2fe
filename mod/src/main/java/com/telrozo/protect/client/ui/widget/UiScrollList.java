package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A virtualized, scrollable list.
 *
 * <p>Only the rows intersecting the viewport are rendered. Scrolling is eased toward a target,
 * with top/bottom fade masks and a draggable scrollbar. Rows are rendered by a
 * {@link RowRenderer} the owning screen supplies, so this widget stays generic.</p>
 *
 * <p>It owns row layout and hit-testing; the renderer is pure paint. Row height is fixed.</p>
 */
public class UiScrollList<T> extends AbstractWidget {

    /** Paints one row. {@code hovered} lets the row react to direct hover. */
    @FunctionalInterface
    public interface RowRenderer<T> {
        void render(GuiGraphics g, T item, int index, int x, int y, int w, int h, boolean hovered, int mouseX, int mouseY);
    }

    /** Receives a click on a row; return {@code true} to play the click sound. */
    @FunctionalInterface
    public interface RowClick<T> {
        boolean click(T item, int index, double mouseX, double mouseY, int button);
    }

    /**
     * When the bar is shown, rows lose BAR + 3 px of width.
     */
    private static final int BAR = 4;

    private final List<T> items = new ArrayList<>();
    private final int rowHeight;
    private final int gap;
    private RowRenderer<T> renderer;
    private RowClick<T> onClick;

    private final UiAnim.Smooth scroll = new UiAnim.Smooth(0f, 18f);
    private boolean draggingBar;
    private double dragOffset;
    /** Fade-mask colour — should match the panel's fill so the edge melts. */
    private int fadeColor = UiTheme.PANEL;
    /** When the current fill began, for the reveal stagger. */
    private long revealStart = 0L;
    /** Line shown when the list is empty; empty = blank. */
    private Component emptyText = Component.m_237119_();

    public UiScrollList(int x, int y, int w, int h, int rowHeight, int gap, RowRenderer<T> renderer, RowClick<T> onClick) {
        super(x, y, w, h, Component.m_237119_());
        this.rowHeight = rowHeight;
        this.gap = gap;
        this.renderer = renderer;
        this.onClick = onClick;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.m_252865_(x);
        this.m_253211_(y);
        this.m_93674_(w);
        this.f_93619_ = h;
        // A viewport size change changes maxScroll, so the target is re-clamped.
        clampScroll();
    }

    public void setItems(List<T> next) {
        // The reveal replays only on an empty-to-non-empty fill. Replacing the rows of a non-empty
        // list does not replay it.
        boolean first = items.isEmpty() && !next.isEmpty();
        items.clear();
        items.addAll(next);
        clampScroll();
        if (first) revealStart = Util.m_137550_();
    }

    public void setRenderer(RowRenderer<T> renderer, RowClick<T> onClick) {
        this.renderer = renderer;
        this.onClick = onClick;
    }

    /** Sets the fill colour the top/bottom fade masks use, so they blend into the panel. */
    public void setFadeColor(int color) {
        this.fadeColor = color;
    }

    /** Sets the line shown when the list is empty. */
    public void setEmptyText(Component text) {
        this.emptyText = text;
    }

    public List<T> items() {
        // This is the backing list. Changes made through it bypass clampScroll.
        return items;
    }

    public void scrollToTop() {
        scroll.snap(0);
    }

    /** Scrolls just enough to bring the row at {@code index} into view. */
    public void ensureVisible(int index) {
        // Example: rowHeight 20 with gap 4 puts index 5 at top = 120.
        int top = index * (rowHeight + gap);
        float s = scroll.target();
        if (top < s) {
            scroll.target(top);
        } else if (top + rowHeight > s + f_93619_) {
            scroll.target(top + rowHeight - f_93619_);
        }
        clampScroll();
    }

    private int contentHeight() {
        // There is no trailing gap: 3 rows of 20 with gap 4 give 3 × 24 − 4 = 68.
        return items.isEmpty() ? 0 : items.size() * (rowHeight + gap) - gap;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - f_93619_);
    }

    private boolean hasBar() {
        // The bar is shown only when the content is taller than the viewport. This also decides
        // rowWidth.
        return contentHeight() > f_93619_;
    }

    private int rowWidth() {
        return f_93618_ - (hasBar() ? BAR + 3 : 0);
    }

    private void clampScroll() {
        float t = Math.max(0, Math.min(maxScroll(), scroll.target()));
        scroll.target(t);
        if (scroll.get() > maxScroll()) {
            scroll.snap(t); // content shrank; snap back rather than ease under the ceiling
        }
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        float s = scroll.get();
        int x = m_252754_(), y = m_252907_();

        if (items.isEmpty()) {
            if (!emptyText.getString().isEmpty()) {
                Font font = Minecraft.m_91087_().f_91062_;
                for (FormattedCharSequence line : font.m_92923_(emptyText, f_93618_ - 20)) {
                    // Each wrapped line starts at the vertical middle and stacks downward, so
                    // several lines are not centred as a block.
                    g.m_280649_(font, line, x + (f_93618_ - font.m_92724_(line)) / 2, y + f_93619_ / 2 - 4,
                            UiTheme.TEXT_MUTED, false);
                    y += 10;
                }
            }
            return;
        }

        // Row painting is clipped to the viewport until the matching call after the loop.
        g.m_280588_(x, y, x + f_93618_, y + f_93619_);

        int stride = rowHeight + gap;
        int first = Math.max(0, (int) (s / stride));
        // Visible range example: s = 50, stride 24, height 100 gives rows 2 through 6.
        int last = Math.min(items.size() - 1, (int) ((s + f_93619_) / stride));
        // Row hover needs the pointer over the rows themselves, not over the scrollbar strip.
        boolean inside = m_5953_(mouseX, mouseY) && mouseX < x + rowWidth();

        // Reveal stagger: rows slide in top-down shortly after a fill, measured from when it began.
        float reveal = UiAnim.progress(revealStart, 260);
        for (int i = first; i <= last; i++) {
            int ry = y + i * stride - Math.round(s);
            // Each row finishes in a third of the 260 reveal window, and each row starts 0.18
            // later than the one above. The delay counts from the first visible row, not from
            // index 0.
            float rowT = UiAnim.easeOutCubic(UiAnim.clamp01(reveal * 3f - (i - first) * 0.18f));
            int offset = Math.round((1f - rowT) * 10f);
            boolean hovered = inside && mouseY >= ry && mouseY < ry + rowHeight;
            renderer.render(g, items.get(i), i, x + offset, ry, rowWidth(), rowHeight, hovered, mouseX, mouseY);
        }
        g.m_280618_();

        // top/bottom fade masks so cropped rows melt instead of clipping hard
        if (s > 0.5f) {
            // A mask appears only on an edge that has hidden content beyond it. Each mask fades
            // from fadeColor to the same RGB at zero alpha.
            g.m_280024_(x, y, x + rowWidth(), y + 8, fadeColor, fadeColor & 0x00FFFFFF);
        }
        if (s < maxScroll() - 0.5f) {
            g.m_280024_(x, y + f_93619_ - 8, x + rowWidth(), y + f_93619_, fadeColor & 0x00FFFFFF, fadeColor);
        }

        if (hasBar()) {
            int bx = x + f_93618_ - BAR;
            UiDraw.roundRect(g, bx, y, BAR, f_93619_, 2, 0x22FFFFFF);
            // The thumb is proportional to the viewport with a 16px floor. Example: height 100
            // over content 400 gives 25.
            int thumbH = Math.max(16, Math.round(f_93619_ * ((float) f_93619_ / contentHeight())));
            // max(1, …) keeps the divisor non-zero when maxScroll is 0.
            int thumbY = y + Math.round((f_93619_ - thumbH) * (s / Math.max(1f, maxScroll())));
            boolean over = draggingBar || mouseX >= bx - 2 && mouseX < x + f_93618_ && mouseY >= thumbY && mouseY < thumbY + thumbH;
            UiDraw.roundRect(g, bx, thumbY, BAR, thumbH, 2, over ? UiTheme.ACCENT : 0x88E0C8F0);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || !m_5953_(mouseX, mouseY)) return false;
        // scrollbar drag
        if (hasBar() && mouseX >= m_252754_() + f_93618_ - BAR - 2) {
            int thumbH = Math.max(16, Math.round(f_93619_ * ((float) f_93619_ / contentHeight())));
            int thumbY = m_252907_() + Math.round((f_93619_ - thumbH) * (scroll.get() / Math.max(1f, maxScroll())));
            draggingBar = true;
            // Grabbing the thumb keeps the pointer's offset within it. Clicking the track centres
            // the thumb on the pointer.
            dragOffset = (mouseY >= thumbY && mouseY < thumbY + thumbH) ? mouseY - thumbY : thumbH / 2.0;
            dragTo(mouseY);
            return true;
        }
        int stride = rowHeight + gap;
        double local = mouseY - m_252907_() + scroll.get();
        int index = (int) (local / stride);
        // Clicks inside the widget are always consumed, including below the last row and in gaps.
        if (index < 0 || index >= items.size()) return true;
        if (local - index * stride >= rowHeight) return true; // in the gap
        if (onClick.click(items.get(index), index, mouseX - m_252754_(), local - index * stride, button)) {
            // Play the click sound when the row handler accepts the click.
            this.m_7435_(Minecraft.m_91087_().m_91106_());
        }
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (draggingBar) {
            dragTo(mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean was = draggingBar;
        draggingBar = false;
        // Returns true only when this release ended a scrollbar drag.
        return was;
    }

    private void dragTo(double mouseY) {
        int thumbH = Math.max(16, Math.round(f_93619_ * ((float) f_93619_ / contentHeight())));
        // Maps the thumb's top edge across the free track (height − thumbH) to a 0..1 fraction of
        // maxScroll. The result is clamped in the next line.
        double t = (mouseY - dragOffset - m_252907_()) / Math.max(1.0, f_93619_ - thumbH);
        scroll.snap((float) Math.max(0, Math.min(maxScroll(), t * maxScroll())));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel is ignored unless the content overflows. Each notch moves 1.5 strides, and a
        // positive delta scrolls up.
        if (m_5953_(mouseX, mouseY) && hasBar()) {
            scroll.target((float) (scroll.target() - delta * (rowHeight + gap) * 1.5));
            clampScroll();
            return true;
        }
        return false;
    }

    @Override
    public void m_7435_(SoundManager sounds) {
        super.m_7435_(sounds); // the vanilla click sound, invoked directly for row clicks
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE,
                Component.m_237113_(items.size() + " items"));
    }
}
