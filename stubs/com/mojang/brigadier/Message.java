// Replacement for the library brigadier written from this mod's calls: a message shown to the user.
package com.mojang.brigadier;

/** A user-facing message (Minecraft's Component implements it). */
public interface Message {
    String getString();
}
