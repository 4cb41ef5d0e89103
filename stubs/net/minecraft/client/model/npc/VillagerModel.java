// Skeleton of the stand-in for Minecraft's class VillagerModel, to be filled from the mod's calls.
package net.minecraft.client.model.npc;

public class VillagerModel {
}
