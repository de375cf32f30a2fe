/*
 * Draws and drives a fixed 24×12 on/off switch. Each click flips value, retargets the eased knob
 * and reports the new state to onChange. Rendering reads the knob's eased position both to slide
 * the knob and to blend the track from a fixed off colour to onColor. A separate eased hover
 * factor brightens the track while the switch is hovered or focused.
 */
package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A toggle switch: a pill track whose colour crossfades from off to the caller's {@code onColor}, with an
 * eased knob. Hovering or focusing brightens the track; when inactive ({@code active == false}) the track
 * is faded.
 */
public class UiToggle extends AbstractWidget implements UiTooltipProvider {

    /**
     * Fixed size passed to super. Rendering reads the width and height fields, so the knob travels
     * width minus height, 12 px.
     */
    private static final int W = 24;
    private static final int H = 12;

    /** Easing rate of the knob. */
    private static final float KNOB_STIFFNESS = 16f;

    private boolean value;
    private final int onColor;
    private final Consumer<Boolean> onChange;
    private final UiAnim.Smooth knob;
    private final UiAnim.Smooth hover = new UiAnim.Smooth(0f, 18f);
    private @Nullable List<Component> tooltip;

    public UiToggle(int x, int y, boolean value, int onColor, Component label, Consumer<Boolean> onChange) {
        super(x, y, W, H, label);
        this.value = value;
        this.onColor = onColor;
        this.onChange = onChange;
        // The knob starts at rest for the initial value, so a freshly built toggle does not
        // animate.
        this.knob = new UiAnim.Smooth(value ? 1f : 0f, KNOB_STIFFNESS);
    }

    public UiToggle tooltip(Component... lines) {
        this.tooltip = List.of(lines);
        return this;
    }

    public boolean value() {
        return value;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Every click flips the state and fires onChange, so two clicks report opposite values in
        // turn.
        this.value = !value;
        knob.target(value ? 1f : 0f);
        onChange.accept(value);
    }

    @Override
    public @Nullable List<Component> uiTooltip() {
        return tooltip;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float t = knob.get();
        // Hover brightness eases toward 1 on hover/focus and back to rest on exit.
        hover.target((m_274382_() || m_93696_()) ? 1f : 0f);
        float h = hover.get();

        int track = UiDraw.mix(-13754048, onColor, t);
        // The track lightens by up to 0.12 at full hover, scaled by the eased factor h.
        track = UiDraw.lighten(track, 0.12f * h);
        // An inactive toggle is still drawn, but its track colour goes through UiDraw.alpha with
        // 0.45.
        if (!f_93623_) {
            track = UiDraw.alpha(track, 0.45f);
        }
        UiDraw.pill(g, m_252754_(), m_252907_(), f_93618_, f_93619_, track);

        // The offset is 2 + round(t × (24 − 12)): x+2 when off and x+14 when on. The 8 px knob
        // then ends at x+22, 2 px inside the right edge.
        int kx = m_252754_() + 2 + Math.round(t * (f_93618_ - f_93619_));
        UiDraw.pill(g, kx, m_252907_() + 2, f_93619_ - 4, f_93619_ - 4, -722692);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narrates the label followed by ": on" or ": off".
        output.m_169146_(NarratedElementType.TITLE, m_6035_().m_6881_().m_130946_(": ").m_130946_(value ? "on" : "off"));
    }
}
