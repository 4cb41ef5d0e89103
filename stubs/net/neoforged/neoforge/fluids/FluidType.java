// Skeleton of the stand-in for NeoForge's class FluidType, to be filled from the mod's calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
}
