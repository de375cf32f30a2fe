// Stand-in for Minecraft 1.20.1 (stubs/): helpers that turn candidate strings or ids into command suggestions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    // suggest: each candidate starting with the typed text, ignoring case
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    // suggestResource: ids whose "ns:path" starts with the typed text (or whose path does, for minecraft ids)
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed)
                    || id.m_135827_().equals("minecraft") && id.m_135815_().startsWith(typed)) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }
}
