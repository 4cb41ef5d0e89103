// Skeleton of the stand-in for Minecraft's class CollisionContext, to be filled from the mod's calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
