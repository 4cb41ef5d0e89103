// Skeleton of the stand-in for Minecraft's class TrialSpawnerConfig, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity.trialspawner;

public class TrialSpawnerConfig {
}
