// Stand-in for Minecraft's class TrialSpawnerStateData: a trial spawner's running state.
package net.minecraft.world.level.block.entity.trialspawner;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.storage.loot.LootTable;

public class TrialSpawnerStateData {
    private Optional<SpawnData> nextSpawnData = Optional.empty();
    private Optional<ResourceKey<LootTable>> ejectingLootTable = Optional.empty();

    public Optional<SpawnData> nextSpawnData() {
        return nextSpawnData;
    }

    public Optional<ResourceKey<LootTable>> ejectingLootTable() {
        return ejectingLootTable;
    }
}
