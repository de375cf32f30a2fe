package com.telrozo.protect.client;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.telrozo.protect.client.ui.UiScreen;
import com.telrozo.protect.client.ui.UiToasts;
import com.telrozo.protect.client.ui.UiTooltipProvider;

import host.Host;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Finds and works the controls of the open screen as a player would: by what they read, where they are drawn. */
final class Gui {
    private Gui() {
    }

    /**
     * The screen the client has open; every lookup below searches only its children.
     */
    static Screen screen(Host host) {
        return host.client().f_91080_;
    }

    /**
     * Resolves a translation key to the text a player reads, so widgets are matched by what they
     * show rather than by key.
     */
    static String text(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    /** Widgets of a type on the open screen. */
    static <T> List<T> all(Host host, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (GuiEventListener c : screen(host).m_6702_()) if (type.isInstance(c)) out.add(type.cast(c));
        return out;
    }

    /** Widgets of a type whose label, or first tooltip line, reads the translation of a key. */
    static <T extends AbstractWidget> List<T> all(Host host, Class<T> type, String key) {
        String label = text(key);
        List<T> out = new ArrayList<>();
        for (T w : all(host, type)) {
            List<Component> tip = w instanceof UiTooltipProvider p ? p.uiTooltip() : null;
            // Widgets drawn without a label text are matched by the first line of their tooltip
            // instead.
            if (w.m_6035_().getString().equals(label)
                    || tip != null && !tip.isEmpty() && tip.get(0).getString().equals(label)) out.add(w);
        }
        // Fails here with the label and screen named, so callers never get an empty list and find
        // never indexes past it.
        if (out.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " '" + label + "' on " + screen(host));
        return out;
    }

    static <T extends AbstractWidget> T find(Host host, Class<T> type, String key) {
        // When several widgets read the same, this is the first in the screen's child order.
        return all(host, type, key).get(0);
    }

    /** Clicks a widget's centre, on a frame drawn first (as the player sees it). */
    static void click(Host host, AbstractWidget w) {
        // Drawing a frame first means the click uses the positions of a frame the player would
        // have seen.
        host.render(0, 0);
        // Centre from position and size: x 10 and width 21 give 20.5.
        host.click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
    }

    static void type(Host host, AbstractWidget field, String text) {
        click(host, field);
        host.type(text);
    }

    /** Bounding box of the pixels of exactly one colour inside a region of a render, or null. */
    static Rectangle box(BufferedImage img, int argb, int x0, int y0, int x1, int y1) {
        Rectangle r = null;
        // The region is clamped to the image, with x1 and y1 exclusive; an empty or off-image
        // region returns null.
        for (int y = Math.max(0, y0); y < Math.min(img.getHeight(), y1); y++) {
            for (int x = Math.max(0, x0); x < Math.min(img.getWidth(), x1); x++) {
                // Matches the full ARGB value exactly, alpha included, so a blended or shaded
                // pixel is not counted.
                if (img.getRGB(x, y) == argb) r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
            }
        }
        return r;
    }

    /** Chooses the action button of the open confirmation dialog (drawn in its resting red). */
    static void confirm(Host host) {
        // The 10_000 bounds mean the whole render, since box clamps them. Only the exact resting
        // colour is found, so a differently shaded button is missed.
        Rectangle b = box(host.render(0, 0).image(), 0xFF5A1E30, 0, 0, 10_000, 10_000);
        if (b == null) throw new AssertionError("no confirmation dialog on " + screen(host));
        host.click(b.getCenterX(), b.getCenterY());
    }

    /** Texts of the toasts the open screen shows. */
    static List<String> toasts(Host host) {
        try {
            // Both private fields are read by name; renaming either makes this throw
            // IllegalStateException.
            Field f = UiScreen.class.getDeclaredField("toasts");
            f.setAccessible(true);
            Field l = UiToasts.class.getDeclaredField("toasts");
            l.setAccessible(true);
            List<String> out = new ArrayList<>();
            for (Object t : (List<?>) l.get(f.get(screen(host)))) {
                // getDeclaredMethod looks only on the toast's own class, not on its superclasses.
                Method text = t.getClass().getDeclaredMethod("text");
                text.setAccessible(true);
                out.add(((Component) text.invoke(t)).getString());
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
