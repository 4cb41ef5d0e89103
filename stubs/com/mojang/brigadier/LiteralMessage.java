// Replacement for the library brigadier written from this mod's calls: a plain-text message.
package com.mojang.brigadier;

/** A plain string as a {@link Message}. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
