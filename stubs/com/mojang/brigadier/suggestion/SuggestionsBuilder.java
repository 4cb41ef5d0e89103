// Skeleton of the replacement for the library SuggestionsBuilder, to be filled from the mod's calls.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
