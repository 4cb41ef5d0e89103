// Skeleton of the stand-in for Minecraft's class NbtUtils, to be filled from the mod's calls.
package net.minecraft.nbt;

public class NbtUtils {
}
