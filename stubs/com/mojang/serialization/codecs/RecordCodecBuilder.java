// Skeleton of the replacement for the library RecordCodecBuilder, to be filled from the mod's calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
    public static class Instance<T> {
    }
    public static class Mu<T> {
    }
}
