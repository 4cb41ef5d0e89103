// Skeleton of the stand-in for Minecraft's class PushReaction, to be filled from the mod's calls.
package net.minecraft.world.level.material;

public class PushReaction {
}
