// Replacement for the library DataFixerUpper written from this mod's calls: a value of kind F applied to A.
package com.mojang.datafixers.kinds;

/** A value of the type constructor witnessed by {@code F}, applied to {@code A}. */
public interface App<F extends K1, A> {
}
