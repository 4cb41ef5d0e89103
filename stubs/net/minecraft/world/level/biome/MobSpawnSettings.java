// Stand-in for Minecraft's class MobSpawnSettings: the weighted mob spawns of a biome, per mob category.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());

    private final Map<MobCategory, WeightedList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedList<SpawnerData>> spawners) {
        this.spawners = Map.copyOf(spawners);
    }

    public WeightedList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, WeightedList.of());
    }

    public Set<MobCategory> getSpawnerTypes() {
        return spawners.keySet();
    }

    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
    }

    public static class Builder {
        protected final Map<MobCategory, WeightedList.Builder<SpawnerData>> spawners = new LinkedHashMap<>();

        public Builder addSpawn(MobCategory category, int weight, SpawnerData data) {
            spawners.computeIfAbsent(category, c -> WeightedList.builder()).add(data, weight);
            return this;
        }

        public MobSpawnSettings build() {
            Map<MobCategory, WeightedList<SpawnerData>> built = new LinkedHashMap<>();
            spawners.forEach((category, builder) -> built.put(category, builder.build()));
            return new MobSpawnSettings(built);
        }
    }
}
