// Skeleton of the stand-in for Minecraft's class AnimationUtils, to be filled from the mod's calls.
package net.minecraft.client.model;

public class AnimationUtils {
}
