/*
 * Estimates which monsters spawn around a point by sampling biomes at 17 points: the point itself
 * plus two rings of 8 at radii 48 and 112. Each point is clamped into the square window of
 * half-size half around (ox, oz). Each point's surface height selects a noise biome. Monster spawn
 * weights are then summed per type across all the points, leaving out three excluded types.
 * Pillagers are then raised to a minimum weight. The list is sorted by registry id and returned
 * unmodifiable.
 */
package com.renrito.exfilcraft.raid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public final class RaidBiomeMobs {
    private RaidBiomeMobs() {}

    /**
     * One monster type with its weight summed over all sample points.
     */
    public record Local(EntityType<?> type, int weight) {}

    private static final int[] RING_RADII = {48, 112};
    private static final int RING_POINTS = 8;
    /**
     * Types skipped even when a sampled biome lists them as monsters.
     */
    private static final Set<EntityType<?>> NOT_A_CONTRACT = Set.of(
            EntityTypes.SLIME, EntityTypes.OCELOT, EntityTypes.ZOMBIE_HORSE);
    /**
     * Percent of the heaviest summed weight that pillagers are raised to.
     */
    private static final int PILLAGER_SHARE = 10;

    public static List<Local> around(ServerLevel raid, int x, int z, int ox, int oz, int half) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState randomState =
                raid.getChunkSource().randomState();
        BiomeSource biomeSource = gen.getBiomeSource();
        Climate.Sampler sampler = randomState.sampler();
        int sea = raid.getSeaLevel();
        Map<EntityType<?>, Integer> totals = new LinkedHashMap<>();
        for (int[] at : samplePoints(x, z, ox, oz, half)) {
            // The height is raised to sea level, so an ocean point picks its biome at the water
            // surface rather than at the seabed.
            int y = Math.max(gen.getBaseHeight(at[0], at[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, raid, randomState), sea);
            // Noise biomes take quarter-block coordinates; the shift floors, so x = -5 becomes -2.
            Holder<Biome> biome = biomeSource.getNoiseBiome(
                    at[0] >> 2, y >> 2, at[1] >> 2, sampler);
            for (Weighted<MobSpawnSettings.SpawnerData> w : biome.value()
                    .getMobSettings().getMobs(MobCategory.MONSTER).unwrap()) {
                EntityType<?> type = w.value().type();
                if (NOT_A_CONTRACT.contains(type) || w.weight() <= 0) continue;
                // A type listed at many points builds up weight. A zombie entry of 95 seen at all
                // 17 points totals 1615.
                totals.merge(type, w.weight(), Integer::sum);
            }
        }
        // With no monsters found, the result is empty and no pillager entry is added.
        if (totals.isEmpty()) return List.of();
        int max = totals.values().stream().mapToInt(Integer::intValue).max().orElse(1);
        // Pillagers always get at least a PILLAGER_SHARE percent share of the heaviest weight
        totals.merge(EntityTypes.PILLAGER, Math.max(1, max * PILLAGER_SHARE / 100), Math::max);
        List<Local> out = new ArrayList<>(totals.size());
        totals.forEach((type, weight) -> out.add(new Local(type, weight)));
        // Sorting by registry id gives the same order however the points were visited.
        out.sort(Comparator.comparing(l ->
                BuiltInRegistries.ENTITY_TYPE.getKey(l.type()).toString()));
        return List.copyOf(out);
    }

    private static List<int[]> samplePoints(int x, int z, int ox, int oz, int half) {
        List<int[]> pts = new ArrayList<>(1 + RING_RADII.length * RING_POINTS);
        pts.add(clamp(x, z, ox, oz, half));
        for (int r : RING_RADII) {
            for (int i = 0; i < RING_POINTS; i++) {
                // The steps are 45 degrees apart. i = 0 gives (x + r, z), and at r = 48 the
                // diagonal offsets round 33.94 to 34.
                double a = 2 * Math.PI * i / RING_POINTS;
                pts.add(clamp(x + (int) Math.round(Math.cos(a) * r),
                        z + (int) Math.round(Math.sin(a) * r), ox, oz, half));
            }
        }
        return pts;
    }

    /**
     * Limits each coordinate to [o - half, o + half]; with ox = 0 and half = 100, x = 112 becomes
     * 100. Ring points past the edge can land on the same spot and be counted twice.
     */
    private static int[] clamp(int x, int z, int ox, int oz, int half) {
        return new int[] {
                Math.max(ox - half, Math.min(ox + half, x)),
                Math.max(oz - half, Math.min(oz + half, z))
        };
    }
}
