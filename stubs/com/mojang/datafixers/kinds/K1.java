// Replacement for the library DataFixerUpper written from this mod's calls: marker for a type constructor of one argument.
package com.mojang.datafixers.kinds;

/** Marks a "witness" type standing for a generic type constructor (e.g. RecordCodecBuilder.Mu). */
public interface K1 {
}
