// Skeleton of the stand-in for Minecraft's class ModelPart, to be filled from the mod's calls.
package net.minecraft.client.model.geom;

public class ModelPart {
}
