/*
 * Keeps a newest-first stack of at most four notification toasts and draws it downward from a
 * top-right anchor. The success, error and info helpers feed push with a colour from UiTheme and
 * an icon, and push stamps each toast with class_156.method_658 and drops the oldest past four.
 * Each render reads the same clock, removes toasts older than LIFETIME, and fades and slides the
 * rest, so expiry only happens while render is being called.
 */
package com.telrozo.protect.client.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Stacked notification toasts that auto-expire.
 */
public final class UiToasts
{
    /**
     * Total lifetime in the same units as class_156.method_658; a toast older than this is removed
     * during the next render.
     */
    private static final long LIFETIME = 4200;
    /**
     * Length of both the fade-in and fade-out ramps: at age 4090 the out value is (4200 - 4090) /
     * 220 = 0.5.
     */
    private static final long FADE = 220;

    private record Toast(class_2561 text, int color, UiIcon icon, long start) { }

    private final List<Toast> toasts = new ArrayList<>();

    public void success(class_2561 text) { push(text, UiTheme.ALLOW, UiIcon.CHECK); }
    public void error(class_2561 text) { push(text, UiTheme.DENY, UiIcon.WARNING); }
    public void info(class_2561 text) { push(text, UiTheme.INFO, UiIcon.DOT); }

    public void push(class_2561 text, int color, UiIcon icon)
    {
        // Inserting at index 0 puts the newest toast on top, so the trimming loop removes from the
        // end, where the oldest sit.
        toasts.add(0, new Toast(text, color, icon, class_156.method_658()));
        while (toasts.size() > 4) toasts.remove(toasts.size() - 1);
    }

    /** Renders the stack anchored at the top-right corner. */
    public void render(class_332 g, class_327 font, int right, int top)
    {
        long now = class_156.method_658();
        int y = top;
        for (Iterator<Toast> it = toasts.iterator(); it.hasNext();)
        {
            Toast t = it.next();
            long age = now - t.start();
            // Removing through the iterator lets expired toasts drop out mid-loop without a
            // ConcurrentModificationException.
            if (age > LIFETIME) { it.remove(); continue; }
            float in = UiAnim.easeOutCubic(age / (float) FADE);
            float out = UiAnim.clamp01((LIFETIME - age) / (float) FADE);
            // Alpha is the smaller of the ramp-in and ramp-out values, so one curve fades the
            // toast in and the other fades it out.
            float a = Math.min(in, out);
            List<class_5481> lines = font.method_1728(t.text(), 180);
            int w = 0;
            for (class_5481 l : lines) w = Math.max(w, font.method_30880(l));
            w += 24 + 6; // icon + padding
            int h = 10 + lines.size() * 10;
            // While fading in, x is pushed right by (1 - in) * 24, so the toast slides leftward
            // into place; at in = 0.5 it sits 12 px right.
            int x = right - w + (int) Math.round((1 - in) * 24);

            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 400);
            UiDraw.shadow(g, x, y, w, h, 3);
            UiDraw.panel(g, x, y, w, h, 3, UiDraw.alpha(0xF52A1D3A, a), UiDraw.alpha(UiTheme.BORDER, a));
            UiDraw.roundRect(g, x + 1, y + 1, 3, h - 2, 1, UiDraw.alpha(t.color(), a));
            UiDraw.icon(g, t.icon(), x + 6, y + (h - 16) / 2, 16, UiDraw.alpha(t.color(), a));
            int ly = y + 6;
            for (class_5481 l : lines)
            {
                // Text alpha is floored at 0.05, so text still gets a non-zero alpha at the very
                // start and end of a toast.
                g.method_51430(font, l, x + 24, ly, UiDraw.alpha(UiTheme.TEXT, Math.max(0.05f, a)), false);
                ly += 10;
            }
            g.method_51448().method_22909();
            // The next toast starts 4 px below this one: a two-line toast has h = 30, so y moves
            // down 34.
            y += h + 4;
        }
    }
}
