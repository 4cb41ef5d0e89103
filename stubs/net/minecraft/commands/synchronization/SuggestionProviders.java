// Stand-in for Minecraft's class SuggestionProviders: shared suggestion providers for command arguments.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;

public final class SuggestionProviders {
    public static final SuggestionProvider<SharedSuggestionProvider> SUMMONABLE_ENTITIES =
            (ctx, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder);

    private SuggestionProviders() {
    }

    @SuppressWarnings("unchecked")
    public static <S> SuggestionProvider<S> cast(SuggestionProvider<SharedSuggestionProvider> provider) {
        return (SuggestionProvider<S>) (SuggestionProvider<?>) provider;
    }
}
