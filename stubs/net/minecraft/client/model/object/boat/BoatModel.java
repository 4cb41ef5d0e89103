// Skeleton of the stand-in for Minecraft's class BoatModel, to be filled from the mod's calls.
package net.minecraft.client.model.object.boat;

public class BoatModel {
}
