// Stand-in for Mojang's brigadier (stubs/): collects completions for the input text after `start`.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final int start;
    private final String remaining;
    private final String remainingLowerCase;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.start = start;
        this.remaining = input.substring(start);
        this.remainingLowerCase = remaining.toLowerCase(Locale.ROOT);
    }

    public String getRemainingLowerCase() {
        return remainingLowerCase;
    }

    // A text equal to what is already typed is not a completion, so it is skipped.
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining) && !result.contains(text)) {
            result.add(text);
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(start, result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
