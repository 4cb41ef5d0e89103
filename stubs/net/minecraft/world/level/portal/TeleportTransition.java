// Skeleton of the stand-in for Minecraft's class TeleportTransition, to be filled from the mod's calls.
package net.minecraft.world.level.portal;

public class TeleportTransition {
}
