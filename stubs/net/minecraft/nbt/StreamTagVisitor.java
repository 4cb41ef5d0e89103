// Skeleton of the stand-in for Minecraft's class StreamTagVisitor, to be filled from the mod's calls.
package net.minecraft.nbt;

public interface StreamTagVisitor {
}
