// Skeleton of the stand-in for Minecraft's class TrialSpawnerStateData, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity.trialspawner;

public class TrialSpawnerStateData {
}
