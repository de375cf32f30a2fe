// Stand-in for Minecraft 1.20.1 (stubs/): chat text; translation keys resolve through the mods' lang files.
package net.minecraft.network.chat;

import java.util.List;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    /** getContents */
    ComponentContents m_214077_();
    /** getSiblings */
    List<Component> m_7360_();
    Style getStyle();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }

    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_()).m_6270_(getStyle());
        m_7360_().forEach(copy::m_7220_);
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    static MutableComponent translatable(String key) { return m_237110_(key); }
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent empty() { return m_237119_(); }

    /** JSON form of components (text or translate + with, colour, bold, italic, extra). */
    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component c) { return toTree(c).toString(); }

        /** fromJson */
        @Nullable
        public static MutableComponent m_130701_(String json) {
            try {
                return fromTree(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static JsonElement toTree(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                JsonArray with = new JsonArray();
                for (Object arg : t.m_237523_()) {
                    if (arg instanceof Component ac) with.add(toTree(ac));
                    else with.add(String.valueOf(arg));
                }
                if (!with.isEmpty()) o.add("with", with);
            } else {
                o.addProperty("text", c.m_214077_().text());
            }
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", String.format("#%06X", s.getColor().getValue()));
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                c.m_7360_().forEach(sib -> extra.add(toTree(sib)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) args[i] = fromTree(with.get(i));
                c = m_237110_(o.get("translate").getAsString(), args);
            } else {
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.f_131099_;
            // Only the "#RRGGBB" form parses here, so a named colour, which Minecraft accepts,
            // makes the whole call return null.
            if (o.has("color")) s = s.m_178520_(Integer.parseInt(o.get("color").getAsString().substring(1), 16));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            c.m_6270_(s);
            if (o.has("extra")) o.getAsJsonArray("extra").forEach(x -> c.m_7220_(fromTree(x)));
            return c;
        }
    }
}
