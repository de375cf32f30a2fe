// Stand-in for Mojang's brigadier (stubs/): completions for the text from `start` to the end of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(0, List.of());

    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public int getStart() {
        return start;
    }

    // The completion texts, each replacing the input from getStart().
    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    @Override
    public String toString() {
        return "Suggestions{start=" + start + ", list=" + list + "}";
    }
}
