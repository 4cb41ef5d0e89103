// Skeleton of the replacement for the library DataResult, to be filled from the mod's calls.
package com.mojang.serialization;

public class DataResult<T> {
}
