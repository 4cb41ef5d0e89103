// Stand-in for Minecraft's class TrialSpawnerStateData: a trial spawner's running state.
package net.minecraft.world.level.block.entity.trialspawner;

import com.renrito.exfilcraft.mixin.TrialSpawnerStateDataAccessor;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Keeps only the next spawn and the loot table being ejected. Vanilla's state data also tracks
 * detected players, spawned mobs, cooldowns and spawn counts.
 */
public class TrialSpawnerStateData
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements TrialSpawnerStateDataAccessor {
    private Optional<SpawnData> nextSpawnData = Optional.empty();
    private Optional<ResourceKey<LootTable>> ejectingLootTable = Optional.empty();

    public Optional<SpawnData> nextSpawnData() {
        return nextSpawnData;
    }

    public Optional<ResourceKey<LootTable>> ejectingLootTable() {
        return ejectingLootTable;
    }

    @Override
    public void exfilcraft$setNextSpawnData(Optional<SpawnData> nextSpawnData) {
        this.nextSpawnData = nextSpawnData;
    }

    @Override
    public void exfilcraft$setEjectingLootTable(Optional<ResourceKey<LootTable>> ejectingLootTable) {
        this.ejectingLootTable = ejectingLootTable;
    }

    @Override
    public Optional<ResourceKey<LootTable>> exfilcraft$getEjectingLootTable() {
        return ejectingLootTable;
    }
}
