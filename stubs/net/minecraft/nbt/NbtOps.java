// Skeleton of the stand-in for Minecraft's class NbtOps, to be filled from the mod's calls.
package net.minecraft.nbt;

public class NbtOps {
}
