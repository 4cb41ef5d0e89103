// Replacement for the library brigadier written from this mod's calls: how one argument is read from the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The type of a command argument.
 *
 * <p>Contract of {@link #parse(StringReader)}: the reader's cursor stands at the first character of
 * the argument. Read exactly the argument's text (usually up to, not including, the next space) and
 * return its value; the dispatcher then checks that a space or the end of the line follows. On bad
 * input throw a {@link CommandSyntaxException} (e.g. {@code SimpleCommandExceptionType.createWithContext(reader)}),
 * never another exception. The value is later fetched with {@code CommandContext.getArgument(name, Class)}.
 * Only {@code parse(StringReader)} is abstract.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Parses with the command source at hand; by default the source is ignored. */
    default <S> T parse(StringReader reader, S source) throws CommandSyntaxException {
        return parse(reader);
    }

    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }

    default Collection<String> getExamples() {
        return List.of();
    }
}
