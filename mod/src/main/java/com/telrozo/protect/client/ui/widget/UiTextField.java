package com.telrozo.protect.client.ui.widget;

import com.telrozo.protect.client.ui.UiAnim;
import com.telrozo.protect.client.ui.UiDraw;
import com.telrozo.protect.client.ui.UiIcon;
import com.telrozo.protect.client.ui.UiTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;

/**
 * A themed EditBox with an optional left icon and a glow on focus. Accepts a fixed frame so the parent screen
 * controls layout; the text area is placed inside it.
 *
 * <p>The border eases toward the accent colour on focus and a faint halo fades in.
 */
public class UiTextField extends EditBox {

    /**
     * Padding between the frame edge and the text area on each side.
     */
    private static final int PAD = 6;

    private int frameX, frameY, frameW, frameH;
    private final @Nullable UiIcon icon;
    private final UiAnim.Smooth focus = new UiAnim.Smooth(0f, 16f);

    public UiTextField(Font font, int x, int y, int w, int h, Component hint, @Nullable UiIcon icon) {
        super(font, x, y, w, h, hint);
        this.icon = icon;
        // The EditBox's own border is turned off; only the frame drawn in m_87963_ is shown.
        m_94182_(false);
        m_94202_(UiTheme.TEXT);
        m_257771_(hint.m_6881_().m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(9205411))));
        setFrame(x, y, w, h);
    }

    public void setFrame(int x, int y, int w, int h) {
        this.frameX = x;
        this.frameY = y;
        this.frameW = w;
        this.frameH = h;
        // The text area sits inside the frame. An icon pushes it 13 px right, it is centred for 8
        // px text, and it is at least 10 px wide. A 120 px frame with an icon gives 120 - 12 - 13
        // = 95.
        int iconSpace = icon != null ? 13 : 0;
        m_252865_(x + PAD + iconSpace);
        m_253211_(y + (h - 8) / 2);
        m_93674_(Math.max(10, w - PAD * 2 - iconSpace));
        // Height forced to 9 regardless of the frame height passed in.
        f_93619_ = 9;
    }

    /** Clicks count anywhere inside the frame, not just the text area. */
    @Override
    protected boolean m_93680_(double mx, double my) {
        // Clicks also require f_93623_, which the hover check below does not.
        return f_93623_ && f_93624_ && mx >= frameX && my >= frameY && mx < frameX + frameW && my < frameY + frameH;
    }

    /** Include the icon area in the hover bounds. */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93624_ && mouseX >= frameX && mouseY >= frameY && mouseX < frameX + frameW && mouseY < frameY + frameH;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // When m_94213_ is false nothing is drawn, not even the frame.
        if (!m_94213_()) {
            return;
        }
        // Eases toward 1 while focused and toward 0 otherwise; the border colour and icon tint
        // follow it.
        focus.target(m_93696_() ? 1f : 0f);
        float f = focus.get();

        boolean hover = m_5953_(mouseX, mouseY);
        int border = UiDraw.mix(hover ? UiDraw.lighten(UiTheme.BORDER, 0.20f) : UiTheme.BORDER, UiTheme.ACCENT, f);
        // The halo is skipped once the fade is nearly gone.
        if (f > 0.01f) {
            UiDraw.roundRect(g, frameX - 1, frameY - 1, frameW + 2, frameH + 2, 2,
                    UiDraw.alpha(UiTheme.ACCENT_GLOW, f));
        }
        UiDraw.panel(g, frameX, frameY, frameW, frameH, 1, UiTheme.SURFACE_SUNKEN, border);

        if (icon != null) {
            UiDraw.icon(g, icon, frameX + 1, frameY + (frameH - 16) / 2, 16,
                    UiDraw.mix(UiTheme.TEXT_MUTED, UiTheme.ACCENT, f));
        }
        // Drawn last so the text and cursor sit on top of the frame.
        super.m_87963_(g, mouseX, mouseY, partialTick);
    }
}
