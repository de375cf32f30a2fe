package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The clickable button primitive.
 *
 * <p>Styles: {@link Style#PRIMARY} (accent fill for the main action), {@link Style#SECONDARY}
 * (subtle lift — the default), {@link Style#GHOST} (borderless, for soft affordances), and
 * {@link Style#DANGER} (for destructive actions).
 *
 * <p>Buttons render an optional leading {@link UiIcon}; with no text they become icon-only.
 * Hover eases a {@link UiAnim.Smooth}; a focus ring appears when focused. A disabled button is
 * drawn dim.</p>
 */
public class UiButton extends AbstractButton implements UiTooltipProvider {

    /**
     * The switch in the render method treats any style not matched explicitly as SECONDARY.
     */
    public enum Style { PRIMARY, SECONDARY, GHOST, DANGER }

    private final Style style;
    private final @Nullable UiIcon icon;
    private final Runnable action;
    /** Optional hover explanation, surfaced through {@link UiTooltipProvider}. */
    private @Nullable List<Component> tooltip;

    private final UiAnim.Smooth hover = new UiAnim.Smooth(0f, 18f);
    private boolean selected;

    public UiButton(int x, int y, int w, int h, Component label, @Nullable UiIcon icon, Style style, Runnable action) {
        super(x, y, w, h, label);
        this.style = style;
        this.icon = icon;
        this.action = action;
    }

    /** Convenience: a square icon-only button with tooltip. */
    public static UiButton icon(int x, int y, int size, UiIcon icon, Component tooltip, Style style, Runnable action) {
        UiButton b = new UiButton(x, y, size, size, Component.m_237119_(), icon, style, action);
        b.tooltip(tooltip);
        return b;
    }

    public UiButton tooltip(Component... lines) {
        // Replaces any previous lines. List.of rejects null elements and returns an unmodifiable
        // list.
        this.tooltip = List.of(lines);
        return this;
    }

    /** Marks this button as the currently-active segment (for tab-like toggles). */
    public UiButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public UiButton enabled(boolean enabled) {
        // Inactive buttons never take the hover target and are drawn at 45% alpha.
        this.f_93623_ = enabled;
        return this;
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    public @Nullable List<Component> uiTooltip() {
        return tooltip;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Hover eases toward 1 when the button is hovered or focused, but only while it is active.
        // A disabled button eases back to 0.
        hover.target(f_93623_ && (m_274382_() || m_93696_()) ? 1f : 0f);
        float h = hover.get();
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), ht = m_93694_();

        // Resolve per-style palette.
        int fill, text, border;
        switch (style) {
            case PRIMARY -> {
                // At rest the fill sits 55% of the way toward ACCENT, and it reaches full ACCENT
                // at h = 1.
                fill = UiDraw.mix(UiTheme.ACCENT_DEEP, UiTheme.ACCENT, 0.55f + 0.45f * h);
                text = UiTheme.TEXT_ON_ACCENT;
                border = UiDraw.lighten(fill, 0.25f);
            }
            case DANGER -> {
                fill = UiDraw.mix(0xFF4A1A2E, UiTheme.DANGER, h);
                text = UiDraw.mix(0xFFFFB4B9, 0xFFFFFFFF, h);
                border = UiDraw.mix(0xFF6A2238, UiDraw.lighten(UiTheme.DANGER, 0.2f), h);
            }
            case GHOST -> {
                fill = UiDraw.alpha(0x30FFFFFF, h);
                text = UiDraw.mix(UiTheme.TEXT_DIM, UiTheme.TEXT, h);
                // Ghost has no border; only a faint fill on hover.
                border = 0x00000000;
            }
            default -> {
                fill = UiDraw.mix(UiTheme.SURFACE, UiTheme.SURFACE_HOVER, h);
                text = UiTheme.TEXT;
                border = UiDraw.mix(UiTheme.BORDER, UiDraw.lighten(UiTheme.BORDER, 0.25f), h);
            }
        }
        // Selection overrides the style palette. It runs before the disabled step so that a
        // selected button can still be dimmed.
        if (selected) {
            fill = UiDraw.mix(fill, UiTheme.ACCENT_DEEP, 0.55f);
            border = UiTheme.ACCENT;
            text = UiTheme.TEXT;
        }
        // This runs last so the dimming applies to every style and to the selected state.
        if (!f_93623_) {
            fill = UiDraw.alpha(fill, 0.45f);
            border = UiDraw.alpha(border, 0.45f);
            text = UiDraw.alpha(text, 0.45f);
        }

        // Focus ring — soft outer glow.
        if (m_93696_() && style != Style.GHOST) {
            // Drawn before the body, which then covers the inside and leaves only a 1px glow
            // outside the bounds.
            UiDraw.roundRect(g, x - 1, y - 1, w + 2, ht + 2, 2, UiDraw.alpha(UiTheme.ACCENT_GLOW, 1f));
        }

        // Only GHOST sets border 0. It draws just the fill, and skips the draw when the fill's
        // alpha byte is zero.
        if (border != 0) {
            UiDraw.panel(g, x, y, w, ht, 1, fill, border);
        } else if ((fill >>> 24) != 0) {
            UiDraw.roundRect(g, x, y, w, ht, 1, fill);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        Component label = m_6035_();
        // An empty label string switches to the icon-only layout below.
        boolean hasLabel = !label.getString().isEmpty();
        // 16px icons on buttons at least 16px tall, 8px otherwise.
        int iconSize = ht >= 16 ? 16 : 8;
        if (icon != null && !hasLabel) {
            // Icon-only: centred.
            UiDraw.icon(g, icon, x + (w - iconSize) / 2, y + (ht - iconSize) / 2, iconSize, text);
        } else {
            int labelW = font.m_92852_(label);
            int iconW = icon != null ? iconSize + 3 : 0;
            // Never overflow a narrow button: ellipsize the label to the width left beside the icon.
            int maxLabel = w - 8 - iconW;
            String shown = UiDraw.ellipsize(font, label.getString(), maxLabel);
            // The smaller of the full and shown widths is used, so centring matches what is
            // actually drawn.
            int contentW = iconW + Math.min(labelW, font.m_92895_(shown));
            int cx = x + (w - contentW) / 2;
            if (icon != null) {
                UiDraw.icon(g, icon, cx, y + (ht - iconSize) / 2, iconSize, text);
            }
            int ty = y + (ht - 8) / 2;
            // An untruncated label is drawn as the Component itself. A truncated label is a plain
            // String, so its formatting is dropped.
            if (shown.equals(label.getString())) {
                g.m_280614_(font, label, cx + iconW, ty, text, false);
            } else {
                g.m_280056_(font, shown, cx + iconW, ty, text, false);
            }
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }
}
