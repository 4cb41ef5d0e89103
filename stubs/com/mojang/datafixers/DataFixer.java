// Replacement for the library DataFixerUpper written from this mod's calls: the data fixer, as a type only.
package com.mojang.datafixers;

/** The mod only passes a fixer around; this replacement performs no fixing. */
public interface DataFixer {
}
