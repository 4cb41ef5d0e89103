// Skeleton of the stand-in for Minecraft's class Painting, to be filled from the mod's calls.
package net.minecraft.world.entity.decoration.painting;

public class Painting {
}
