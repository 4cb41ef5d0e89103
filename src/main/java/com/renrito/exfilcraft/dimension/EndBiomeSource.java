package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.synth.PerlinSimplexNoise;

/**
 * The Raid-End biome source. Chunks within {@link #HEART_RADIUS_CHUNKS} of the origin get the Heart
 * biome; elsewhere the band is chosen from the sampler's {@code erosion} density at the chunk centre,
 * and the flavour within a band is picked by hashing warped {@link #CELL}-wide cells, so biomes form
 * coherent regions with curved borders.
 */
public class EndBiomeSource extends BiomeSource {

    /** Radius, in chunks, of the Heart region around the origin. */
    private static final int HEART_RADIUS_CHUNKS = 16;
    /** Side of a flavour cell, in blocks. */
    private static final double CELL = 340.0;
    /** Warp amplitude and noise scale, in blocks. */
    private static final double WARP = 130.0;
    private static final double WARP_SCALE = 700.0;
    /**
     * Fixed seeds, so the warp field is the same in every world whatever the world seed.
     */
    private static final long WARP_SEED_X = 1031866341L;
    private static final long WARP_SEED_Z = 1546293687L;

    /**
     * Only the biome getter is encoded. The palette comes from EndBiomes, not from saved data.
     */
    public static final MapCodec<EndBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(RegistryOps.retrieveGetter(Registries.BIOME)).apply(i, i.stable(EndBiomeSource::create)));

    private final Holder<Biome> heart;
    private final Map<EndBiomes.Band, List<Holder<Biome>>> byBand;
    private final List<Holder<Biome>> all;
    /** Noise fields that displace the sample position before the cell lookup. */
    private final PerlinSimplexNoise warpX =
            new PerlinSimplexNoise(RandomSource.create(WARP_SEED_X), List.of(-2, -1, 0));
    private final PerlinSimplexNoise warpZ =
            new PerlinSimplexNoise(RandomSource.create(WARP_SEED_Z), List.of(-2, -1, 0));

    public static EndBiomeSource create(HolderGetter<Biome> biomes) {
        Map<EndBiomes.Band, List<Holder<Biome>>> byBand = new EnumMap<>(EndBiomes.Band.class);
        List<Holder<Biome>> all = new ArrayList<>();
        for (EndBiomes.Band band : EndBiomes.Band.values()) {
            List<Holder<Biome>> holders = new ArrayList<>();
            for (EndBiomes.Entry entry : EndBiomes.of(band)) {
                // Throws if any palette biome is not registered.
                Holder<Biome> h = biomes.getOrThrow(entry.key());
                holders.add(h);
                all.add(h);
            }
            // EndBiomes.of never returns an empty list, so every band has at least one holder.
            // getFirst below and the index pick rely on that.
            byBand.put(band, List.copyOf(holders));
        }
        return new EndBiomeSource(byBand, List.copyOf(all));
    }

    private EndBiomeSource(Map<EndBiomes.Band, List<Holder<Biome>>> byBand, List<Holder<Biome>> all) {
        this.byBand = byBand;
        this.all = all;
        this.heart = byBand.get(EndBiomes.Band.HEART).getFirst();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() { return all.stream(); }

    @Override
    protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        int x = QuartPos.toBlock(quartX);
        int y = QuartPos.toBlock(quartY);
        int z = QuartPos.toBlock(quartZ);
        // Quart to block to chunk: quart 10 is block 40, which is chunk 2.
        int cx = SectionPos.blockToSectionCoord(x);
        int cz = SectionPos.blockToSectionCoord(z);
        // Long arithmetic keeps the squares from overflowing far from the origin. With a radius of
        // 16 the limit is 256: chunk (11,11) gives 242 and is Heart, while (12,12) gives 288 and
        // is not.
        if ((long) cx * cx + (long) cz * cz <= (long) HEART_RADIUS_CHUNKS * HEART_RADIUS_CHUNKS) {
            return heart;
        }
        // Sample the island density at the chunk centre so the biome is uniform per chunk.
        int sx = cx * 16 + 8;
        int sz = cz * 16 + 8;
        double density = sampler.erosion().compute(new DensityFunction.SinglePointContext(sx, y, sz));
        // Band thresholds on the island density.
        EndBiomes.Band band = density > 0.25 ? EndBiomes.Band.HIGHLANDS
                : density >= -0.0625 ? EndBiomes.Band.MIDLANDS
                : density < -0.21875 ? EndBiomes.Band.ISLANDS
                : EndBiomes.Band.BARRENS;
        List<Holder<Biome>> options = byBand.get(band);
        // The band ordinal is the salt, so bands pick from the same cell independently. Reordering
        // Band changes which flavour every cell gets.
        int idx = flavourIndex(sx, sz, options.size(), band.ordinal());
        return options.get(idx);
    }

    /** Flavour index ({@code 0..count-1}) for a position: the position is warped by up to {@link #WARP},
     * snapped to a {@link #CELL}-wide cell, then hashed with the band salt. */
    private int flavourIndex(int x, int z, int count, int salt) {
        // A single-option band needs no noise sampling.
        if (count <= 1) return 0;
        // Noise is sampled at block / 700, so block 700 samples at 1.0.
        double wx = x + warpX.getValue(x / WARP_SCALE, z / WARP_SCALE, true) * WARP;
        double wz = z + warpZ.getValue(x / WARP_SCALE, z / WARP_SCALE, true) * WARP;
        // Floor snapping: a warped x of 339.9 is cell 0, 340 is cell 1 and -0.1 is cell -1.
        // floorMod keeps the index non-negative when the hash is negative.
        return Math.floorMod(hash(Mth.floor(wx / CELL), Mth.floor(wz / CELL), salt), count);
    }

    /** Deterministic integer hash of a cell and salt. */
    private static int hash(int cx, int cz, int salt) {
        // Multiplications wrap on int overflow, which is deterministic. Changing any constant
        // reshuffles every flavour cell.
        int h = cx * 0x27D4EB2D + cz * 0x165667B1 + salt * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        return h;
    }
}
