// Skeleton of the stand-in for Minecraft's class EntityPositionSource, to be filled from the mod's calls.
package net.minecraft.world.level.gameevent;

public class EntityPositionSource {
}
