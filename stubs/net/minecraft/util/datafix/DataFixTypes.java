// Skeleton of the stand-in for Minecraft's class DataFixTypes, to be filled from the mod's calls.
package net.minecraft.util.datafix;

public class DataFixTypes {
}
