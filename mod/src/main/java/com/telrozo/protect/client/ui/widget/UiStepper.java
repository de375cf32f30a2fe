/*
 * Implements a clickable integer stepper. The left and right squares, each as wide as the widget
 * is tall, lower or raise the value, and the middle shows it in the accent colour. A click
 * computes the new value, clamps it into [min, max] and calls onChange only when it differs.
 * Rendering reads the same value to dim the icon at either bound and to centre the digits.
 */
package com.telrozo.protect.client.ui.widget;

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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A compact numeric stepper: a box showing a number flanked by −/+ hit zones. Clicking the minus or plus
 * side adjusts the value (shift for ×10), clamped to the given range.
 */
public class UiStepper extends AbstractWidget implements UiTooltipProvider {

    private int value;
    private final int min;
    private final int max;
    /**
     * Receives the new value after each click that changes it; a click that clamps back to the
     * current value does not call it.
     */
    private final IntConsumer onChange;
    private final int accent;
    private @Nullable List<Component> tooltip;

    public UiStepper(int x, int y, int w, int h, int value, int min, int max, int accent, IntConsumer onChange) {
        super(x, y, w, h, Component.m_237119_());
        this.value = value;
        this.min = min;
        this.max = max;
        this.accent = accent;
        this.onChange = onChange;
    }

    /**
     * Stores the lines that uiTooltip returns, and returns this so it can be chained after the
     * constructor.
     */
    public UiStepper tooltip(Component... lines) {
        this.tooltip = List.of(lines);
        return this;
    }

    @Override
    public void m_5716_(double mx, double my) {
        // The step is 10 when Screen.m_96638_() returns true, otherwise 1.
        int step = Screen.m_96638_() ? 10 : 1;
        int next = value;
        // Each zone is a square whose side is f_93619_, the height. With x=100, width 60 and
        // height 14, mx < 114 decrements, mx >= 146 increments, and a click between leaves next
        // equal to value.
        if (mx < m_252754_() + f_93619_) {
            next = value - step;
        } else if (mx >= m_252754_() + f_93618_ - f_93619_) {
            next = value + step;
        }
        // With value 5, min 0 and step 10 on the minus side, next is -5 and is clamped to 0; at
        // value 0 the same click clamps back to 0 and nothing fires.
        next = Math.max(min, Math.min(max, next));
        if (next != value) {
            this.value = next;
            onChange.accept(value);
        }
    }

    @Override
    public @Nullable List<Component> uiTooltip() {
        return tooltip;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = f_93618_;
        int h = f_93619_;
        UiDraw.panel(g, x, y, w, h, 1, UiTheme.SURFACE_SUNKEN, UiTheme.BORDER_SOFT);

        // Hovering the minus or plus zone tints that side of the control.
        boolean overMinus = m_274382_() && mouseX < x + h;
        boolean overPlus = m_274382_() && mouseX >= x + w - h;
        if (overMinus) {
            UiDraw.roundRect(g, x + 1, y + 1, h - 1, h - 2, 0, 620756991);
        }
        if (overPlus) {
            UiDraw.roundRect(g, x + w - h, y + 1, h - 1, h - 2, 0, 620756991);
        }

        // Icons are 16 px when the widget is at least 16 tall, otherwise 8, centred in the square
        // zone: height 14 gives an 8 px icon at offset 3.
        int iconSize = h >= 16 ? 16 : 8;
        // An icon turns TEXT_MUTED once the value sits at that side's bound.
        UiDraw.icon(g, UiIcon.MINUS, x + (h - iconSize) / 2, y + (h - iconSize) / 2, iconSize,
                value > min ? UiTheme.TEXT_DIM : UiTheme.TEXT_MUTED);
        UiDraw.icon(g, UiIcon.PLUS, x + w - h + (h - iconSize) / 2, y + (h - iconSize) / 2, iconSize,
                value < max ? UiTheme.TEXT_DIM : UiTheme.TEXT_MUTED);

        Font font = Minecraft.m_91087_().f_91062_;
        String s = Integer.toString(value);
        // Centred by the measured string width, and vertically for an 8-pixel text height.
        g.m_280056_(font, s, x + (w - font.m_92895_(s)) / 2, y + (h - 8) / 2, accent, false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(Integer.toString(value)));
    }
}
