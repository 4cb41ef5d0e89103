// Skeleton of the stand-in for Minecraft's class SalmonModel, to be filled from the mod's calls.
package net.minecraft.client.model.animal.fish;

public class SalmonModel {
}
