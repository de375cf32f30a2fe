// Stand-in for Minecraft 1.20.1 (stubs/): a run of characters, each with its style, as Font.split hands out lines.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    // Feeds each character to the sink, in order; stops (returning false) when the sink returns false.
    boolean accept(Sink sink);

    @FunctionalInterface
    interface Sink {
        boolean accept(int index, Style style, int codePoint);
    }

    // Consecutive characters sharing one style.
    record Run(String text, Style style) {
    }

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int i = 0;
            while (i < text.length()) {
                // This stub passes a lone surrogate to the sink unchanged, while Minecraft's
                // StringDecomposer passes U+FFFD instead.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> {
            for (FormattedCharSequence part : copy) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }

    // The plain text.
    default String text() {
        StringBuilder sb = new StringBuilder();
        accept((index, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    default List<Run> runs() {
        List<Run> runs = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Style[] current = {null};
        accept((index, style, cp) -> {
            if (sb.length() > 0 && !Objects.equals(style, current[0])) {
                runs.add(new Run(sb.toString(), current[0]));
                sb.setLength(0);
            }
            current[0] = style;
            sb.appendCodePoint(cp);
            return true;
        });
        if (sb.length() > 0) {
            runs.add(new Run(sb.toString(), current[0]));
        }
        return runs;
    }
}
