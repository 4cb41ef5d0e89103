// Stand-in for Minecraft's record TrialSpawnerConfig: what a trial spawner spawns and ejects.
package net.minecraft.world.level.block.entity.trialspawner;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.storage.loot.LootTable;

public record TrialSpawnerConfig(int spawnRange, float totalMobs, float simultaneousMobs, float totalMobsAddedPerPlayer,
                                 float simultaneousMobsAddedPerPlayer, int ticksBetweenSpawn,
                                 WeightedList<SpawnData> spawnPotentialsDefinition,
                                 WeightedList<ResourceKey<LootTable>> lootTablesToEject,
                                 ResourceKey<LootTable> itemsToDropWhenOminous) {
}
