// Replacement for the library brigadier written from this mod's calls: read-only view of a StringReader.
package com.mojang.brigadier;

/** The input string and cursor of a reader, without moving it. */
public interface ImmutableStringReader {
    String getString();

    int getRemainingLength();

    int getTotalLength();

    int getCursor();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
