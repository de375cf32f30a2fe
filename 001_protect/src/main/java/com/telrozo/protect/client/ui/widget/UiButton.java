/*
 * Button widget that draws its own fill, border, focus glow, icon and shortened label, and hands
 * presses to a caller-supplied Runnable. Rendering picks colours per Style from a hover amount
 * that eases toward 1 while the button is enabled and hovered or focused, then applies the
 * selected and then the disabled adjustments on top. The tooltip, selected and enabled setters
 * return the button so they chain after construction; the icon factory builds a square, label-free
 * button with a tooltip.
 */
package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

import org.jetbrains.annotations.Nullable;

/**
 * Text (optionally with icon) / icon-only button. The four {@link Style}s are
 * the whole vocabulary:
 * <ul>
 *   <li>{@link Style#PRIMARY} - amber fill, dark ink: the main action.</li>
 *   <li>{@link Style#SECONDARY} - surface fill: most buttons.</li>
 *   <li>{@link Style#GHOST} - bare label that brightens on hover: toolbars, links.</li>
 *   <li>{@link Style#DANGER} - red fill: destructive actions.</li>
 * </ul>
 */
public class UiButton extends class_4264 implements UiTooltipProvider
{
    /**
     * Chooses the colour recipe in method_48579; any value other than PRIMARY, SECONDARY or DANGER
     * falls to the GHOST branch.
     */
    public enum Style { PRIMARY, SECONDARY, GHOST, DANGER }

    private final Style style;
    @Nullable
    private final UiIcon icon;
    private final Runnable action;
    @Nullable
    private List<class_2561> tooltip;
    /**
     * Eased hover amount, retargeted on every render to 1 or 0.
     */
    private final UiAnim.Smooth hover = new UiAnim.Smooth(0, 18f);
    /**
     * When set, overrides the style colours with an ACCENT border, a fill mixed toward ACCENT_DEEP
     * and TEXT ink.
     */
    private boolean selected;

    public UiButton(int x, int y, int w, int h, class_2561 label, @Nullable UiIcon icon,
                    Style style, Runnable action)
    {
        super(x, y, w, h, label);
        this.style = style;
        this.icon = icon;
        this.action = action;
    }

    /**
     * The empty label makes the render path centre the icon alone and return early, and the
     * tooltip gives the button a readable name on hover.
     */
    public static UiButton icon(int x, int y, int size, UiIcon icon, class_2561 tooltip,
                                Style style, Runnable action)
    {
        UiButton b = new UiButton(x, y, size, size, class_2561.method_43473(), icon, style, action);
        b.tooltip(tooltip);
        return b;
    }

    /**
     * Replaces any earlier tooltip; called with no arguments it stores an empty list rather than
     * null.
     */
    public UiButton tooltip(class_2561... lines) { this.tooltip = List.of(lines); return this; }
    public UiButton selected(boolean selected) { this.selected = selected; return this; }

    public UiButton enabled(boolean enabled)
    {
        // field_22763 is also what render checks to dim the button and to stop hover easing.
        this.field_22763 = enabled;
        return this;
    }

    // click knowledge lives with the caller (method_25306 = onPress)
    @Override
    public void method_25306() { action.run(); }

    @Override
    @Nullable
    public List<class_2561> uiTooltip() { return tooltip; }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick)
    {
        // Hover eases to 1 only while enabled and either hovered or focused, so a disabled button
        // settles back to its resting colours.
        hover.target(field_22763 && (method_49606() || method_25370()) ? 1 : 0);
        float h = hover.get();
        int x = method_46426();
        int y = method_46427();
        int w = method_25368();
        int ht = method_25364();

        int fill;
        int text;
        int border;
        switch (style)
        {
            case PRIMARY ->
            {
                // The mix factor never drops below 0.55, so at rest the fill is already more than
                // halfway to ACCENT and reaches full ACCENT at h = 1.
                fill = UiDraw.mix(UiTheme.ACCENT_DEEP, UiTheme.ACCENT, 0.55f + 0.45f * h);
                text = UiTheme.TEXT_ON_ACCENT;
                border = UiDraw.lighten(fill, 0.25f);
            }
            case SECONDARY ->
            {
                fill = UiDraw.mix(UiTheme.SURFACE, UiTheme.SURFACE_HOVER, h);
                text = UiTheme.TEXT;
                border = UiDraw.mix(UiTheme.BORDER, UiDraw.lighten(UiTheme.BORDER, 0.25f), h);
            }
            case DANGER ->
            {
                fill = UiDraw.mix(0xFF4A1A2E, UiTheme.DANGER, h);
                text = UiDraw.mix(0xFFFFB4B9, 0xFFFFFFFF, h);
                border = UiDraw.mix(0xFF6A2238, UiDraw.lighten(UiTheme.DANGER, 0.2f), h);
            }
            default -> // GHOST
            {
                // Ghost fill is derived from h through UiDraw.alpha, and border 0 makes the draw
                // step below skip the framed panel.
                fill = UiDraw.alpha(0x30FFFFFF, h);
                text = UiDraw.mix(UiTheme.TEXT_DIM, UiTheme.TEXT, h);
                border = 0;
            }
        }
        // Selection is applied after the style colours, so it wins over hover, and before the
        // disabled step, so a disabled selected button is still dimmed.
        if (selected)
        {
            fill = UiDraw.mix(fill, UiTheme.ACCENT_DEEP, 0.55f);
            border = UiTheme.ACCENT;
            text = UiTheme.TEXT;
        }
        if (!field_22763)
        {
            fill = UiDraw.alpha(fill, 0.45f);
            border = UiDraw.alpha(border, 0.45f);
            text = UiDraw.alpha(text, 0.45f);
        }

        // The focus glow is drawn one pixel outside the bounds first, so the fill painted
        // afterwards leaves only its outer ring visible; ghost buttons get no glow.
        if (method_25370() && style != Style.GHOST)
            UiDraw.roundRect(g, x - 1, y - 1, w + 2, ht + 2, 2, UiDraw.alpha(UiTheme.ACCENT_GLOW, 1f));
        // With no border, the fill is drawn only when its alpha byte (fill >>> 24) is non-zero,
        // which skips the fully transparent ghost fill at rest.
        if (border != 0) UiDraw.panel(g, x, y, w, ht, 1, fill, border);
        else if (fill >>> 24 != 0) UiDraw.roundRect(g, x, y, w, ht, 1, fill);

        class_327 font = class_310.method_1551().field_1772;
        class_2561 label = method_25369();
        boolean hasLabel = !label.getString().isEmpty();
        // Icons are 16 px on buttons at least 16 tall and 8 px otherwise; BUTTON_HEIGHT of 18
        // gives 16.
        int iconSize = ht >= 16 ? 16 : 8;
        if (icon != null && !hasLabel)
        {
            UiDraw.icon(g, icon, x + (w - iconSize) / 2, y + (ht - iconSize) / 2, iconSize, text);
            return;
        }

        int labelW = font.method_27525(label);
        int iconW = icon != null ? iconSize + 3 : 0;
        // Label room leaves 4 px per side plus the icon and its 3 px gap: w = 80 with a 16 px icon
        // gives 80 - 8 - 19 = 53.
        int maxLabel = w - 8 - iconW;
        String shown = UiDraw.ellipsize(font, label.getString(), maxLabel);
        // Uses the narrower of the full and shortened widths, so the icon-plus-label group is
        // centred on what is actually drawn.
        int contentW = iconW + Math.min(labelW, font.method_1727(shown));
        int cx = x + (w - contentW) / 2;
        if (icon != null) UiDraw.icon(g, icon, cx, y + (ht - iconSize) / 2, iconSize, text);
        int ty = y + (ht - 8) / 2;
        // When nothing was cut, the component itself is drawn; otherwise the shortened plain
        // string is.
        if (shown.equals(label.getString())) g.method_51439(font, label, cx + iconW, ty, text, false);
        else g.method_51433(font, shown, cx + iconW, ty, text, false);
    }

    @Override
    protected void method_47399(class_6382 output)
    {
        // Narration is handed to method_37021 from the base class.
        method_37021(output);
    }
}
