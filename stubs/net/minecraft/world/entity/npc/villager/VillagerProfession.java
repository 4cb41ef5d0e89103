// Skeleton of the stand-in for Minecraft's class VillagerProfession, to be filled from the mod's calls.
package net.minecraft.world.entity.npc.villager;

public class VillagerProfession {
}
