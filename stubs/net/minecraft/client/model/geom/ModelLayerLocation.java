// Skeleton of the stand-in for Minecraft's class ModelLayerLocation, to be filled from the mod's calls.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
