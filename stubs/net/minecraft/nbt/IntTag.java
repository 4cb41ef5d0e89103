// Skeleton of the stand-in for Minecraft's class IntTag, to be filled from the mod's calls.
package net.minecraft.nbt;

public enum IntTag {
    ;
}
