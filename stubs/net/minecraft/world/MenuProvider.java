// Skeleton of the stand-in for Minecraft's class MenuProvider, to be filled from the mod's calls.
package net.minecraft.world;

public class MenuProvider {
}
