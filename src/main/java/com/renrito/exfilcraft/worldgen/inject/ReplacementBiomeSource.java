package com.renrito.exfilcraft.worldgen.inject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.PerlinSimplexNoise;

/**
 * Wraps a dimension's biome source and lays replacements over it, driven by
 * {@link RuBiomePlacements}:
 *
 *   FORCE   — placed wherever its climate band matches, independent of the wrapped source,
 *             optionally limited to part of a warped Voronoi cell field by a {@link CellGate}.
 *   TOGGLE  — replaces a target biome of the wrapped source outright when its climate matches.
 *   other   — weighted variation over a target biome, picked per Voronoi cell against the
 *             target's own fixed weight of 100.
 *
 * Serializes as the wrapped source plus the dimension name, which selects the row table.
 */
public class ReplacementBiomeSource extends BiomeSource {

    /**
     * The row table is not serialized. It is rebuilt from the dimension name on decode, with
     * biomes resolved through the ops' biome getter.
     */
    public static final MapCodec<ReplacementBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(
                    BiomeSource.CODEC.fieldOf("wrapped").forGetter(s -> s.wrapped),
                    Codec.STRING.fieldOf("dimension").forGetter(s -> s.dimension),
                    RegistryOps.retrieveGetter(Registries.BIOME)
            ).apply(i, i.stable(ReplacementBiomeSource::new)));

    /**
     * Voronoi grid pitch in blocks.
     */
    private static final double CELL = 500.0;
    /**
     * Warp noise is scaled by this many blocks before it shifts the sample point.
     */
    private static final double WARP = 30.0;
    /**
     * Warp noise is sampled at block coordinate / 700, so the warp varies over hundreds of blocks.
     */
    private static final double WARP_SCALE = 700.0;
    /**
     * Inferno regions come to roughly 500 / 0.7 ≈ 714 blocks.
     */
    private static final double INFERNO_XZ_SCALE = 0.7;
    /**
     * Only inferno cells whose value is at least 0.9 of the [0, 1) range pass.
     */
    private static final double INFERNO_THRESHOLD = 0.9;
    /**
     * Warp noise and cell hashes use fixed seeds and never the world seed, so the cell layout is
     * the same in every world.
     */
    private static final long WARP_SEED_X = 1847215299L;
    private static final long WARP_SEED_Z = 431476783L;
    private static final int REGION_SALT = 1380271945;
    private static final int INFERNO_SALT = 1229866578;

    /** Per-biome cell gate for a FORCE row. With {@code CELL = 500} the grid pitch is 500 blocks,
     *  so a scale of {@code s} yields regions of roughly {@code 500/s} blocks. */
    private static final Map<String, CellGate> FORCE_GATES = Map.of(
            "inferno", new CellGate(INFERNO_XZ_SCALE, INFERNO_SALT, INFERNO_THRESHOLD));

    private record ResolvedRow(RuBiomePlacements.Row row, Holder<Biome> biome) {}
    private record CellGate(double xzScale, int salt, double threshold) {}
    private record ForcedRow(ResolvedRow resolved, CellGate gate) {}

    private final BiomeSource wrapped;
    private final String dimension;
    private final List<ResolvedRow> rows;
    /** Non-FORCE rows indexed by target biome key, built once so {@link #getNoiseBiome} does no
     *  scanning. FORCE rows are scanned per sample. */
    private final Map<ResourceKey<Biome>, List<ResolvedRow>> byTarget;
    private final List<ForcedRow> forced;

    /**
     * Three octaves, at levels -2, -1 and 0.
     */
    private final PerlinSimplexNoise warpX =
            new PerlinSimplexNoise(RandomSource.create(WARP_SEED_X), List.of(-2, -1, 0));
    private final PerlinSimplexNoise warpZ =
            new PerlinSimplexNoise(RandomSource.create(WARP_SEED_Z), List.of(-2, -1, 0));

    public ReplacementBiomeSource(BiomeSource wrapped, String dimension, HolderGetter<Biome> biomes) {
        List<RuBiomePlacements.Row> table = switch (dimension) {
            case "overworld" -> RuBiomePlacements.OVERWORLD;
            case "nether" -> RuBiomePlacements.NETHER;
            default -> throw new IllegalArgumentException(
                    "ReplacementBiomeSource dimension must be \"overworld\" or \"nether\", got " + dimension);
        };
        this.wrapped = wrapped;
        this.dimension = dimension;
        List<ResolvedRow> resolved = new ArrayList<>(table.size());
        Map<ResourceKey<Biome>, List<ResolvedRow>> byTarget = new HashMap<>();
        List<ForcedRow> forced = new ArrayList<>(2);
        for (RuBiomePlacements.Row r : table) {
            // A row naming a biome missing from the registry fails construction, and with it
            // decoding.
            ResolvedRow rr = new ResolvedRow(r, biomes.getOrThrow(
                    ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", r.biome()))));
            resolved.add(rr);
            if (r.mode() == RuBiomePlacements.Mode.FORCE) {
                // A FORCE biome with no gate entry gets null here, meaning ungated.
                forced.add(new ForcedRow(rr, FORCE_GATES.get(r.biome())));
            } else {
                // A row with several targets is indexed under each one.
                for (ResourceKey<Biome> t : r.targets()) {
                    byTarget.computeIfAbsent(t, k -> new ArrayList<>(3)).add(rr);
                }
            }
        }
        this.rows = List.copyOf(resolved);
        this.byTarget = Map.copyOf(byTarget);
        this.forced = List.copyOf(forced);
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Lists every row biome, which is what the round-trip check looks for. Wrapped biomes stay
        // listed even where they get replaced.
        return Stream.concat(wrapped.possibleBiomes().stream(), rows.stream().map(ResolvedRow::biome));
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // A quart is 4 blocks, so quartX 10 becomes blockX 40.
        int blockX = QuartPos.toBlock(quartX);
        int blockZ = QuartPos.toBlock(quartZ);
        Climate.TargetPoint climate = null; // sampled only when some row needs it

        // FORCE first: independent of the wrapped source. Its confinement is its climate band.
        if (!forced.isEmpty()) {
            climate = sampler.sample(quartX, quartY, quartZ);
            // Table order decides. The first FORCE row that passes wins.
            for (int i = 0; i < forced.size(); i++) {
                ForcedRow f = forced.get(i);
                if (!climatePasses(f.resolved().row().climate(), climate)) continue;
                CellGate gate = f.gate();
                // Without a gate the row takes its whole climate band; with one, only cells whose
                // value reaches the threshold.
                if (gate == null
                        || !(cellValue(blockX * gate.xzScale(), blockZ * gate.xzScale(), gate.salt()) < gate.threshold())) {
                    return f.resolved().biome();
                }
            }
        }

        Holder<Biome> base = wrapped.getNoiseBiome(quartX, quartY, quartZ, sampler);
        ResourceKey<Biome> baseKey = base.unwrapKey().orElse(null);
        if (baseKey == null) return base;           // direct holder, not a registry entry: never index-mapped
        List<ResolvedRow> candidates = byTarget.get(baseKey);
        if (candidates == null) return base;

        // A TOGGLE row that passes its climate check replaces the base outright; the other passing
        // rows share weighted variation against the base's fixed weight of 100.
        int extra = 0;
        for (int i = 0; i < candidates.size(); i++) {
            ResolvedRow r = candidates.get(i);
            // An empty climate map always passes, and in that case no sample is taken.
            if (!r.row().climate().isEmpty()) {
                if (climate == null) climate = sampler.sample(quartX, quartY, quartZ);
                if (!climatePasses(r.row().climate(), climate)) continue;
            }
            // The first passing TOGGLE in index order wins, whatever weights were counted before
            // it.
            if (r.row().mode() == RuBiomePlacements.Mode.TOGGLE) return r.biome();
            extra += r.row().weight();
        }
        if (extra == 0) return base;
        // All targets share one cell field, with unscaled coordinates and REGION_SALT. For
        // example, weights 25 and 75 give a pick in [0, 200): below 100 is base, [100, 125) the
        // first row, [125, 200) the second.
        double pick = cellValue(blockX, blockZ, REGION_SALT) * (100 + extra);
        if (pick < 100) return base;                // the base holds its share of the palette
        double acc = 100;
        for (int i = 0; i < candidates.size(); i++) {
            ResolvedRow r = candidates.get(i);
            // Only rows that passed their climate check above take part in the pick.
            if (!r.row().climate().isEmpty() && !climatePasses(r.row().climate(), climate)) continue;
            if (r.row().mode() == RuBiomePlacements.Mode.TOGGLE) continue; // already handled in the toggle pass
            acc += r.row().weight();
            if (pick < acc) return r.biome();
        }
        return base;
    }

    /** Climate check in Climate.Parameter units (÷10000), inclusive at both ends, over every axis
     *  the row lists. */
    private static boolean climatePasses(Map<RuBiomePlacements.Param, RuBiomePlacements.Range> climate,
                                         Climate.TargetPoint point) {
        for (Map.Entry<RuBiomePlacements.Param, RuBiomePlacements.Range> e : climate.entrySet()) {
            double v = switch (e.getKey()) {
                // Parameter values are scaled by 10000, so 5000 becomes 0.5 in the row's range
                // units.
                case TEMPERATURE -> point.temperature() / 10000.0;
                case HUMIDITY -> point.humidity() / 10000.0;
                case CONTINENTALNESS -> point.continentalness() / 10000.0;
                case EROSION -> point.erosion() / 10000.0;
                case WEIRDNESS -> point.weirdness() / 10000.0;
                case DEPTH -> point.depth() / 10000.0;
            };
            RuBiomePlacements.Range r = e.getValue();
            // Both bounds are inclusive. A value equal to min or max passes.
            if (v < r.min() || v > r.max()) return false;
        }
        return true;
    }

    private static final int SALT_X = 0x68E31DA4, SALT_Z = 0xB5297A4D;
    private static final int CELL_PRIME_X = 668265261, CELL_PRIME_Z = 374761393;

    /** Voronoi over the domain-warped coordinate. Each grid cell places one jittered point; a
     *  position takes the hash of the nearest point's cell, so regions are irregular but consistent
     *  and world-anchored. Returns a value in [0, 1). */
    private double cellValue(double x, double z, int salt) {
        // Both warp axes are sampled at the same point, so the shift is a smooth 2D displacement.
        double wx = x + warpX.getValue(x / WARP_SCALE, z / WARP_SCALE, true) * WARP;
        double wz = z + warpZ.getValue(x / WARP_SCALE, z / WARP_SCALE, true) * WARP;

        // floor keeps negative coordinates in the correct cell: wx = -1 lands in cell -1, not 0.
        int cx = Mth.floor(wx / CELL);
        int cz = Mth.floor(wz / CELL);
        double best = Double.MAX_VALUE;
        int bestHash = 0;
        // Searches the 3×3 block of cells around the sample.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int px = cx + dx;
                int pz = cz + dz;
                // Each cell's point sits at a hashed offset in [0, 1) of its own cell. Separate
                // salts for x and z decorrelate the two offsets.
                double fx = (px + norm(hash(px, pz, salt ^ SALT_X))) * CELL;
                double fz = (pz + norm(hash(px, pz, salt ^ SALT_Z))) * CELL;
                double d = (fx - wx) * (fx - wx) + (fz - wz) * (fz - wz);
                // Strict less-than means that on a tie the first cell found keeps the win.
                if (d < best) {
                    best = d;
                    bestHash = hash(px, pz, salt);
                }
            }
        }
        return norm(bestHash);
    }

    /**
     * Masking the sign bit gives [0, 2^31), so the result is in [0, 1). For example, -1 maps to
     * just under 1.
     */
    private static double norm(int h) { return (h & Integer.MAX_VALUE) / 2147483648.0; }

    private static int hash(int x, int z, int seed) {
        // Int multiplication wraps on overflow, so any cell coordinate hashes without error.
        int h = x * CELL_PRIME_X + z * CELL_PRIME_Z + seed * 0x9E3779B9; // cheap integer avalanche
        h ^= h >>> 15; h *= 0x2C1B3C6D;
        h ^= h >>> 12; h *= 0x297A2D39;
        h ^= h >>> 15;
        return h;
    }
}
