package com.telrozo.protect.client.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A small stack of transient notifications anchored to the top-right corner. New toasts are added
 * at the top; at most four are kept.
 *
 * <p>Each toast fades in, holds, then fades out. Colour carries severity (success / error /
 * neutral); the leading icon repeats it for non-colour cues.</p>
 */
public final class UiToasts {

    /**
     * LIFETIME and FADE use the same clock units as the timestamp taken in push and render.
     */
    private static final long LIFETIME = 4200L;
    private static final long FADE = 220L;

    private record Toast(Component text, int color, UiIcon icon, long start) {
    }

    private final List<Toast> toasts = new ArrayList<>();

    public void success(Component text) {
        push(text, UiTheme.ALLOW, UiIcon.CHECK);
    }

    public void error(Component text) {
        push(text, UiTheme.DENY, UiIcon.WARNING);
    }

    public void info(Component text) {
        push(text, UiTheme.INFO, UiIcon.DOT);
    }

    public void push(Component text, int color, UiIcon icon) {
        // The newest toast goes to index 0 so it paints in the top slot. Trimming from the end
        // drops the oldest, so at most four remain.
        toasts.add(0, new Toast(text, color, icon, Util.m_137550_()));
        while (toasts.size() > 4) {
            toasts.remove(toasts.size() - 1);
        }
    }

    /** Paints the stack, anchored at its top-right corner (x = right edge, y = first slot top). */
    public void render(GuiGraphics g, Font font, int right, int top) {
        long now = Util.m_137550_();
        int y = top;
        Iterator<Toast> it = toasts.iterator();
        while (it.hasNext()) {
            Toast t = it.next();
            long age = now - t.start();
            // Expired toasts are only pruned here, during painting.
            if (age > LIFETIME) {
                it.remove();
                continue;
            }
            float in = UiAnim.easeOutCubic((float) age / FADE);
            float out = UiAnim.clamp01((float) (LIFETIME - age) / FADE);
            // Alpha is the smaller of the fade-in and fade-out ramps. Example: at age 4100, out =
            // 100 / 220 ≈ 0.45.
            float a = Math.min(in, out);

            List<FormattedCharSequence> lines = font.m_92923_(t.text(), 180);
            int w = 0;
            for (FormattedCharSequence l : lines) {
                w = Math.max(w, font.m_92724_(l));
            }
            w += 30; // accent bar + icon + gaps
            // The height grows 10px per wrapped line: one line gives 20, two give 30. Lines wrap
            // at 180px.
            int h = 10 + lines.size() * 10;
            // While fading in, the toast slides left from 24px out to its resting x.
            int x = right - w + Math.round((1 - in) * 24);

            g.m_280168_().m_85836_();
            // Pushed forward on z so the stack paints over the rest of the screen. This pose is
            // popped after the text is drawn.
            g.m_280168_().m_252880_(0, 0, 400);
            UiDraw.shadow(g, x, y, w, h, 3);
            UiDraw.panel(g, x, y, w, h, 3, UiDraw.alpha(0xF52A1D3A, a), UiDraw.alpha(UiTheme.BORDER, a));
            UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, UiDraw.alpha(t.color(), a));
            UiDraw.icon(g, t.icon(), x + 6, y + (h - 16) / 2, 16, UiDraw.alpha(t.color(), a));
            int ly = y + 6;
            for (FormattedCharSequence l : lines) {
                g.m_280649_(font, l, x + 24, ly, UiDraw.alpha(UiTheme.TEXT, Math.max(0.05f, a)), false);
                ly += 10;
            }
            g.m_280168_().m_85849_();
            // Leaves a 4px gap before the next toast.
            y += h + 4;
        }
    }
}
