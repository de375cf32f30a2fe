package com.telrozo.protect;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Shared chat styling for all protection feedback.
 * Uses the mod palette: red marks, violet body, yellow keyword.
 */
public final class Msg {
    private Msg() {
    }

    public static final TextColor MARK = TextColor.m_131266_(0xE03C3C);      // red marks
    public static final TextColor BODY = TextColor.m_131266_(0xB266FF);      // violet body
    public static final Style BODY_STYLE = Style.f_131099_.m_131148_(BODY).m_131136_(false).m_131155_(false);
    public static final Style KEY_STYLE = Style.f_131099_.m_131140_(ChatFormatting.YELLOW).m_131136_(false).m_131155_(false);

    public static MutableComponent info(Component body) {
        return Component.m_237119_()
            .m_7220_(Component.m_237113_("!").m_130948_(Style.f_131099_.m_131148_(MARK).m_131136_(true)))
            .m_7220_(Component.m_237113_(" ").m_130948_(Style.f_131099_.m_131136_(false)))
            .m_7220_(body(body));
    }

    /** Body text in the accent color, with nested argument components re-styled as keys. */
    public static MutableComponent body(Component text) {
        // Only translatable text with arguments is rebuilt, so each argument can be restyled as a
        // key. All other text keeps its content and just takes the body style.
        if (text.m_214077_() instanceof TranslatableContents tc && tc.m_237523_().length > 0) {
            Object[] args = tc.m_237523_();
            Object[] keyed = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                keyed[i] = key(args[i]);
            }
            MutableComponent out = Component.m_237110_(tc.m_237508_(), keyed).m_6270_(BODY_STYLE);
            // The rebuilt component starts from only the key and arguments, so siblings are
            // re-attached here, each restyled recursively. Without this, appended parts would be
            // lost.
            text.m_7360_().forEach(s -> out.m_7220_(body(s)));
            return out;
        }
        return text.m_6881_().m_6270_(BODY_STYLE);
    }

    /** A highlighted key / command token. Commands are clickable (run or suggest). */
    public static MutableComponent key(Object value) {
        String s;
        if (value instanceof Component c) {
            s = c.getString();
            // Text starting with "/" becomes a clickable command instead of plain key styling.
            // This holds for components and for plain values alike.
            if (s.startsWith("/")) return command(s);
            return c.m_6881_().m_6270_(KEY_STYLE);
        }
        s = String.valueOf(value);
        if (s.startsWith("/")) return command(s);
        return Component.m_237113_(s).m_6270_(KEY_STYLE);
    }

    /**
     * A clickable command.
     * If the command still has placeholders ({@code <x> [y]} or ending with a space), it becomes a
     * "suggest" (fills the chat box up to the first placeholder), otherwise it is executed immediately.
     */
    public static MutableComponent command(String command) {
        // A trailing space counts as a placeholder, so "/tmpprotect add " is suggested rather than
        // run.
        boolean takesArgs = command.contains("<") || command.contains("[") || command.endsWith(" ");
        ClickEvent click = new ClickEvent(takesArgs ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND,
            takesArgs ? command.replaceAll("[<\\[].*$", "") : command);
        HoverEvent hover = new HoverEvent(HoverEvent.Action.f_130831_,
            Component.m_237115_(takesArgs ? "tmpprotect.chat.click_suggest" : "tmpprotect.chat.click_run")
                .m_6270_(BODY_STYLE));
        return Component.m_237113_(command).m_6270_(KEY_STYLE.m_131142_(click).m_131144_(hover));
    }

    /** A bullet line: bullet + key + optional detail, used inside multi-line listings. */
    public static MutableComponent bullet(Object key, String detail) {
        MutableComponent line = Component.m_237113_(" \u2022 ").m_6270_(BODY_STYLE).m_7220_(key(key));
        // A null or empty detail adds nothing, so the line has no trailing space.
        if (detail != null && !detail.isEmpty()) {
            line.m_7220_(Component.m_237113_(" " + detail).m_6270_(BODY_STYLE));
        }
        return line;
    }
}
