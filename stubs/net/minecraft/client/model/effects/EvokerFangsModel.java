// Skeleton of the stand-in for Minecraft's class EvokerFangsModel, to be filled from the mod's calls.
package net.minecraft.client.model.effects;

public class EvokerFangsModel {
}
