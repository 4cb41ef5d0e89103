// Skeleton of the stand-in for Minecraft's class SpeleothemThickness, to be filled from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class SpeleothemThickness {
}
