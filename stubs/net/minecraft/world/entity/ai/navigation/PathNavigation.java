// Skeleton of the stand-in for Minecraft's class PathNavigation, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
