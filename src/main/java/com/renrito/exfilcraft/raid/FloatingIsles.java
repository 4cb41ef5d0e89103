/*
 * Generates floating sky islands in the raid level. It picks cluster anchors and lone floater
 * sites, lays each cluster out as one major isle ringed by 8 to 12 satellites, and builds every
 * isle block by block. Building is split into 16×16 column tiles queued through DeferredWork. A
 * shared countdown starts the dressing chain (ponds, trees, ground cover, underside points, vines
 * and amethyst, then an arena, cottage or ruin) once every tile job has run. Layout draws come
 * from RaidRng seeded by position, and noise seeds come from the overworld seed and the isle
 * centre. A Theme chosen from the biome under the anchor decides surface, soil, trees, plants and
 * vines.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SpeleothemBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SpeleothemThickness;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

public final class FloatingIsles {

    private FloatingIsles() {}

    /**
     * Main isle radius range, inclusive; layout and mainRadiusAt draw it as 32 + nextInt(49).
     */
    public static final int MAJOR_R_MIN = 32;
    public static final int MAJOR_R_MAX = 80;

    public static final int CLUSTER_REACH = 168;

    /**
     * Highest y an isle surface may reach: fillColumn clamps topY to it, domes are capped by it,
     * and satellite planes stay at least 5 below it.
     */
    private static final int SOLID_CEILING = 247;

    /**
     * Base heights of cluster isles lie in 175..215 inclusive, drawn as PLANE_MIN + nextInt(41).
     */
    private static final int PLANE_MIN = 175;
    private static final int PLANE_MAX = 215;

    /**
     * Isle undersides stop at least this many blocks above the ground height sampled at the
     * cluster anchor (Shape.tailFloor).
     */
    public static final int GROUND_CLEARANCE = 16;
    private static final int TILE = 16;
    /**
     * topOf, bottomOf and placeChest scan from plane + 26 down to plane - 4. A major dome rises at
     * most r/5 + 4 plus about 2.5 of ripple, so an 80-radius isle reaches about 23 above its plane
     * and stays inside the scan.
     */
    private static final int SCAN_ABOVE_PLANE = 26;

    /**
     * Radius range for lone floater isles, inclusive (8..18).
     */
    private static final int FLOATER_R_MIN = 8;
    private static final int FLOATER_R_MAX = 18;

    private static final float FLOATER_CHEST_CHANCE = 0.8F;

    private static final float CHEST_MIMIC_CHANCE = 0.10F;

    /**
     * Cottage footprint is 16 by 24; levelPad flattens a matching half-extent of 8 by 12 and
     * clears COTTAGE_H + 2 = 10 blocks above it.
     */
    private static final int COTTAGE_W = 16;

    private static final int COTTAGE_L = 24;

    private static final int COTTAGE_H = 8;

    /**
     * Extra reach used when tiling an isle, and clearance kept between structures and the isle
     * rim.
     */
    private static final int PAD_FEATHER = 4;

    /**
     * Isle count for a raid. Config bounds are swapped if given inverted, and a top bound of 0 or
     * less disables isles. Example: min 2, max 4 gives 2 + nextInt(3), so 2 to 4. Equal bounds
     * return that value without drawing.
     */
    public static int count(ServerLevel raid, int[] origin) {
        int min = ExfilCraftConfig.SKY_ISLES_COUNT_MIN.get();
        int max = ExfilCraftConfig.SKY_ISLES_COUNT_MAX.get();
        int lo = Math.min(min, max), hi = Math.max(min, max);
        if (hi <= 0) return 0;
        return lo + (hi > lo
                ? RaidRng.forPos(raid, 4354685564936845355L, origin[0], origin[1]).nextInt(hi - lo + 1)
                : 0);
    }

    /**
     * Chooses up to count cluster anchors. For each anchor, up to 80 random candidates are drawn;
     * a candidate closer than gap to an earlier anchor is skipped, and the survivor with the
     * lowest ring-sampled ground wins. If all 80 candidates are too close, that anchor is dropped,
     * so the list can be shorter than count.
     */
    public static List<BlockPos> pickSites(ServerLevel raid, int[] o, int half, int count) {
        if (count <= 0) return List.of();
        RandomSource rng = RaidRng.forPos(raid, 4354685582685249094L, o[0], o[1]);
        // Candidates lie in a square of half-width half - 184, but no less than MAJOR_R_MIN.
        // Example: half 1000 gives ph 816, so offsets fall in -816..816 on each axis.
        int inset = 184;
        int ph = Math.max(MAJOR_R_MIN, half - inset);
        // Minimum spacing between anchors; it is compared squared as a long so the product cannot
        // overflow.
        int gap = 384;

        List<BlockPos> out = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            BlockPos best = null;
            int bestGround = Integer.MAX_VALUE;
            for (int i = 0; i < 80; i++) {
                int x = o[0] + rng.nextInt(ph * 2 + 1) - ph;
                int z = o[1] + rng.nextInt(ph * 2 + 1) - ph;
                boolean tooClose = false;
                for (BlockPos prev : out) {
                    long dx = prev.getX() - x, dz = prev.getZ() - z;
                    if (dx * dx + dz * dz < (long) gap * gap) { tooClose = true; break; }
                }
                if (tooClose) continue;
                int ground = maxGroundNoise(raid, x, z);
                if (ground < bestGround) {
                    bestGround = ground;
                    // The y comes from planeFor, so the anchor sits at the same plane that layout
                    // will draw for this x, z.
                    best = new BlockPos(x, planeFor(raid, x, z), z);
                }

                // Low enough ground: stop searching for this site
                if (ground <= SOLID_CEILING - 147) break;
            }
            if (best != null) out.add(best);
        }
        return out;
    }

    /**
     * Uses the same seed and position as layout and takes its first draw, so it returns the plane
     * layout gives the isle centred here.
     */
    private static int planeFor(ServerLevel raid, int x, int z) {
        return PLANE_MIN + RaidRng.forPos(raid, 4354685564936845355L, x, z).nextInt(PLANE_MAX - PLANE_MIN + 1);
    }

    /**
     * Replays layout's draws: the plane draw is discarded first, so the second draw yields the
     * same main radius layout uses for this anchor.
     */
    public static int mainRadiusAt(ServerLevel raid, int x, int z) {
        RandomSource rng = RaidRng.forPos(raid, 4354685564936845355L, x, z);
        rng.nextInt(PLANE_MAX - PLANE_MIN + 1);
        return MAJOR_R_MIN + rng.nextInt(MAJOR_R_MAX - MAJOR_R_MIN + 1);
    }

    /**
     * Independent 80% roll per floater position, using a seed of its own.
     */
    public static boolean floaterHasChest(ServerLevel raid, int x, int z) {
        return RaidRng.forPos(raid, 4354685564936795772L, x, z).nextFloat() < FLOATER_CHEST_CHANCE;
    }

    /**
     * Spreads count floater sites over a grid laid on the square of half-width half - 48. Cells
     * are skipped at random until exactly count remain. Each kept cell gets one jittered point,
     * moved away from cluster anchors when it can.
     */
    public static List<BlockPos> pickFloaterSites(ServerLevel raid, int[] o, int half, int count,
                                                          List<BlockPos> clusterAnchors) {
        if (count <= 0) return List.of();
        RandomSource rng = RaidRng.forPos(raid, 4354685560927716878L, o[0], o[1]);
        int ph = Math.max(MAJOR_R_MIN, half - 48);
        // Example count 7: cols = ceil(√7) = 3, rows = ceil(7/3) = 3, giving 9 cells with 2 to
        // skip.
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (double) cols);
        double cw = 2.0 * ph / cols, ch = 2.0 * ph / rows;
        int cells = cols * rows, toSkip = cells - count;
        List<BlockPos> out = new ArrayList<>();
        // Floaters try to stay at least this far from any cluster anchor (distance squared as
        // long).
        int keep = 194;
        for (int i = 0; i < cells; i++) {
            // Selection sampling: a cell is skipped with chance toSkip / (cells left). Once the
            // cells left equal toSkip, the test succeeds every time, so exactly toSkip cells are
            // dropped and exactly count are kept.
            if (toSkip > 0 && rng.nextInt(cells - i) < toSkip) { toSkip--; continue; }
            int cx = i % cols, cz = i / cols;
            for (int t = 0; t < 4; t++) {
                // The point lands between 15% and 85% across its cell, keeping neighbouring
                // floaters apart. Example ph 952, cols 3: cw ≈ 634.7, and column 1 gives x offsets
                // of about -222..+222 from the origin.
                int x = o[0] - ph + (int) (cx * cw + cw * (0.15 + rng.nextDouble() * 0.7));
                int z = o[1] - ph + (int) (cz * ch + ch * (0.15 + rng.nextDouble() * 0.7));
                boolean near = false;
                for (BlockPos c : clusterAnchors) {
                    long dx = c.getX() - x, dz = c.getZ() - z;
                    if (dx * dx + dz * dz < (long) keep * keep) { near = true; break; }
                }
                // The first three tries retry when near an anchor; the fourth is taken regardless,
                // so every kept cell yields one site.
                if (near && t < 3) continue;
                out.add(new BlockPos(x, planeFor(raid, x, z), z));
                break;
            }
        }
        return out;
    }

    /**
     * Queues the floater build at its position. Radius is 8..18 from a position-seeded draw, the
     * plane is the stored y, and theme and ground are read when the job runs. A chest placer is
     * chained after the dressing stages only when the structure's loot table string is non-empty.
     */
    public static void submitFloater(ServerLevel raid, WorldStructure ws) {
        DeferredWork.submitDemandAt(raid, ws.x(), ws.z(), () -> {
            RandomSource rng = RaidRng.forPos(raid, 4354685564936824518L, ws.x(), ws.z());
            Isle isle = new Isle(ws.x(), ws.z(), ws.y(),
                    FLOATER_R_MIN + rng.nextInt(FLOATER_R_MAX - FLOATER_R_MIN + 1), false);
            Theme theme = themeAt(raid, ws.x(), ws.z());
            submitSmallIsle(raid, isle, theme, groundY(raid, ws.x(), ws.z()),
                    ws.lootTable().isEmpty() ? null : () -> placeChest(raid, ws, isle));
        });
    }

    /**
     * Highest generator-predicted surface among the site itself, 8 points at radius 148 and 8
     * points at radius 40. The inner ring is turned by 22.5° so its samples fall between the outer
     * ones. Heights come from the chunk generator's noise, not from placed blocks.
     */
    private static int maxGroundNoise(ServerLevel raid, int x, int z) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        int max = gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, raid, rs);
        for (int ring = 0; ring < 2; ring++) {
            int r = ring == 0 ? 148 : 40;
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0 + (ring * Math.PI / 8.0);
                int px = x + (int) Math.round(Math.cos(a) * r);
                int pz = z + (int) Math.round(Math.sin(a) * r);
                max = Math.max(max, gen.getBaseHeight(px, pz, Heightmap.Types.WORLD_SURFACE_WG, raid, rs));
            }
        }
        return max;
    }

    /**
     * One isle of a cluster: centre, base plane, radius, and whether it is the main isle.
     */
    private record Isle(int x, int z, int plane, int r, boolean major) {}

    /**
     * Rebuilds a cluster from its anchor. The main isle is added first, then 8 to 12 satellites
     * evenly spaced by angle with ±0.3 rad jitter. The draw order (plane, main radius, count, then
     * angle, distance, radius and plane per satellite) must stay fixed, because planeFor and
     * mainRadiusAt replay the first two draws.
     */
    private static List<Isle> layout(ServerLevel raid, int ax, int az) {
        RandomSource rng = RaidRng.forPos(raid, 4354685564936845355L, ax, az);
        int plane = PLANE_MIN + rng.nextInt(PLANE_MAX - PLANE_MIN + 1);
        int majorR = MAJOR_R_MIN + rng.nextInt(MAJOR_R_MAX - MAJOR_R_MIN + 1);
        List<Isle> isles = new ArrayList<>();
        isles.add(new Isle(ax, az, plane, majorR, true));
        int minors = 8 + rng.nextInt(5);
        for (int i = 0; i < minors; i++) {
            double ang = (2 * Math.PI * i / minors) + rng.nextDouble() * 0.6 - 0.3;
            // Satellites sit 16 to 55 blocks beyond the main rim. Example: main radius 40 puts
            // their centres 56..95 from the anchor.
            int dist = majorR + 16 + rng.nextInt(40);
            int r = 8 + rng.nextInt(11);
            // Satellite plane is the main plane plus -16..+14, then capped at 242 so a dome still
            // fits under SOLID_CEILING.
            int p = plane + rng.nextInt(31) - 16;
            p = Math.min(p, SOLID_CEILING - 5); 
            isles.add(new Isle(
                    ax + (int) Math.round(Math.cos(ang) * dist),
                    az + (int) Math.round(Math.sin(ang) * dist),
                    p, r, false));
        }
        return isles;
    }

    /**
     * Axis-aligned box enclosing all isle boxes of the cluster as {minX, minZ, maxX, maxZ},
     * starting from the anchor point itself.
     */
    public static int[] clusterBounds(ServerLevel raid, int ax, int az) {
        int minX = ax, maxX = ax, minZ = az, maxZ = az;
        for (int[] b : isleBoxes(raid, ax, az)) {
            minX = Math.min(minX, b[0]); minZ = Math.min(minZ, b[1]);
            maxX = Math.max(maxX, b[2]); maxZ = Math.max(maxZ, b[3]);
        }
        return new int[] { minX, minZ, maxX, maxZ };
    }

    public static List<int[]> isleBoxes(ServerLevel raid, int ax, int az) {
        List<Isle> isles = layout(raid, ax, az);
        List<int[]> out = new ArrayList<>(isles.size());
        for (Isle i : isles) {
            // Each box reaches radius plus PAD_FEATHER plus half a tile. Example r 40: span 52, so
            // the box is 105 blocks wide.
            int span = i.r() + PAD_FEATHER + TILE / 2;
            out.add(new int[] { i.x() - span, i.z() - span, i.x() + span, i.z() + span });
        }
        return out;
    }

    /**
     * Builds a whole cluster. Theme and ground height are read once at the anchor and shared by
     * every isle. The main isle gets the structure tier and loot table; satellites get no
     * follow-up stage. The log reads index 0 as the main isle because layout adds it first.
     */
    public static void submitBuild(ServerLevel raid, WorldStructure ws) {
        List<Isle> isles = layout(raid, ws.x(), ws.z());
        Theme theme = themeAt(raid, ws.x(), ws.z());
        int ground = groundY(raid, ws.x(), ws.z());
        for (Isle isle : isles) {
            if (isle.major()) {
                submitMajor(raid, isle, theme, ground, ws.tier(), ws.lootTable());
                continue;
            }
            submitSmallIsle(raid, isle, theme, ground, null);
        }
        ExfilCraft.LOGGER.info("Floating isles at ({}, {}): 1 major (r{}) + {} satellites, plane y={}, theme {}",
                ws.x(), ws.z(), isles.get(0).r(), isles.size() - 1, isles.get(0).plane(), theme.name());
    }

    /**
     * Reads the WORLD_SURFACE heightmap of the level as it stands, unlike maxGroundNoise's
     * generator prediction.
     */
    private static int groundY(ServerLevel raid, int x, int z) {
        return raid.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    /**
     * Per-isle build parameters. seed drives noise and block hashes; domeH is the height above
     * plane; depth is how far the underside hangs; deepslateBelow is the y under which the core
     * turns deep; tailFloor is the lowest allowed bottom; rot and stretch turn the outline into a
     * rotated ellipse. Each pit row is {x offset, z offset, sigma, amplitude} of a Gaussian that
     * deepens the underside.
     */
    private record Shape(long seed, int domeH, int depth, int deepslateBelow, int tailFloor,
                             double rot, double stretch, double[][] pits) {}

    /**
     * Main isle shape. Example r 60, plane 200: domeH is max(6, 12 + 0..4), so 12..16, well under
     * the 47 cap.
     */
    private static Shape shapeOf(ServerLevel raid, Isle isle, int clusterGround) {
        RandomSource rng = RaidRng.forPos(raid, -6748209959976139714L, isle.x(), isle.z());
        long seed = raid.getServer().overworld().getSeed()
                ^ ((long) isle.x() * 341873128712L) + ((long) isle.z() * 132897987541L);
        int domeH = Math.min(SOLID_CEILING - isle.plane(), Math.max(6, isle.r() / 5 + rng.nextInt(5)));
        int tailFloor = clusterGround + GROUND_CLEARANCE;
        int depthMax = isle.plane() - tailFloor;
        // Underside depth is 35–50% of the radius, capped so the bottom stays above tailFloor.
        // Example: ground 150 gives tailFloor 166, so plane 180 caps depth at 14.
        int depth = Math.min(depthMax, (int) (isle.r() * (0.35f + rng.nextFloat() * 0.15f)));
        // The r/4 minimum is applied after the cap, so it wins: in the example, r 60 raises depth
        // from 14 to 15; fillColumn still clamps the bottom to tailFloor.
        depth = Math.max(depth, isle.r() / 4); 
        int deepslateBelow = isle.plane() - Math.max(6, (int) (depth * 0.4f));
        // Pit count scales with area. Example r 80: (16..24)·6400/6400 gives 16..24 pits; r 40
        // gives 4..6 after integer division.
        int pitCount = Math.max(4, (16 + rng.nextInt(9)) * isle.r() * isle.r() / 6400);
        double[][] pits = new double[pitCount][4];
        for (double[] pit : pits) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Pit centres lie 15–80% of the radius from the isle centre, in unrotated offsets;
            // sigma is 3..7 and amplitude 14..31 blocks.
            double d = (0.15 + rng.nextDouble() * 0.65) * isle.r();
            pit[0] = Math.cos(a) * d;
            pit[1] = Math.sin(a) * d;
            pit[2] = 3 + rng.nextInt(5);
            pit[3] = 14 + rng.nextInt(18);
        }
        double rot = rng.nextDouble() * Math.PI;
        double stretch = 1.0 + rng.nextDouble() * 0.5;
        return new Shape(seed, domeH, depth, deepslateBelow, tailFloor, rot, stretch, pits);
    }

    /**
     * Runs stages one after another. Each stage is queued at the isle centre only after the
     * previous one has run. Because the next submit sits in finally, an exception in one stage
     * still lets the later stages run.
     */
    private static void submitChain(ServerLevel raid, int x, int z, List<Runnable> stages, int i) {
        if (i >= stages.size()) return;
        DeferredWork.submitDemandAt(raid, x, z, () -> {
            try {
                stages.get(i).run();
            } finally {
                submitChain(raid, x, z, stages, i + 1);
            }
        });
    }

    /**
     * Lists 16×16 tile corners on a grid starting at centre - span. A tile is kept when the point
     * of its extent nearest the centre lies within span. Example span 44: the tile at offset (36,
     * 36) has centre offset 44 and nearest distance 36 per axis; 36² + 36² = 2592 > 1936, so it is
     * dropped.
     */
    private static List<int[]> isleTiles(int cx, int cz, int r, int pad) {
        int span = r + pad;
        List<int[]> tiles = new ArrayList<>();
        for (int tx = cx - span; tx <= cx + span; tx += TILE) {
            for (int tz = cz - span; tz <= cz + span; tz += TILE) {
                long ndx = Math.max(0, Math.abs(tx + TILE / 2 - cx) - TILE / 2);
                long ndz = Math.max(0, Math.abs(tz + TILE / 2 - cz) - TILE / 2);
                if (ndx * ndx + ndz * ndz > (long) span * span) continue;
                tiles.add(new int[] { tx, tz });
            }
        }
        return tiles;
    }

    /**
     * Queues one build job per tile, each keyed at the tile's middle. The one-element array lets
     * the lambdas share a countdown. The job that takes it to zero starts the dressing chain, so
     * dressing sees the finished terrain.
     */
    private static void submitMajor(ServerLevel raid, Isle isle, Theme theme, int clusterGround, int variant, String loot) {
        Shape shape = shapeOf(raid, isle, clusterGround);
        List<int[]> tiles = isleTiles(isle.x(), isle.z(), isle.r(), PAD_FEATHER);
        int[] remaining = { tiles.size() };
        for (int[] t : tiles) {
            int x0 = t[0], z0 = t[1];
            DeferredWork.submitDemandAt(raid, x0 + TILE / 2, z0 + TILE / 2, () -> {
                try {
                    buildTile(raid, isle, theme, shape, x0, z0);
                } finally {
                    if (--remaining[0] == 0) submitMajorDressing(raid, isle, theme, shape, variant, loot);
                }
            });
        }
        // With no tiles there is nothing to count down, so dressing is started directly.
        if (tiles.isEmpty()) submitMajorDressing(raid, isle, theme, shape, variant, loot);
    }

    /**
     * Dressing chain for the main isle. Ponds come first so tree placement and ground cover see
     * carved water. Three tree batches follow, then four quadrant stages of cover and underside
     * points, then vines and amethyst, and last the structure chosen by variant.
     */
    private static void submitMajorDressing(ServerLevel raid, Isle isle, Theme theme, Shape shape, int variant, String loot) {
        int r = isle.r();
        List<Runnable> stages = new ArrayList<>();

        stages.add(() -> carveMajorPond(raid, isle, shape));

        for (int batch = 0; batch < 3; batch++) {
            int b = batch;
            stages.add(() -> growTreeBatch(raid, isle, theme, b));
        }

        for (int q = 0; q < 4; q++) {
            // Quadrant bounds: q 0 covers x and z from centre-r to centre-1, q 1 covers x from
            // centre to centre+r with z from centre-r to centre-1, and q 2 and q 3 mirror these on
            // the +z side. Together they tile the square around the isle.
            int qx0 = (q % 2 == 0 ? isle.x() - r : isle.x()), qz0 = (q < 2 ? isle.z() - r : isle.z());
            int qx1 = (q % 2 == 0 ? isle.x() - 1 : isle.x() + r), qz1 = (q < 2 ? isle.z() - 1 : isle.z() + r);
            stages.add(() -> {
                groundCover(raid, isle, theme, shape.seed(), qx0, qx1, qz0, qz1);
                undersidePoints(raid, isle, shape.seed(), qx0, qx1, qz0, qz1);
            });
        }

        stages.add(() -> hangingDressing(raid, isle, theme));

        // Tier 3 gets the wither arena, tier 2 the cottage, and any other tier a loot ruin.
        if (variant == 3) stages.add(() -> stampArena(raid, isle, theme));
        else if (variant == 2) stages.add(() -> stampCottage(raid, isle, theme));
        else stages.add(() -> stampRuin(raid, isle, theme, loot));
        submitChain(raid, isle.x(), isle.z(), stages, 0);
    }

    /**
     * Arena size follows the narrowest rim found in 8 directions. inner = usable - 8, kept within
     * 9..13. Example usable 30: inner 13, outer ring 16, pad half-extent 18, with 19 blocks
     * cleared above.
     */
    private static void stampArena(ServerLevel raid, Isle isle, Theme theme) {
        int usable = isle.r();
        for (int i = 0; i < 8; i++) usable = Math.min(usable, rimAt(raid, isle, Math.PI * i / 4.0));
        int inner = Math.max(9, Math.min(13, usable - 8));
        int rOut = inner + 3;
        int padY = levelPad(raid, isle, theme, isle.x(), isle.z(), rOut + 2, rOut + 2,
                19);
        if (padY == Integer.MIN_VALUE) {
            ExfilCraft.LOGGER.warn("Floating isles: no pad for the wither arena at ({}, {})", isle.x(), isle.z());
            return;
        }
        SkyArena.build(raid, new BlockPos(isle.x(), padY, isle.z()), inner);
    }

    /**
     * Places the cottage 18 to 23 blocks from centre, but no further than r - 12 - 4. Example r
     * 32: distance 16. Up to 8 directions 45° apart are tried from a random start. A spot needs
     * distance from every pond and ground under all four footprint corners. If none qualifies, the
     * last direction tried is used anyway.
     */
    private static void stampCottage(ServerLevel raid, Isle isle, Theme theme) {
        RandomSource rng = RaidRng.forPos(raid, 4354685564735423045L, isle.x(), isle.z());
        List<Pond> ponds = pondSpecs(raid, isle);
        int half = Math.max(COTTAGE_W, COTTAGE_L) / 2;
        int dist = Math.min(18 + rng.nextInt(6), Math.max(0, isle.r() - half - PAD_FEATHER));
        double a = rng.nextDouble() * Math.PI * 2;
        int cx = 0, cz = 0;
        for (int t = 0; t < 8; t++, a += Math.PI / 4) {
            cx = isle.x() + (int) Math.round(Math.cos(a) * dist);
            cz = isle.z() + (int) Math.round(Math.sin(a) * dist);
            boolean clear = true;
            for (Pond p : ponds) {
                long dx = p.x() - cx, dz = p.z() - cz, keep = half + p.r() + 4;
                if (dx * dx + dz * dz < keep * keep) { clear = false; break; }
            }
            // Corners at ±8 and ±12 match the 16 by 24 footprint that levelPad flattens.
            for (int[] c : new int[][] { { -8, -COTTAGE_L / 2 }, { 8, -COTTAGE_L / 2 }, { -8, COTTAGE_L / 2 }, { 8, COTTAGE_L / 2 } }) {
                if (topOf(raid, isle, cx + c[0], cz + c[1]) == null) { clear = false; break; }
            }
            if (clear) break;
        }

        int padY = levelPad(raid, isle, theme, cx, cz, 8, 12, COTTAGE_H + 2);
        if (padY == Integer.MIN_VALUE) return;

        // The template origin is the footprint's low corner, so the footprint is centred on cx,
        // cz.
        BlockPos origin = new BlockPos(cx - 8, padY, cz - 12);
        if (WorldSchematics.spawnRaw(raid, "island_cottage", origin, 0) == null) {
            ExfilCraft.LOGGER.warn("Floating isles: island_cottage template missing — smallest main at ({}, {}) goes without its cottage", isle.x(), isle.z());
        }
    }

    /**
     * Flattens a pad and returns its y, or Integer.MIN_VALUE when none of the nine samples
     * (centre, corners, edge midpoints) has ground. The pad sits at the lowest sampled surface. A
     * 4-block border eases back toward the natural surface, air is cleared above, and up to 4 air
     * blocks under each column are backfilled with dirt.
     */
    private static int levelPad(ServerLevel raid, Isle isle, Theme theme, int cx, int cz, int hw, int hl, int clearH) {
        int padY = Integer.MAX_VALUE;
        for (int[] o : new int[][] { { 0, 0 }, { -hw, -hl }, { hw, -hl }, { -hw, hl }, { hw, hl }, { -hw, 0 }, { hw, 0 }, { 0, -hl }, { 0, hl } }) {
            BlockPos t = topOf(raid, isle, cx + o[0], cz + o[1]);
            if (t != null) padY = Math.min(padY, t.getY());
        }
        if (padY == Integer.MAX_VALUE) return Integer.MIN_VALUE;
        for (int x = cx - hw - 4; x <= cx + hw + 4; x++) {
            for (int z = cz - hl - 4; z <= cz + hl + 4; z++) {
                // m is how far a column lies outside the rectangle: 0 inside, 1..4 in the border.
                int m = Math.max(Math.max(0, Math.abs(x - cx) - hw), Math.max(0, Math.abs(z - cz) - hl));
                BlockPos natural = topOf(raid, isle, x, z);
                if (natural == null) continue;
                // Blend toward the natural top. Example padY 200, natural 210, m 2: 200 +
                // round(4.0) = 204. At m 4 the surface is 80% of the way back.
                int target = padY + Math.round((natural.getY() - padY) * m / 5.0f);
                // Clearing reaches clearH above the higher of natural and target, so both a
                // lowered column and any bump above it are emptied.
                for (int y = target + 1; y <= Math.max(natural.getY(), target) + clearH; y++)
                    StructureGeometry.set(raid, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                BlockPos g = new BlockPos(x, target, z);
                StructureGeometry.set(raid, g, theme.cover(g, 0));
                // Backfill stops at the first non-air block, so columns already solid beneath the
                // pad are left alone.
                for (int y = target - 1; y >= target - 4; y--) {
                    BlockPos u = new BlockPos(x, y, z);
                    if (!raid.getBlockState(u).isAir()) break;
                    StructureGeometry.set(raid, u, Blocks.DIRT.defaultBlockState());
                }
            }
        }
        return padY;
    }

    /**
     * Maybe places a ruin. One roll in five yields none; otherwise one in five remaining picks a
     * house, else a tower. A house that finds no spot gets a second attempt as a tower; a tower
     * that finds none ends the method. Spot search matches stampCottage, but with square corners
     * at ±half, and the seat is recorded in RaidData.
     */
    private static void stampRuin(ServerLevel raid, Isle isle, Theme theme, String loot) {
        RandomSource rng = RaidRng.forPos(raid, 4354685564941036961L, isle.x(), isle.z());
        if (rng.nextFloat() >= 0.80f) return;
        boolean house = rng.nextFloat() < 0.20f;
        int towerHalf = ExfilCraftConfig.RUIN_TOWER_WIDTH_MAX.get() / 2 + 2;
        int houseHalf = ExfilCraftConfig.RUIN_HOUSE_WIDTH_MAX.get() / 2 + 2;
        List<Pond> ponds = pondSpecs(raid, isle);
        for (int attempt = 0; attempt < 2; attempt++) {
            int half = house ? houseHalf : towerHalf;
            // Example half 9, r 40: min(17..24, 27) gives a distance of 17..24 from centre.
            int dist = Math.min(half + 8 + rng.nextInt(8), Math.max(0, isle.r() - half - PAD_FEATHER));
            double a = rng.nextDouble() * Math.PI * 2;
            for (int t = 0; t < 8; t++, a += Math.PI / 4) {
                int cx = isle.x() + (int) Math.round(Math.cos(a) * dist);
                int cz = isle.z() + (int) Math.round(Math.sin(a) * dist);
                boolean clear = true;
                for (Pond p : ponds) {
                    long dx = p.x() - cx, dz = p.z() - cz, keep = half + p.r() + 4;
                    if (dx * dx + dz * dz < keep * keep) { clear = false; break; }
                }
                if (clear) for (int[] c : new int[][] { { -half, -half }, { half, -half }, { -half, half }, { half, half } }) {
                    if (topOf(raid, isle, cx + c[0], cz + c[1]) == null) { clear = false; break; }
                }
                if (!clear) continue;
                // Clearance uses the tower height limit plus 4 for both ruin kinds; a pad failure
                // ends the method without trying further directions.
                int padY = levelPad(raid, isle, theme, cx, cz, half, half, ExfilCraftConfig.RUIN_TOWER_HEIGHT_MAX.get() + 4);
                if (padY == Integer.MIN_VALUE) return;
                BlockPos seat = new BlockPos(cx, padY, cz);
                var table = FloatingIsles.lootKey(loot);
                if (house) RuinHouse.build(raid, ModDimensions.RAID_TYPE, seat, rng, table, false, 0.10f);
                else RuinTower.build(raid, ModDimensions.RAID_TYPE, seat, rng, table, false, 0.10f);
                RaidData.get(raid).addSkyRuin(seat.asLong());
                return;
            }
            // Only a house falls back to a tower for the second attempt; a tower gets a single
            // one.
            if (!house) return;
            house = false;
        }
    }

    /**
     * Rebuilds the three noise fields from the shape seed on every tile. All tiles of an isle thus
     * sample the same fields and their columns meet without seams.
     */
    private static void buildTile(ServerLevel raid, Isle isle, Theme theme, Shape s, int x0, int z0) {
        OpenSimplexNoise rim = new OpenSimplexNoise(s.seed());
        OpenSimplexNoise ripple = new OpenSimplexNoise(s.seed() + 1);
        OpenSimplexNoise under = new OpenSimplexNoise(s.seed() + 2);
        BlockState deepslate = Blocks.DEEPSLATE.defaultBlockState();
        double ca = Math.cos(s.rot()), sa = Math.sin(s.rot());
        for (int x = x0; x < x0 + TILE; x++) {
            for (int z = z0; z < z0 + TILE; z++) {
                fillColumn(raid, isle, theme, s, rim, ripple, under, deepslate, ca, sa, x, z);
            }
        }
    }

    /**
     * Fills one column. The offset from centre is rotated by rot and stretched on one axis to give
     * an ellipse. A rim radius comes from noise sampled around the angle. Inside it, the column
     * spans a domed top and a tapering underside clamped to tailFloor.
     */
    private static void fillColumn(ServerLevel raid, Isle isle, Theme theme, Shape s, OpenSimplexNoise rim, OpenSimplexNoise ripple, OpenSimplexNoise under, BlockState deepslate, double ca, double sa, int x, int z) {
        {
            {
                double dx = x - isle.x(), dz = z - isle.z();
                double rx = (dx * ca - dz * sa) * s.stretch(), rz = dx * sa + dz * ca;
                double dist = Math.sqrt(rx * rx + rz * rz);
                double a = Math.atan2(rz, rx);
                // Lobes and bays sample noise on circles of radius 1.8 and 4.1 in angle space, so
                // the rim varies smoothly around the isle and wraps without a seam. Chatter adds
                // fine roughness from world position.
                double lobes = rim.eval(Math.cos(a) * 1.8 + 7.3, Math.sin(a) * 1.8);
                double bays = rim.eval(Math.cos(a) * 4.1, Math.sin(a) * 4.1 + 31.7);
                double chatter = rim.eval(x * 0.05, z * 0.05);
                // With all noise at 0 the rim is 0.74·r (r 40 gives 29.6). The 0.35 floor stops
                // deep bays from pinching the outline to nothing.
                double edge = isle.r() * Math.max(0.35, 0.74 + 0.17 * lobes + 0.07 * bays + 0.04 * chatter);
                double d = dist / Math.max(1.0, edge);
                if (d >= 1.0) return;

                // Dome profile (1 - d²)^1.1 plus a small ripple. Example d 0.5: 0.75^1.1 ≈ 0.73 of
                // domeH. topY is then kept between plane and SOLID_CEILING.
                int topY = isle.plane() + (int) Math.round(
                        s.domeH() * Math.pow(1.0 - d * d, 1.1)
                                + ripple.eval(x * 0.03, z * 0.03) * 2.5);
                topY = Math.min(Math.max(topY, isle.plane()), SOLID_CEILING);
                double u = Math.abs(under.eval(x * 0.02, z * 0.02));
                // Underside depth falls off as (1 - d)^1.3 and is scaled 0.72..1.0 by |under|,
                // with pits added. Example d 0, u 0, depth 20, no pit: plane - 1 - 14, because
                // 14.4 rounds to 14.
                int botY = isle.plane() - 1 - (int) Math.round(
                        s.depth() * Math.pow(1.0 - d, 1.3) * (0.72 + 0.28 * u)
                                + pitExtra(s, dx, dz));
                botY = Math.max(botY, s.tailFloor());
                // A clamped bottom above the top leaves the column empty rather than inverted.
                if (botY > topY) return;
                for (int y = botY; y <= topY; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // The top check comes first, so a column at most 4 tall gets only cover and
                    // soil, with no skin or core.
                    BlockState state = y == topY ? theme.cover(p, s.seed())
                            : y >= topY - 3 ? theme.soil(p, s.seed())
                            : y == botY ? underSkin(p, s.seed(), s.deepslateBelow(), deepslate)
                            : coreBlock(p, s.seed(), s.deepslateBelow(), deepslate);
                    StructureGeometry.set(raid, p, state);
                }
            }
        }
    }

    /**
     * Sums Gaussian bumps amplitude · exp(-dist² / 2σ²) in unrotated offsets. Example amplitude
     * 20: 20 at a pit centre, about 12.1 at one sigma.
     */
    private static double pitExtra(Shape s, double dx, double dz) {
        double extra = 0;
        for (double[] pit : s.pits()) {
            double px = dx - pit[0], pz = dz - pit[1], sig = pit[2];
            extra += pit[3] * Math.exp(-(px * px + pz * pz) / (2 * sig * sig));
        }
        return extra;
    }

    /**
     * Satellite and floater shape: shallower domes, relatively deeper tails and 1..3 small pits.
     * It uses the same RNG seed as shapeOf, but different draws. Example r 12: domeH 3..5, depth
     * 8..12 before the cap, and no less than 4.
     */
    private static Shape satShapeOf(ServerLevel raid, Isle isle, int clusterGround) {
        RandomSource rng = RaidRng.forPos(raid, -6748209959976139714L, isle.x(), isle.z());
        long seed = raid.getServer().overworld().getSeed()
                ^ ((long) isle.x() * 341873128712L) + ((long) isle.z() * 132897987541L);
        int domeH = Math.min(SOLID_CEILING - isle.plane(), Math.max(3, isle.r() / 4 + rng.nextInt(3)));
        int tailFloor = clusterGround + GROUND_CLEARANCE;
        int depth = (int) (isle.r() * (0.70f + rng.nextFloat() * 0.30f));
        // The r/3 minimum is applied after the cap against tailFloor, so it wins; fillColumn still
        // clamps the bottom.
        depth = Math.max(Math.min(depth, isle.plane() - tailFloor), isle.r() / 3);
        int deepslateBelow = isle.plane() - Math.max(4, (int) (depth * 0.4f));
        int pitCount = 1 + rng.nextInt(3);
        double[][] pits = new double[pitCount][4];
        for (double[] pit : pits) {
            double a = rng.nextDouble() * Math.PI * 2;
            double dd = rng.nextDouble() * isle.r() * 0.6;
            pit[0] = Math.cos(a) * dd;
            pit[1] = Math.sin(a) * dd;
            pit[2] = 2 + rng.nextInt(3);
            pit[3] = 4 + rng.nextInt(6);
        }
        double rot = rng.nextDouble() * Math.PI;
        double stretch = 1.0 + rng.nextDouble() * 0.5;
        return new Shape(seed, domeH, depth, deepslateBelow, tailFloor, rot, stretch, pits);
    }

    /**
     * Same tiling and countdown as submitMajor. The optional after stage is chained behind the
     * dressing, which is how a floater's chest lands on finished terrain.
     */
    private static void submitSmallIsle(ServerLevel raid, Isle isle, Theme theme, int clusterGround,
                                        @Nullable Runnable after) {
        Shape s = satShapeOf(raid, isle, clusterGround);
        List<int[]> tiles = isleTiles(isle.x(), isle.z(), isle.r(), PAD_FEATHER);
        int[] remaining = { tiles.size() };
        for (int[] t : tiles) {
            int x0 = t[0], z0 = t[1];
            DeferredWork.submitDemandAt(raid, x0 + TILE / 2, z0 + TILE / 2, () -> {
                try {
                    buildTile(raid, isle, theme, s, x0, z0);
                } finally {
                    if (--remaining[0] == 0) submitSmallIsleDressing(raid, isle, theme, s, after);
                }
            });
        }
        if (tiles.isEmpty()) submitSmallIsleDressing(raid, isle, theme, s, after);
    }

    /**
     * Satellite dressing: at most one tree (70% when r is 10 or more), then cover and underside
     * over the full square, vines and amethyst, and finally any after stage. Small isles carve no
     * ponds, so trees get an empty pond list.
     */
    private static void submitSmallIsleDressing(ServerLevel raid, Isle isle, Theme theme, Shape s,
                                                @Nullable Runnable after) {
        int r = isle.r();
        List<Runnable> stages = new ArrayList<>();
        stages.add(() -> {
            RandomSource rng = RaidRng.forPos(raid, 4354685564936791787L, isle.x(), isle.z());
            growTrees(raid, isle, theme, rng,
                    isle.r() >= 10 && rng.nextFloat() < 0.7f ? 1 : 0, List.of());
        });
        stages.add(() -> groundCover(raid, isle, theme, s.seed(),
                isle.x() - r, isle.x() + r, isle.z() - r, isle.z() + r));
        stages.add(() -> undersidePoints(raid, isle, s.seed(),
                isle.x() - r, isle.x() + r, isle.z() - r, isle.z() + r));

        stages.add(() -> hangingDressing(raid, isle, theme));
        if (after != null) stages.add(after);
        submitChain(raid, isle.x(), isle.z(), stages, 0);
    }

    /**
     * Underside surface mix by position hash: 34% dirt, 16% cobblestone, 6% mossy cobblestone, and
     * the remaining 44% falls through to the core block.
     */
    private static BlockState underSkin(BlockPos pos, long seed, int deepslateBelow, BlockState deepslate) {
        float roll = hash01(pos.getX(), pos.getY(), pos.getZ(), seed ^ 0x5c1a);
        if (roll < 0.34f) return Blocks.DIRT.defaultBlockState();
        if (roll < 0.50f) return Blocks.COBBLESTONE.defaultBlockState();
        if (roll < 0.56f) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        return coreBlock(pos, seed, deepslateBelow, deepslate);
    }

    /**
     * Core block by position hash. Below deepslateBelow: 6% ores in total, 4% tuff, 90% deepslate.
     * Above it: 6.3% ores, 3.7% andesite, 90% stone. Every result is in ISLAND_GROUND.
     */
    private static BlockState coreBlock(BlockPos pos, long seed, int deepslateBelow, BlockState deepslate) {
        boolean deep = pos.getY() < deepslateBelow;
        float roll = hash01(pos.getX(), pos.getY(), pos.getZ(), seed);
        if (deep) {
            if (roll < 0.020f) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
            if (roll < 0.032f) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
            if (roll < 0.040f) return Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState();
            if (roll < 0.046f) return Blocks.DEEPSLATE_LAPIS_ORE.defaultBlockState();
            if (roll < 0.056f) return Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState();
            if (roll < 0.060f) return Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState();
            if (roll < 0.100f) return Blocks.TUFF.defaultBlockState();
            return deepslate;
        }
        if (roll < 0.025f) return Blocks.COAL_ORE.defaultBlockState();
        if (roll < 0.045f) return Blocks.COPPER_ORE.defaultBlockState();
        if (roll < 0.063f) return Blocks.IRON_ORE.defaultBlockState();
        if (roll < 0.100f) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * Highest solid block in the isle's scan band, or null when the band is empty; callers use
     * null as "no island here". Fluids, waterlogged blocks and snow layers are passed over, so
     * pond water is seen through to its bed. Leaves and logs count as a top.
     */
    private static @Nullable BlockPos topOf(ServerLevel raid, Isle isle, int x, int z) {
        for (int y = Math.min(raid.getMaxY(), isle.plane() + SCAN_ABOVE_PLANE); y >= isle.plane() - 4; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = raid.getBlockState(p);
            if (!st.isAir() && st.getFluidState().isEmpty() && !st.is(Blocks.SNOW)) return p;
        }
        return null;
    }

    /**
     * True when the biome at the isle's central top is cold enough to snow there; false if the
     * centre has no ground.
     */
    private static boolean isCold(ServerLevel raid, Isle isle) {
        BlockPos top = topOf(raid, isle, isle.x(), isle.z());
        return top != null && raid.getBiome(top).value().coldEnoughToSnow(top, raid.getSeaLevel());
    }

    /**
     * Walks inward along angle a from r to r/4 and returns the first radius with ground under it,
     * or r/4 if none. Example r 40 checks radii 40 down to 10.
     */
    private static int rimAt(ServerLevel raid, Isle isle, double a) {
        for (int rr = isle.r(); rr >= isle.r() / 4; rr--) {
            int x = isle.x() + (int) Math.round(Math.cos(a) * rr);
            int z = isle.z() + (int) Math.round(Math.sin(a) * rr);
            if (topOf(raid, isle, x, z) != null) return rr;
        }
        return isle.r() / 4;
    }

    private record Pond(int x, int z, int r) {}

    /**
     * Pond placement. want = 1 + (r - 32)/24 gives 1 pond for r 32..55, 2 for 56..79 and 3 for r
     * 80. Every draw, jitter included, is made whether or not a pond is present, so the draw
     * sequence repeats on each call. Positions still depend on rimAt, which reads the current
     * blocks.
     */
    private static List<Pond> pondSpecs(ServerLevel raid, Isle isle) {
        RandomSource rng = RaidRng.forPos(raid, 4354685563605820938L, isle.x(), isle.z());
        int want = 1 + (isle.r() - 32) / 24;
        List<Pond> out = new ArrayList<>();
        double base = rng.nextDouble() * Math.PI * 2;
        for (int i = 0; i < want; i++) {
            boolean present = rng.nextFloat() < (i == 0 ? 0.90f : 0.75f);
            // Pond radius is 6..10, capped at max(3, r/8 + 2). Example r 40: cap 7, so 6 or 7.
            int r = Math.min(6 + rng.nextInt(5), Math.max(3, isle.r() / 8 + 2));
            double a = base + (2 * Math.PI * i / want) + (rng.nextDouble() - 0.5) * 0.6;
            int jitter = rng.nextInt(6);
            if (present) {
                // Sets the pond inward from the rim by its radius, the pad and a jitter, but no
                // closer to centre than r + 4. Example rim 38, radius 7, jitter 3: distance 24.
                int rim = Math.max(r + 4, rimAt(raid, isle, a) - r - PAD_FEATHER - jitter);
                out.add(new Pond(isle.x() + (int) Math.round(Math.cos(a) * rim),
                        isle.z() + (int) Math.round(Math.sin(a) * rim), r));
            }
        }
        return out;
    }

    /**
     * Coldness is checked once, so every pond on the isle is either ice-capped or open.
     */
    private static void carveMajorPond(ServerLevel raid, Isle isle, Shape shape) {
        boolean cold = isCold(raid, isle);
        for (Pond pond : pondSpecs(raid, isle))
            carvePond(raid, isle, new BlockPos(pond.x(), 0, pond.z()), pond.r(), cold);
    }

    /**
     * Carves a round bowl whose water surface sits one below the centre's top. Columns whose top
     * differs from it by more than 2 are skipped, so bowls do not cut into slopes. Returns false
     * when the centre has no ground or no water was placed.
     */
    private static boolean carvePond(ServerLevel raid, Isle isle, BlockPos centre, int r, boolean cold) {
        BlockPos top = topOf(raid, isle, centre.getX(), centre.getZ());
        if (top == null) return false;
        int surfY = top.getY();
        int waterY = surfY - 1;

        List<BlockPos> water = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > r + 0.2) continue;
                int x = centre.getX() + dx, z = centre.getZ() + dz;
                BlockPos colTop = topOf(raid, isle, x, z);
                if (colTop == null || Math.abs(colTop.getY() - surfY) > 2) continue;
                // Bowl depth shrinks toward the edge. Example r 7: the centre has bowl 6 (5.6
                // rounded), with a stone floor at surf - 7 and water from surf - 6 to surf - 1; at
                // d 7 the bowl is 1, leaving a single water block.
                int bowl = Math.max(1, (int) Math.round((r - d) * 0.8));
                int floorY = surfY - 1 - bowl;
                StructureGeometry.set(raid, new BlockPos(x, floorY, z), Blocks.STONE.defaultBlockState());
                for (int y = floorY + 1; y <= waterY; y++) {
                    BlockPos wet = new BlockPos(x, y, z);
                    boolean iceCap = cold && y == waterY;
                    StructureGeometry.set(raid, wet, iceCap ? Blocks.ICE.defaultBlockState() : Blocks.WATER.defaultBlockState());
                    if (!iceCap) water.add(wet);
                }
                for (int y = waterY + 1; y <= colTop.getY(); y++)
                    StructureGeometry.set(raid, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
            }
        }
        if (water.isEmpty()) return false;

        // Open ponds get a channel cut away from the isle centre along one axis; a diagonal offset
        // is reduced to its x axis. The channel runs until the column has no ground. Scheduled
        // fluid ticks then make the placed water update and flow into it; ice-capped ponds get
        // neither.
        if (!cold) {
            int ddx = Integer.compare(centre.getX(), isle.x());
            int ddz = Integer.compare(centre.getZ(), isle.z());
            if (ddx == 0 && ddz == 0) ddx = 1;
            if (ddx != 0 && ddz != 0) ddz = 0;
            for (int i = r - 1; i <= isle.r(); i++) {
                int x = centre.getX() + ddx * i, z = centre.getZ() + ddz * i;
                BlockPos colTop = topOf(raid, isle, x, z);
                if (colTop == null) break;
                for (int y = waterY; y <= colTop.getY(); y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = raid.getBlockState(p);
                    if (!st.isAir() && st.getFluidState().isEmpty())
                        StructureGeometry.set(raid, p, Blocks.AIR.defaultBlockState());
                }
            }
            for (BlockPos wet : water) raid.scheduleTick(wet, Fluids.WATER, 4);
            return true;
        }
        return true;
    }

    /**
     * Each batch mixes its index into the seed, so the three batches draw different spots. Example
     * r 80: 20..30 trees wanted per batch; r 40: 5..7.
     */
    private static void growTreeBatch(ServerLevel raid, Isle isle, Theme theme, int batch) {
        RandomSource rng = RaidRng.forPos(raid, 0x3c6ef372fe94f82bL ^ (2129330357L + batch), isle.x(), isle.z());
        int want = Math.max(3, (20 + rng.nextInt(11)) * isle.r() * isle.r() / 6400);
        growTrees(raid, isle, theme, rng, want, pondSpecs(raid, isle));
    }

    /**
     * Grows up to want trees within √0.8 of the radius, about 0.89·r. Spots are rejected near
     * ponds or when their top is not the theme's plantable block. Attempts stop at want × 6, and
     * only successful feature placements count. Duplicates in a pool weight the pick.
     */
    private static void growTrees(ServerLevel raid, Isle isle, Theme theme, RandomSource rng, int want, List<Pond> ponds) {
        List<ResourceKey<ConfiguredFeature<?, ?>>> pool = theme.trees();
        if (pool.isEmpty() || want <= 0) return;
        Registry<ConfiguredFeature<?, ?>> lookup = raid.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        for (int i = 0, grown = 0; i < want * 6 && grown < want; i++) {
            int dx = rng.nextInt(isle.r() * 2 + 1) - isle.r(), dz = rng.nextInt(isle.r() * 2 + 1) - isle.r();
            if ((long) dx * dx + (long) dz * dz > (long) isle.r() * isle.r() * 8 / 10) continue;
            int x = isle.x() + dx, z = isle.z() + dz;
            for (Pond pond : ponds) {
                long px = x - pond.x(), pz = z - pond.z();
                // Integer.MIN_VALUE in x flags a spot inside a pond's radius + 2 margin, so the
                // outer loop skips it.
                if (px * px + pz * pz < (long) (pond.r() + 2) * (pond.r() + 2)) { x = Integer.MIN_VALUE; break; }
            }
            if (x == Integer.MIN_VALUE) continue;
            BlockPos top = topOf(raid, isle, x, z);
            if (top == null || !raid.getBlockState(top).is(theme.plantable())) continue;
            Holder<ConfiguredFeature<?, ?>> feature = lookup.get(pool.get(rng.nextInt(pool.size()))).orElse(null);
            if (feature == null) continue;
            if (((ConfiguredFeature<?, ?>) feature.value()).place(raid, raid.getChunkSource().getGenerator(), rng, top.above())) grown++;
        }
    }

    /**
     * Covers plantable tops within radius r that have air above. The plant comes from a position
     * hash, so it repeats for the same place. When the theme yields nothing or the plant cannot
     * survive, cold isles get a snow layer and the block below it is marked snowy where it
     * supports that. The RNG only picks mushroom colours.
     */
    private static void groundCover(ServerLevel raid, Isle isle, Theme theme, long seed, int x0, int x1, int z0, int z1) {
        boolean cold = isCold(raid, isle);
        RandomSource rng = RaidRng.forPos(raid, 4354685564932589269L, x0, z0);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                long dx = x - isle.x(), dz = z - isle.z();
                if (dx * dx + dz * dz > (long) isle.r() * isle.r()) continue;
                BlockPos top = topOf(raid, isle, x, z);
                if (top == null || !raid.getBlockState(top).is(theme.plantable())) continue;
                BlockPos above = top.above();
                if (!raid.getBlockState(above).isAir()) continue;
                float roll = hash01(x, top.getY(), z, seed ^ 0xf01a6eL);
                BlockState plant = theme.groundCover(roll, rng);
                if (plant != null && plant.canSurvive(raid, above)) {
                    StructureGeometry.set(raid, above, plant);
                } else if (cold) {
                    StructureGeometry.set(raid, above, Blocks.SNOW.defaultBlockState());
                    BlockState under = raid.getBlockState(top);
                    if (under.hasProperty(BlockStateProperties.SNOWY))
                        StructureGeometry.set(raid, top, under.setValue(BlockStateProperties.SNOWY, true));
                }
            }
        }
    }

    /**
     * Hangs vine strips and amethyst. Vine strips start just inside the rim at random angles.
     * Major isles get (40..59)·r/80 strips, so 20..29 at r 40; others get 2..5.
     */
    private static void hangingDressing(ServerLevel raid, Isle isle, Theme theme) {
        RandomSource rng = RaidRng.forPos(raid, 4354685564929856966L, isle.x(), isle.z());

        if (theme.vines()) {
            int strips = isle.major() ? (40 + rng.nextInt(20)) * isle.r() / 80 : 2 + rng.nextInt(4);
            for (int i = 0; i < strips; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                int ring = Math.max(1, rimAt(raid, isle, a) - 1);
                int x = isle.x() + (int) Math.round(Math.cos(a) * ring);
                int z = isle.z() + (int) Math.round(Math.sin(a) * ring);
                BlockPos top = topOf(raid, isle, x, z);
                if (top == null) continue;
                int len = 6 + rng.nextInt(9);
                Direction facing = null;
                int y = top.getY();
                // Walks down from the top for 6..14 blocks. Solid blocks are skipped but still
                // count. A vine attaches to the first solid horizontal neighbour; with none, it
                // keeps the last facing only when a vine hangs directly above it, and otherwise
                // the strip ends.
                for (int k = 0; k < len; k++, y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!raid.getBlockState(p).isAir()) continue;
                    Direction found = null;
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockState n = raid.getBlockState(p.relative(d));
                        if (!n.isAir() && n.isSolidRender()) { found = d; break; }
                    }
                    if (found != null) facing = found;
                    if (facing == null) break; 
                    BlockState vine = Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(facing), true);
                    if (found == null && !raid.getBlockState(p.above()).is(Blocks.VINE)) {
                        break; 
                    }
                    StructureGeometry.set(raid, p, vine);
                }
            }
        }

        // Amethyst count: for a major isle, max(3, (12..19)·r²/6400), so 12..19 at r 80; other
        // isles get one with 30% chance. Major spots spread over 0.7·r.
        int gems = isle.major() ? Math.max(3, (12 + rng.nextInt(8)) * isle.r() * isle.r() / 6400)
                : (rng.nextFloat() < 0.30f ? 1 : 0);
        int spread = isle.major() ? (int) (isle.r() * 0.7) : isle.r();
        for (int i = 0; i < gems; i++) {
            int dx = rng.nextInt(spread * 2 + 1) - spread;
            int dz = rng.nextInt(spread * 2 + 1) - spread;
            BlockPos bottom = bottomOf(raid, isle, isle.x() + dx, isle.z() + dz);
            if (bottom == null) continue;
            BlockState at = raid.getBlockState(bottom);
            if (at.is(Blocks.POINTED_DRIPSTONE) || at.is(Blocks.DRIPSTONE_BLOCK)) continue;
            // A gem needs air under the lowest ground block: the block becomes amethyst and a
            // downward cluster hangs below it.
            if (!raid.getBlockState(bottom.below()).isAir()) continue;
            StructureGeometry.set(raid, bottom, Blocks.AMETHYST_BLOCK.defaultBlockState());
            StructureGeometry.set(raid, bottom.below(),
                    Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.DOWN));
        }
    }

    /**
     * For each column within radius r, a hash roll under 0.25 hangs a dripstone spike from the
     * island's lowest block and 0.25..0.30 places glow lichen; the other 70% get nothing. Columns
     * already ending in dripstone are skipped.
     */
    private static void undersidePoints(ServerLevel raid, Isle isle, long seed, int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                long dx = x - isle.x(), dz = z - isle.z();
                if (dx * dx + dz * dz > (long) isle.r() * isle.r()) continue;
                float roll = hash01(x, 0, z, seed ^ 0xd819L);
                if (roll >= 0.30f) continue;
                BlockPos bottom = bottomOf(raid, isle, x, z);
                if (bottom == null || raid.getBlockState(bottom).is(Blocks.POINTED_DRIPSTONE)
                        || raid.getBlockState(bottom).is(Blocks.DRIPSTONE_BLOCK)) continue;
                if (roll < 0.25f) {
                    // Stem length is 0..2 blocks and the pointed part 1..3, each from its own hash
                    // of the column.
                    placeSpike(raid, bottom,
                            (int) (hash01(x, 1, z, seed ^ 0xd819L) * 2.6f),
                            1 + (int) (hash01(x, 2, z, seed ^ 0xd819L) * 2.9f));
                } else if (raid.getBlockState(bottom.below()).isAir()) {
                    StructureGeometry.set(raid, bottom.below(),
                            Blocks.GLOW_LICHEN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.UP), true));
                }
            }
        }
    }

    /**
     * Builds downward from below the given block: stem dripstone blocks first, then pointed
     * dripstone. It stops at the first non-air block. Thickness follows blocks left: the last is
     * TIP, the one before FRUSTUM, the rest BASE. Example pointed 3 gives BASE, FRUSTUM, TIP.
     */
    private static void placeSpike(ServerLevel raid, BlockPos bottom, int stem, int pointed) {
        BlockPos p = bottom.below();
        for (int i = 0; i < stem; i++, p = p.below()) {
            if (!raid.getBlockState(p).isAir()) return;
            StructureGeometry.set(raid, p, Blocks.DRIPSTONE_BLOCK.defaultBlockState());
        }
        for (int j = 0; j < pointed; j++, p = p.below()) {
            if (!raid.getBlockState(p).isAir()) return;
            SpeleothemThickness t = (pointed - j) == 1 ? SpeleothemThickness.TIP
                    : (pointed - j) == 2 ? SpeleothemThickness.FRUSTUM : SpeleothemThickness.BASE;
            StructureGeometry.set(raid, p, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(SpeleothemBlock.TIP_DIRECTION, Direction.DOWN)
                    .setValue(SpeleothemBlock.THICKNESS, t));
        }
    }

    /**
     * Blocks that count as island body for bottomOf. Every block fillColumn can place is here;
     * leaves, water, ice and placed decorations are not.
     */
    private static final Set<Block> ISLAND_GROUND = Set.of(
            Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.COARSE_DIRT, Blocks.MYCELIUM, Blocks.PALE_MOSS_BLOCK,
            Blocks.SAND, Blocks.RED_SAND, Blocks.SANDSTONE,
            Blocks.TERRACOTTA, Blocks.DYED_TERRACOTTA.orange(), Blocks.DYED_TERRACOTTA.red(),
            Blocks.DYED_TERRACOTTA.yellow(), Blocks.DYED_TERRACOTTA.white(),
            Blocks.STONE, Blocks.DEEPSLATE, Blocks.ANDESITE, Blocks.TUFF, Blocks.COBBLESTONE,
            Blocks.MOSSY_COBBLESTONE, Blocks.COAL_ORE, Blocks.COPPER_ORE, Blocks.IRON_ORE,
            Blocks.DEEPSLATE_IRON_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.DEEPSLATE_DIAMOND_ORE,
            Blocks.DEEPSLATE_LAPIS_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, Blocks.DEEPSLATE_EMERALD_ORE);

    /**
     * Finds the first island-ground block in the scan band, then follows ground downward and
     * returns the lowest block of that run, or null when the band holds none.
     */
    private static @Nullable BlockPos bottomOf(ServerLevel raid, Isle isle, int x, int z) {
        BlockPos p = null;
        for (int y = Math.min(raid.getMaxY(), isle.plane() + SCAN_ABOVE_PLANE); y >= isle.plane() - 4; y--) {
            BlockPos c = new BlockPos(x, y, z);
            if (ISLAND_GROUND.contains(raid.getBlockState(c).getBlock())) { p = c; break; }
        }
        if (p == null) return null;
        while (p.getY() > raid.getMinY()) {
            BlockState below = raid.getBlockState(p.below());
            if (!ISLAND_GROUND.contains(below.getBlock())) break;
            p = p.below();
        }
        return p;
    }

    /**
     * Places the loot chest on the first block, scanning down the structure's column, that has a
     * sturdy top face and is not leaves or a log, so chests land on ground rather than in
     * canopies. A separate 10% roll stamps a mimic instead. Nothing is placed when the loot id
     * does not parse or no such block exists.
     */
    private static void placeChest(ServerLevel raid, WorldStructure ws, Isle major) {
        Identifier loc = Identifier.tryParse(ws.lootTable());
        if (loc == null) return;
        for (int y = Math.min(raid.getMaxY(), major.plane() + SCAN_ABOVE_PLANE); y >= major.plane() - 4; y--) {
            BlockPos p = new BlockPos(ws.x(), y, ws.z());
            BlockState st = raid.getBlockState(p);
            if (st.isFaceSturdy(raid, p, Direction.UP)
                    && !st.is(BlockTags.LEAVES) && !st.is(BlockTags.LOGS)) {
                if (RaidRng.forPos(raid, 4354685564937038827L, ws.x(), ws.z()).nextFloat() < CHEST_MIMIC_CHANCE) {
                    Mimics.stamp(raid, p.above());
                    return;
                }
                StructureGeometry.placeChest(raid, p.above(),
                        ResourceKey.create(Registries.LOOT_TABLE, loc));
                return;
            }
        }
    }

    /**
     * Picks the theme from the biome at surface height over the anchor. Tests run in order and the
     * first match wins; any biome not listed falls back to FOREST.
     */
    private static Theme themeAt(ServerLevel raid, int x, int z) {
        int y = groundY(raid, x, z);
        Holder<Biome> b = raid.getBiome(new BlockPos(x, y, z));
        return b.is(Biomes.CHERRY_GROVE) ? Theme.CHERRY
                : b.is(Biomes.PALE_GARDEN) ? Theme.PALE
                : b.is(Biomes.DARK_FOREST) ? Theme.DARK
                : b.is(Biomes.MUSHROOM_FIELDS) ? Theme.MUSHROOM
                : b.is(Biomes.SWAMP) || b.is(Biomes.MANGROVE_SWAMP) ? Theme.SWAMP
                : b.is(Biomes.DESERT) ? Theme.DESERT
                : b.is(BiomeTags.IS_BADLANDS) ? Theme.BADLANDS
                : b.is(BiomeTags.IS_JUNGLE) ? Theme.JUNGLE
                : b.is(BiomeTags.IS_SAVANNA) ? Theme.SAVANNA
                : b.is(BiomeTags.IS_TAIGA) || b.is(Biomes.SNOWY_PLAINS) || b.is(Biomes.ICE_SPIKES)
                || b.is(Biomes.GROVE) || b.is(Biomes.SNOWY_SLOPES) ? Theme.TAIGA
                : b.is(Biomes.BIRCH_FOREST) || b.is(Biomes.OLD_GROWTH_BIRCH_FOREST) ? Theme.BIRCH
                : b.is(Biomes.FLOWER_FOREST) || b.is(Biomes.MEADOW) ? Theme.FLOWER
                : Theme.FOREST;
    }

    /**
     * Per-biome palette: surface and soil blocks, the block trees and plants need, tree pool, vine
     * use and ground-cover odds.
     */
    private enum Theme {
        FOREST, BIRCH, TAIGA, CHERRY, DARK, JUNGLE, SAVANNA, SWAMP, PALE, FLOWER, MUSHROOM,
        DESERT, BADLANDS;

        BlockState cover(BlockPos pos, long seed) {
            return switch (this) { 
                case DESERT -> Blocks.SAND.defaultBlockState();
                case BADLANDS -> Blocks.RED_SAND.defaultBlockState();
                // Pale garden tops split roughly half pale moss, half grass by position hash.
                case PALE -> hash01(pos.getX(), pos.getY(), pos.getZ(), seed) < 0.5f
                    ? Blocks.PALE_MOSS_BLOCK.defaultBlockState()
                    : Blocks.GRASS_BLOCK.defaultBlockState();
            case MUSHROOM -> Blocks.MYCELIUM.defaultBlockState();
            default -> Blocks.GRASS_BLOCK.defaultBlockState();
        };
        }

        /**
         * Badlands soil stripes; orange appears twice, so it makes up two of six bands.
         */
        private static final BlockState[] BANDS = {
                Blocks.TERRACOTTA.defaultBlockState(),
                Blocks.DYED_TERRACOTTA.orange().defaultBlockState(),
                Blocks.DYED_TERRACOTTA.red().defaultBlockState(),
                Blocks.DYED_TERRACOTTA.orange().defaultBlockState(),
                Blocks.DYED_TERRACOTTA.yellow().defaultBlockState(),
                Blocks.DYED_TERRACOTTA.white().defaultBlockState() };

        BlockState soil(BlockPos pos, long seed) {
            return switch (this) {
                case DESERT -> Blocks.SANDSTONE.defaultBlockState();
                // Bands repeat every 6 blocks in y, shifted by the low two bits of the seed.
                // Example y 200, seed & 3 = 1: 201 mod 6 = 3, giving orange.
                case BADLANDS -> BANDS[Math.floorMod(pos.getY() + (int) (seed & 3), BANDS.length)];
                case TAIGA -> hash01(pos.getX(), pos.getY(), pos.getZ(), seed) < 0.15f
                ? Blocks.COARSE_DIRT.defaultBlockState()
                : Blocks.DIRT.defaultBlockState();
            default -> Blocks.DIRT.defaultBlockState();
        };
        }

        /**
         * Block that growTrees and groundCover require as the top block before planting.
         */
        Block plantable() {
            return switch (this) {
                case DESERT -> Blocks.SAND;
                case BADLANDS -> Blocks.RED_SAND;
                case MUSHROOM -> Blocks.MYCELIUM;
                default -> Blocks.GRASS_BLOCK;
            };
        }

        /**
         * Empty pools for desert and badlands make growTrees return at once; repeated keys weight
         * the random pick.
         */
        List<ResourceKey<ConfiguredFeature<?, ?>>> trees() {
            return switch (this) {
                case FOREST -> List.of(TreeFeatures.OAK, TreeFeatures.FANCY_OAK, TreeFeatures.OAK, TreeFeatures.BIRCH);
                case BIRCH -> List.of(TreeFeatures.BIRCH, TreeFeatures.BIRCH, TreeFeatures.SUPER_BIRCH_BEES_0002);
                case TAIGA -> List.of(TreeFeatures.SPRUCE, TreeFeatures.PINE);
                case CHERRY -> List.of(TreeFeatures.CHERRY, TreeFeatures.CHERRY_BEES_005);
                case DARK -> List.of(TreeFeatures.DARK_OAK, TreeFeatures.FANCY_OAK);
                case JUNGLE -> List.of(TreeFeatures.JUNGLE_TREE, TreeFeatures.JUNGLE_BUSH);
                case SAVANNA -> List.of(TreeFeatures.ACACIA);
                case SWAMP -> List.of(TreeFeatures.SWAMP_OAK);
                case PALE -> List.of(TreeFeatures.PALE_OAK);
                case FLOWER -> List.of(TreeFeatures.OAK_BEES_005, TreeFeatures.BIRCH_BEES_005);
                case MUSHROOM -> List.of(TreeFeatures.HUGE_RED_MUSHROOM, TreeFeatures.HUGE_BROWN_MUSHROOM);
                case DESERT, BADLANDS -> List.of();
            };
        }

        boolean vines() {
            return switch (this) {
                case TAIGA, MUSHROOM, DESERT, BADLANDS -> false; 
                default -> true;
            };
        }

        /**
         * Maps a 0..1 roll to a plant or null. Example desert: under 0.05 dead bush, 0.05..0.062
         * cactus, else nothing; badlands stops at the dead bush because the cactus branch checks
         * for DESERT.
         */
        @Nullable BlockState groundCover(float roll, RandomSource rng) {
            return switch (this) {
                case DESERT, BADLANDS -> roll < 0.050f ? Blocks.DEAD_BUSH.defaultBlockState()
                    : roll < 0.062f && this == DESERT ? Blocks.CACTUS.defaultBlockState() : null;
                case PALE -> roll < 0.12f ? Blocks.PALE_MOSS_CARPET.defaultBlockState() : null;
                case CHERRY -> roll < 0.10f ? Blocks.PINK_PETALS.defaultBlockState()
                    : roll < 0.28f ? Blocks.SHORT_GRASS.defaultBlockState() : null;
            case FLOWER -> roll < 0.03f ? Blocks.ALLIUM.defaultBlockState()
                    : roll < 0.06f ? Blocks.CORNFLOWER.defaultBlockState()
                    : roll < 0.09f ? Blocks.OXEYE_DAISY.defaultBlockState()
                    : roll < 0.12f ? Blocks.AZURE_BLUET.defaultBlockState()
                    : roll < 0.30f ? Blocks.SHORT_GRASS.defaultBlockState() : null;
            case MUSHROOM -> roll < 0.05f
                    ? (rng.nextBoolean() ? Blocks.RED_MUSHROOM : Blocks.BROWN_MUSHROOM).defaultBlockState()
                    : null;
            case SWAMP -> roll < 0.03f ? Blocks.BLUE_ORCHID.defaultBlockState()
                    : roll < 0.30f ? Blocks.SHORT_GRASS.defaultBlockState() : null;
            case TAIGA -> roll < 0.12f ? Blocks.FERN.defaultBlockState()
                    : roll < 0.26f ? Blocks.SHORT_GRASS.defaultBlockState()
                    : roll < 0.272f ? Blocks.SWEET_BERRY_BUSH.defaultBlockState() : null;
            default -> roll < 0.02f ? Blocks.POPPY.defaultBlockState()
                    : roll < 0.04f ? Blocks.DANDELION.defaultBlockState()
                    : roll < 0.24f ? Blocks.SHORT_GRASS.defaultBlockState() : null;
        };
        }
    }

    /**
     * Position hash: the seed and the three scaled coordinates are XORed together, then mixed by
     * shift-XOR-multiply. The top 24 bits are divided by 2²⁴ to give a float in [0, 1).
     */
    private static float hash01(int x, int y, int z, long seed) {
        long h = seed ^ (x * 7146057691288625177L) ^ (y * 0x9E3779B97F4A7C15L) ^ (z * -6884282663029611473L);
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return (h >>> 40) / 16777216f;
    }

    /**
     * Loot table key for an id string, or null when the id does not parse.
     */
    static @Nullable ResourceKey<LootTable> lootKey(String id) {
        Identifier loc = Identifier.tryParse(id);
        return loc == null ? null
                : ResourceKey.create(Registries.LOOT_TABLE, loc);
    }
}
