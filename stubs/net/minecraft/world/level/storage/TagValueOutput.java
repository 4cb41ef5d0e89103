// Skeleton of the stand-in for Minecraft's class TagValueOutput, to be filled from the mod's calls.
package net.minecraft.world.level.storage;

public class TagValueOutput {
}
