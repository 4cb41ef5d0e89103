// Skeleton of the stand-in for Minecraft's class PartDefinition, to be filled from the mod's calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
