// Stand-in for NeoForge's class MobSpawnSettingsBuilder: a mob spawn settings builder that exposes its spawners per category.
package net.neoforged.neoforge.common.world;

import java.util.Set;

import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    public MobSpawnSettingsBuilder() {
    }

    // A builder holding the settings' spawns, each with its weight.
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : original.getSpawnerTypes()) {
            original.getMobs(category).unwrap().forEach(getSpawner(category)::add);
        }
    }

    public Set<MobCategory> getSpawnerTypes() {
        return spawners.keySet();
    }

    public WeightedList.Builder<MobSpawnSettings.SpawnerData> getSpawner(MobCategory category) {
        return spawners.computeIfAbsent(category, c -> WeightedList.builder());
    }
}
