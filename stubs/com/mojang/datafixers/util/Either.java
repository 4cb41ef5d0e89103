// Skeleton of the replacement for the library Either, to be filled from the mod's calls.
package com.mojang.datafixers.util;

public class Either {
}
