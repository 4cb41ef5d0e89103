// Skeleton of the stand-in for Minecraft's class LightCoordsUtil, to be filled from the mod's calls.
package net.minecraft.util;

public class LightCoordsUtil {
}
