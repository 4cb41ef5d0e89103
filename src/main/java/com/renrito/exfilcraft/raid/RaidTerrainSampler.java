package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.EndBiomes;
import com.renrito.exfilcraft.dimension.RuBiomes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Samples a raid dimension's <em>actual biome + terrain</em> and reduces it to a flat grid of
 * {@code 0xAARRGGBB} colors for a map background. The work is expensive, so it runs
 * <em>asynchronously</em> on a worker. Results are kept in a small bounded cache keyed by
 * dimension and salt, so repeated requests don't resample.
 *
 * <p>Sampled straight from the chunk generator — no chunks are loaded. The per-dimension
 * {@link Theme} (supplied by the caller) shapes the colour: biome hue + terrain-height shading for
 * the Overworld, flat biome tint for the Nether, height-shaded table colours for the End, and a
 * single height-shaded hue for the deep dark. The pure-sampling statics ({@link #oceanFraction},
 * {@link #biomeColor}) can be used without the cache.
 */
public final class RaidTerrainSampler {

    private RaidTerrainSampler() {
    }

    /** How a dimension's map background is colored — what "nature" means for that world. */
    public enum Theme { OVERWORLD, NETHER, END, DEEP_DARK }

    /** A sampled cell grid: {@code argb} is {@code resolution × resolution}, row-major, ARGB. */
    public record Grid(int resolution, int[] argb) {
    }

    /** Bounded LRU of sampled grids. */
    private static final int CACHE_CAP = 8;
    /**
     * With access order (true), get() moves an entry to most-recent, so reads also mutate the map.
     * That is why the synchronized wrapper is needed while the worker puts.
     */
    private static final Map<String, Grid> CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, Grid>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Grid> eldest) {
                    // Once a ninth entry is inserted, the least recently used one is evicted.
                    return size() > CACHE_CAP;
                }
            });
    /**
     * Keys that are queued or running, so repeated requests before a result lands don't queue
     * duplicate samples.
     */
    private static final Set<String> INFLIGHT = ConcurrentHashMap.newKeySet();

    /** Single daemon background worker for async sampling. */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread, so a pending sample never keeps the JVM alive at shutdown.
        Thread t = new Thread(r, "exfilcraft-terrain-sampler");
        t.setDaemon(true);
        return t;
    });

    private static String key(ServerLevel raid, int salt) {
        // The key holds only dimension and salt. A request with a different theme, origin, size or
        // resolution under the same key returns the earlier grid, so the salt must change when
        // those do.
        return raid.dimension().identifier() + "#" + salt;
    }

    /** Cached grid for this raid, or {@code null} if not yet sampled (or evicted). */
    public static Grid cached(ServerLevel raid, int salt) {
        return CACHE.get(key(raid, salt));
    }

    /**
     * Kick off an async sample for this raid if it isn't cached or already in flight. The
     * generator, biome source, random state and sea level are captured here for the worker.
     */
    public static void precompute(ServerLevel raid, int salt, Theme theme,
                                  int originX, int originZ, int mapSize, int resolution) {
        String k = key(raid, salt);
        if (CACHE.containsKey(k)) {
            return;
        }
        if (!INFLIGHT.add(k)) {
            return; // already being sampled
        }
        final ChunkGenerator gen = raid.getChunkSource().getGenerator();
        final RandomState rand = raid.getChunkSource().randomState();
        final BiomeSource biomeSource = gen.getBiomeSource();
        final LevelHeightAccessor heights = raid;
        final int sea = raid.getSeaLevel();
        POOL.execute(() -> {
            try {
                // Any failure is logged and leaves no cache entry, so a later precompute for the
                // same key tries again.
                CACHE.put(k, sample(gen, rand, biomeSource, heights, sea, theme,
                        originX, originZ, mapSize, resolution));
            } catch (Throwable t) {
                ExfilCraft.LOGGER.error("Raid terrain sample failed for {}", k, t);
            } finally {
                // Runs even on failure. Otherwise the key would stay in flight and block every
                // future request for it.
                INFLIGHT.remove(k);
            }
        });
    }

    /**
     * Synchronous full sample (heavy — {@link #precompute} runs it off the main thread).
     */
    public static Grid sample(ChunkGenerator gen, RandomState rand, BiomeSource biomeSource,
                              LevelHeightAccessor heights, int seaLevel, Theme theme,
                              int originX, int originZ, int mapSize, int resolution) {
        Climate.Sampler sampler = rand.sampler();
        int half = mapSize / 2;
        // At least 8 cells per side, whatever resolution asks for.
        int n = Math.max(8, resolution);
        int[] hgt = new int[n * n];
        @SuppressWarnings("unchecked")
        Holder<Biome>[] biomes = new Holder[n * n];

        // Parallel across rows — the height + biome queries are the cost.
        IntStream.range(0, n).parallel().forEach(gz -> {
            // Each row task writes only its own indices gz*n+gx, so hgt and biomes need no
            // locking.
            for (int gx = 0; gx < n; gx++) {
                // Sample points sit at cell centres. For example, with mapSize 512, n 8 and origin
                // 0, half is 256, gx 0 gives -224 and gx 7 gives 224.
                int wx = originX - half + (int) Math.round((gx + 0.5) / n * mapSize);
                int wz = originZ - half + (int) Math.round((gz + 0.5) / n * mapSize);
                // OCEAN_FLOOR_WG ignores water, so a height below sea level marks a submerged
                // column.
                int h = gen.getBaseHeight(wx, wz, Heightmap.Types.OCEAN_FLOOR_WG, heights, rand);
                int idx = gz * n + gx;
                hgt[idx] = h;
                // A shift by 2 converts block coordinates to the 4-block biome grid, flooring
                // negatives.
                biomes[idx] = biomeSource.getNoiseBiome(wx >> 2, h >> 2, wz >> 2, sampler);
            }
        });

        // The height range is taken over this grid only, so land shading is relative to the
        // sampled area, not absolute.
        int minH = Integer.MAX_VALUE;
        int maxH = Integer.MIN_VALUE;
        for (int h : hgt) {
            if (h < minH) {
                minH = h;
            }
            if (h > maxH) {
                maxH = h;
            }
        }

        int[] argb = new int[hgt.length];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = cellColor(theme, biomes[i], hgt[i], seaLevel, minH, maxH);
        }
        return new Grid(n, argb);
    }

    /**
     * The fraction (0..1) of an {@code n×n} sample of the region (at least 4 per side) whose biome
     * at sea level is an ocean. Uses the same noise sampler as {@link #sample}, but at a single Y,
     * so it is far cheaper than a full {@code sample}.
     */
    public static double oceanFraction(ChunkGenerator gen, RandomState rand, BiomeSource biomeSource,
                                       int seaLevel, int originX, int originZ, int mapSize, int res) {
        Climate.Sampler sampler = rand.sampler();
        int half = mapSize / 2;
        // At least 4 samples per side.
        int n = Math.max(4, res);
        // Sea level in biome-grid units. For example, 63 >> 2 is 15.
        int y = seaLevel >> 2;
        int ocean = 0;
        for (int gz = 0; gz < n; gz++) {
            for (int gx = 0; gx < n; gx++) {
                int wx = originX - half + (int) Math.round((gx + 0.5) / n * mapSize);
                int wz = originZ - half + (int) Math.round((gz + 0.5) / n * mapSize);
                if (biomeSource.getNoiseBiome(wx >> 2, y, wz >> 2, sampler).is(BiomeTags.IS_OCEAN)) {
                    ocean++;
                }
            }
        }
        // For example, a 16×16 sample with 64 ocean cells gives 0.25.
        return (double) ocean / (n * n);
    }

    /**
     * A single biome-flat map color at one column — the biome hue at sea level, with no relief
     * shading. Cheap: one biome query, the same sampler the grid uses.
     */
    public static int biomeColor(BiomeSource biomeSource, RandomState rand, int seaLevel,
                                 int blockX, int blockZ) {
        Holder<Biome> biome = biomeSource.getNoiseBiome(blockX >> 2, seaLevel >> 2, blockZ >> 2,
                rand.sampler());
        // Ported biomes take their own hue; all others fall back to the generic families below.
        OptionalInt ported = RuBiomes.colorOf(biome);
        int base;
        if (ported.isPresent()) {
            base = ported.getAsInt();
        } else if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)) {
            // First match wins, so order matters. The cold check sits before mountains, so cold
            // mountain biomes get the snow hue.
            base = 0x3A6BD8;
        } else if (biome.is(BiomeTags.IS_BEACH)) {
            base = 0xE7DCB0;
        } else if (biome.is(BiomeTags.IS_BADLANDS)) {
            base = 0xB7632B;
        } else if (biome.is(BiomeTags.IS_JUNGLE)) {
            base = 0x2E7D1E;
        } else if (biome.is(BiomeTags.IS_SAVANNA)) {
            base = 0x9BA24B;
        } else if (biome.is(BiomeTags.IS_TAIGA)) {
            base = 0x3A6B47;
        } else if (biome.is(BiomeTags.IS_FOREST)) {
            base = 0x4A8B3A;
        } else if (biome.value().getBaseTemperature() < 0.15f) {
            base = 0xE8EEF2;
        } else if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) {
            base = 0x8A8A86;
        } else if (biome.value().getBaseTemperature() > 1.5f) {
            base = 0xD9C27A;
        } else {
            base = 0x76A85A;
        }
        // A fixed 0.9 factor stands in for the height shading the grid applies.
        return shade(base, 0.9);
    }

    private static int cellColor(Theme theme, Holder<Biome> biome, int height, int seaLevel,
                                 int minH, int maxH) {
        return switch (theme) {
            case OVERWORLD -> overworldColor(biome, height, seaLevel, minH, maxH);
            case NETHER -> netherColor(biome);
            case END -> endColor(biome, height, minH, maxH);
            case DEEP_DARK -> deepDarkColor(height, minH, maxH);
        };
    }

    /**
     * Overworld: a biome hue family, with depth shading for water and terrain-height shading for
     * land — low ground reads darker than peaks, and oceans darken from shore to deep. Land
     * brightness follows elevation across the raid's full range, quantized to a few steps.
     */
    private static int overworldColor(Holder<Biome> biome, int height, int seaLevel, int minH, int maxH) {
        int base;
        // Ported biomes take priority over the generic families and the water branch; their hue
        // is only height-shaded.
        OptionalInt ported = RuBiomes.colorOf(biome);
        if (ported.isPresent()) {
            base = ported.getAsInt();
        } else if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER) || height < seaLevel) {
            // Depth saturates at 24 blocks. For example, sea 63 and height 51 give 0.5, which
            // quantizes to 4/7 and a brightness of about 0.77.
            double depth = clamp01((seaLevel - height) / 24.0);
            double bright = 1.0 - 0.4 * quantize(depth);
            return shade(0x3A6BD8, bright);
        } else if (biome.is(BiomeTags.IS_BEACH)) {
            base = 0xE7DCB0;
        } else if (biome.is(BiomeTags.IS_BADLANDS)) {
            base = 0xB7632B;
        } else if (biome.is(BiomeTags.IS_JUNGLE)) {
            base = 0x2E7D1E;
        } else if (biome.is(BiomeTags.IS_SAVANNA)) {
            base = 0x9BA24B;
        } else if (biome.is(BiomeTags.IS_TAIGA)) {
            base = 0x3A6B47;
        } else if (biome.is(BiomeTags.IS_FOREST)) {
            base = 0x4A8B3A;
        } else if (biome.value().getBaseTemperature() < 0.15f) {
            base = 0xE8EEF2;
        } else if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) {
            base = 0x8A8A86;
        } else if (biome.value().getBaseTemperature() > 1.5f) {
            base = 0xD9C27A;
        } else {
            base = 0x76A85A;
        }
        // At least 1, so a perfectly flat grid doesn't divide by zero.
        double span = Math.max(1, maxH - minH);
        double t = quantize(clamp01((height - minH) / span));
        // Brightness runs from 0.7 to 1.15. Above 1, bright channels clip at 255; for example, 232
        // × 1.15 would be 266.
        double bright = 0.7 + 0.45 * t;
        return shade(base, bright);
    }

    /**
     * Nether: the biome's signature tint (ported biomes first, then the vanilla Nether biomes by
     * registry key), with no height shading.
     */
    private static int netherColor(Holder<Biome> biome) {
        OptionalInt ported = RuBiomes.colorOf(biome);
        int base;
        if (ported.isPresent()) {
            base = ported.getAsInt();
        } else if (biome.is(Biomes.CRIMSON_FOREST)) {
            base = 0x8C1D1D;
        } else if (biome.is(Biomes.WARPED_FOREST)) {
            base = 0x1C6E6A;
        } else if (biome.is(Biomes.SOUL_SAND_VALLEY)) {
            base = 0x4A3B2A;
        } else if (biome.is(Biomes.BASALT_DELTAS)) {
            base = 0x3A3A40;
        } else {
            base = 0x5A1A1A;
        }
        // A factor of 1.0 leaves the colour unchanged and only adds opaque alpha.
        return shade(base, 1.0);
    }

    /**
     * Sample heights below this are treated as empty void in the End and painted a flat colour
     * in {@link #endColor}.
     */
    private static final int END_VOID_HEIGHT = 32;
    /**
     * Already carries alpha and is returned as is, not through shade.
     */
    private static final int END_VOID_COLOR = 0xFF0B0A10;

    /**
     * End: void columns get a flat colour. Land takes its colour from the {@link EndBiomes} table
     * when the biome is listed, otherwise a highlands/midlands hue or a default end-stone hue,
     * shaded by the sampled height above the void floor.
     */
    private static int endColor(Holder<Biome> biome, int height, int minH, int maxH) {
        // Void first: flat and unshaded, so the void edge stays sharp.
        if (height < END_VOID_HEIGHT) {
            return END_VOID_COLOR;
        }
        Integer tableColor = null;
        // The first listed entry whose key the biome matches wins.
        for (EndBiomes.Entry entry : EndBiomes.ALL) {
            if (biome.is(entry.key())) {
                tableColor = entry.mapColor();
                break;
            }
        }
        int base;
        if (tableColor != null) {
            base = tableColor;
        } else if (biome.is(Biomes.END_HIGHLANDS) || biome.is(Biomes.END_MIDLANDS)) {
            base = 0xC9B6D6;
        } else {
            base = 0xDAD7A0;
        }
        // Elevation brightness across the band above the void floor, quantized so adjacent
        // samples don't streak. The floor clamp keeps the range valid when minH is below it.
        int floor = Math.max(minH, END_VOID_HEIGHT);
        // Because the floor is at least 32, heights near the void edge start at the dark end of
        // the range.
        double span = Math.max(1, maxH - floor);
        double t = quantize(clamp01((height - floor) / span));
        double bright = 0.7 + 0.45 * t;
        return shade(base, bright);
    }

    /** Dark slate hue used for every deep-dark cell. */
    private static final int DEEP_DARK_BASE = 0x2A2E33;

    /** Deep dark: one dark hue, brightened with terrain height. */
    private static int deepDarkColor(int height, int minH, int maxH) {
        int base = DEEP_DARK_BASE;
        double span = Math.max(1, maxH - minH);
        double t = quantize(clamp01((height - minH) / span));
        // A narrower brightness band than land, from 0.75 to 1.1, so the deep dark stays dim.
        double bright = 0.75 + 0.35 * t;
        return shade(base, bright);
    }

    /**
     * Quantize a 0..1 shading fraction to 8 steps, so neighbouring cells of similar height share
     * one tone.
     */
    private static double quantize(double t) {
        // Produces 8 levels: 0, 1/7, …, 1. For example, 0.3 becomes 2.1, which rounds to 2 and
        // gives about 0.286.
        return Math.round(clamp01(t) * 7) / 7.0;
    }

    /** Clamp a shading fraction to [0, 1]. */
    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /** Scale a 0xRRGGBB color's brightness, return opaque ARGB. */
    private static int shade(int base, double factor) {
        // The cast truncates toward zero, and each channel is masked, so any alpha bits in base
        // are ignored.
        int r = clampByte((int) (((base >> 16) & 0xFF) * factor));
        int g = clampByte((int) (((base >> 8) & 0xFF) * factor));
        int b = clampByte((int) ((base & 0xFF) * factor));
        // Alpha is always forced to fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clampByte(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

}
