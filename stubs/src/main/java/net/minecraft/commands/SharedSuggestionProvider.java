// Stand-in for Minecraft 1.20.1 (not the game): helpers that offer completions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        // Only prefix matches are suggested here. The game also matches the typed text after any
        // underscore, so "skel" would find wither_skeleton.
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || (id.m_135827_().equals(ResourceLocation.DEFAULT_NAMESPACE) && id.m_135815_().startsWith(typed)))
                builder.suggest(full);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> m_82967_(String[] values, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) if (value.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(value);
        return builder.buildFuture();
    }
}
