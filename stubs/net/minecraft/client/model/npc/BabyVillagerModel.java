// Skeleton of the stand-in for Minecraft's class BabyVillagerModel, to be filled from the mod's calls.
package net.minecraft.client.model.npc;

public class BabyVillagerModel {
}
