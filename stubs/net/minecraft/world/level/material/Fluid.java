// Skeleton of the stand-in for Minecraft's class Fluid, to be filled from the mod's calls.
package net.minecraft.world.level.material;

public class Fluid {
}
