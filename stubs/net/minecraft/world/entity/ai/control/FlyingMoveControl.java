// Skeleton of the stand-in for Minecraft's class FlyingMoveControl, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl {
}
