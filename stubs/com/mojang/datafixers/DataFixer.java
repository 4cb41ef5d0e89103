// Skeleton of the replacement for the library DataFixer, to be filled from the mod's calls.
package com.mojang.datafixers;

public class DataFixer {
}
