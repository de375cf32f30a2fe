// Stand-in for Minecraft 1.20.1 (stubs/): a translation key and its arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() { return key; }
    /** getArgs */
    public Object[] m_237523_() { return args; }

    @Override
    public String text() {
        String format = Language.m_128107_().getOrDefault(key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            if (m.group().equals("%%")) arg = "%";
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes empty text here, while Minecraft shows the whole
                // format string unsubstituted.
                Object value = index < args.length ? args[index] : "";
                arg = value instanceof Component c ? c.getString() : String.valueOf(value);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        m.appendTail(out);
        return out.toString();
    }
}
