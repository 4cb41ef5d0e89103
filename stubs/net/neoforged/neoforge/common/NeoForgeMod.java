// Skeleton of the stand-in for NeoForge's class NeoForgeMod, to be filled from the mod's calls.
package net.neoforged.neoforge.common;

public class NeoForgeMod {
}
