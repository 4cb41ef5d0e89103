// Stand-in for Minecraft's class MobSpawnSettings: the weighted mob spawns of a biome, per mob category.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());
    // A biome file's "spawners": per category name, each spawn's entity type, weight and group size.
    private static final Codec<Weighted<SpawnerData>> SPAWN_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(w -> w.value().type()),
            Codec.INT.fieldOf("weight").forGetter(Weighted::weight),
            Codec.INT.fieldOf("minCount").forGetter(w -> w.value().minCount()),
            Codec.INT.fieldOf("maxCount").forGetter(w -> w.value().maxCount())
    ).apply(i, (type, weight, min, max) -> new Weighted<>(new SpawnerData(type, min, max), weight)));
    private static final Codec<MobCategory> CATEGORY_CODEC = Codec.STRING.comapFlatMap(name -> Arrays.stream(MobCategory.values())
            .filter(c -> c.getName().equals(name)).findFirst().map(DataResult::success)
            .orElseGet(() -> DataResult.error(() -> "Unknown mob category " + name)), MobCategory::getName);
    public static final MapCodec<MobSpawnSettings> CODEC = Codec.unboundedMap(CATEGORY_CODEC, SPAWN_CODEC.listOf())
            .optionalFieldOf("spawners", Map.of()).xmap(MobSpawnSettings::fromLists, MobSpawnSettings::toLists);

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

    private static MobSpawnSettings fromLists(Map<MobCategory, List<Weighted<SpawnerData>>> lists) {
        Map<MobCategory, WeightedList<SpawnerData>> out = new LinkedHashMap<>();
        lists.forEach((category, spawns) -> out.put(category, WeightedList.of(spawns)));
        return new MobSpawnSettings(out);
    }

    private Map<MobCategory, List<Weighted<SpawnerData>>> toLists() {
        Map<MobCategory, List<Weighted<SpawnerData>>> out = new LinkedHashMap<>();
        spawners.forEach((category, spawns) -> out.put(category, spawns.unwrap()));
        return out;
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
