// Skeleton of the stand-in for Minecraft's class NbtAccounter, to be filled from the mod's calls.
package net.minecraft.nbt;

public class NbtAccounter {
}
