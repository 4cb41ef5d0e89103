// Replacement for the library brigadier written from this mod's calls: one parsed argument value.
package com.mojang.brigadier.context;

/** The value an argument parsed to and where it stood in the input. */
public record ParsedArgument<S, T>(StringRange range, T result) {
    public ParsedArgument(int start, int end, T result) {
        this(StringRange.between(start, end), result);
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
