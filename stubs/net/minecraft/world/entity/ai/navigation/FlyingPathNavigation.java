// Skeleton of the stand-in for Minecraft's class FlyingPathNavigation, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation {
}
