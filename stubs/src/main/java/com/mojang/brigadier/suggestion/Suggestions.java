// Stand-in for Mojang's brigadier (stubs/): completions for the text from `start` to the end of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    @Override
    public String toString() {
        return "Suggestions{start=" + start + ", list=" + list + "}";
    }
}
