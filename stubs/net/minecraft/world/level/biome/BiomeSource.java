// Stand-in for Minecraft's class BiomeSource: picks the biome at a quart position (getNoiseBiome is the subclass's code) and searches for one.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelHeightAccessor;
import org.jetbrains.annotations.Nullable;

public abstract class BiomeSource {
    // {"type": "<biome source type id>", ...fields of that type}
    public static final Codec<BiomeSource> CODEC = BuiltInRegistries.BIOME_SOURCE.byNameCodec()
            .dispatch("type", BiomeSource::codec, Function.identity());

    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) {
            possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /**
     * The first match on the nearest ring: rings of {@code horizontalStep} out to {@code radius} around the origin, each
     * column sampled at the origin's height, then {@code verticalStep} above and below it within the level.
     */
    @Nullable
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(BlockPos origin, int radius, int horizontalStep, int verticalStep,
            Predicate<Holder<Biome>> allowed, Climate.Sampler sampler, LevelHeightAccessor level) {
        int h = Math.max(1, horizontalStep);
        int v = Math.max(1, verticalStep);
        for (int r = 0; r <= radius; r += h) {
            for (int dx = -r; dx <= r; dx += h) {
                // Only the ring's edge: its inside was searched on the smaller rings.
                for (int dz = -r; dz <= r; dz += Math.abs(dx) == r ? h : Math.max(h, 2 * r)) {
                    int x = origin.getX() + dx;
                    int z = origin.getZ() + dz;
                    for (int i = 0; ; i++) {
                        int dy = (i + 1) / 2 * v * (i % 2 == 0 ? 1 : -1);
                        int y = origin.getY() + dy;
                        if (Math.abs(dy) > level.getHeight()) break;
                        if (y < level.getMinY() || y > level.getMaxY()) continue;
                        Holder<Biome> biome = getNoiseBiome(x >> 2, y >> 2, z >> 2, sampler);
                        if (allowed.test(biome)) return Pair.of(new BlockPos(x, y, z), biome);
                    }
                }
            }
        }
        return null;
    }
}
