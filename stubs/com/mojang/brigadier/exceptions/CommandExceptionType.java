// Replacement for the library brigadier written from this mod's calls: a kind of command error.
package com.mojang.brigadier.exceptions;

/** Marks the kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}
