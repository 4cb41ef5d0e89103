package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A lake basin anchored at the chunk centre. Carves a noise-jittered bowl
 * into a flat patch of end ground and fills it with water up to one block
 * below the surface.
 */
public class MegalakeFeature extends EndTerrainFeature {
    private static final BlockState END_STONE =
            Blocks.END_STONE.defaultBlockState();
    private static final BlockState WATER =
            Blocks.WATER.defaultBlockState();
    private static final BlockState AIR =
            Blocks.AIR.defaultBlockState();

    /**
     * Fixed seed, so the rim shape depends only on world x and z, not on the placement random.
     */
    private static final OpenSimplexNoise NOISE = new OpenSimplexNoise(28451L);
    private static final int MIN_RADIUS = 8;
    private static final int MAX_RADIUS = 20;
    /**
     * The rim radius varies by up to about this many blocks either way with the noise.
     */
    private static final double JITTER = 2.5;
    private static final int MIN_DEPTH = 3;
    private static final int MAX_DEPTH = 6;
    /** Max surface-height range around the anchor, and per-column tolerance. */
    private static final int PLATEAU_FLAT_TOL = 5;
    /** Required share (%) of footprint samples near the anchor's height. */
    private static final int MIN_FLAT_PERCENT = 55;
    /** Max |surface height - anchor's| for a sample to count as flat. */
    private static final int MAX_FLATNESS_VARIANCE = 5;

    private static final int MIN_TERRAIN_ABOVE_FLOOR = 8;

    private static final int MIN_SUPPORT_BELOW_BOWL = 2;

    /** Blocks of end stone laid beneath the basin floor to seal it. */
    private static final int MAX_SEAL = 6;

    /** Maximum blocks probed below the anchor when measuring ground thickness. */
    private static final int MAX_THICKNESS_PROBE = 24;

    // -------------------------------------------------------------------------

    /** A lake sits on the chunk centre, one block below the surface. */
    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource rand) {
        BlockPos centre = chunkCentre(origin);
        int cx = centre.getX();
        int cz = centre.getZ();
        // Top solid block of the centre column, one below surfaceY.
        return new BlockPos(cx, EndSurface.surfaceY(level, cx, cz) - 1, cz);
    }

    /** End ground, high enough for a basin to fit beneath it. Also rejects
     *  steep terrain by sampling the surface ring around the anchor. */
    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        int topY = origin.getY();
        // Leaves at least 8 blocks above the world floor for the basin.
        if (topY <= level.getMinY() + 8
                || !EndSurface.isEndGround(level, origin)) {
            return false;
        }
        int min = topY;
        int max = topY;
        // Samples four compass points MIN_RADIUS blocks out; together with the anchor their
        // heights must span at most PLATEAU_FLAT_TOL.
        for (int[] off : new int[][]{{MIN_RADIUS, 0}, {-MIN_RADIUS, 0},
                                     {0, MIN_RADIUS}, {0, -MIN_RADIUS}}) {
            int h = EndSurface.surfaceY(level, origin.getX() + off[0],
                    origin.getZ() + off[1]) - 1;
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        return max - min <= PLATEAU_FLAT_TOL;
    }

    // -------------------------------------------------------------------------

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource rand, BoundingBox box) {
        int centreX = origin.getX();
        int centreZ = origin.getZ();
        int topY = origin.getY();

        int radius = TreeMath.randRange(MIN_RADIUS, MAX_RADIUS, rand);

        // Plateau test over the footprint.
        if (!enoughFlatGround(level, centreX, centreZ, topY, radius)) {
            return false;
        }

        // Depth is capped by the solid ground under the anchor.
        int drawn = TreeMath.randRange(MIN_DEPTH, MAX_DEPTH, rand);
        // Keeps three solid blocks under the deepest point: 10 solid blocks allow depth 7; fewer
        // than 6 reject the lake.
        int allowed = probeSolidThickness(level, centreX, topY, centreZ) - 3;
        if (allowed < MIN_DEPTH) return false;

        int depth = Math.min(drawn, allowed);
        // The water surface sits one below the old top block, which is cleared to air further
        // down.
        int waterLevel = topY - 1;

        BlockState shore = EndSurface.dressingAt(level, origin).cover();
        BlockState bed = ModBlocks.ENDSTONE_DUST.get().defaultBlockState();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++) {
            int x = centreX + dx;
            for (int dz = -radius; dz <= radius; dz++) {
                int z = centreZ + dz;

                double dist = Math.sqrt(dx * dx + dz * dz);
                double jittered = radius + NOISE.eval(x * 0.15, z * 0.15) * JITTER;
                if (dist > jittered) continue;

                int groundY = EndSurface.surfaceY(level, x, z) - 1;
                // Columns well above or below the anchor height are left untouched, so steep spots
                // break the shoreline.
                if (Math.abs(groundY - topY) > PLATEAU_FLAT_TOL) continue;

                // Bowl depth in [0, 1]: deepest in the centre, shallowest at
                // the rim.
                double t = Math.sqrt(Math.max(0, (jittered - dist) / jittered));
                int localDepth = (int) Math.round(depth * t);

                // A rounded depth of 0 marks the rim, which is dressed as bank instead of carved.
                if (localDepth < 1) {
                    dressBank(level, x, z, topY, shore, bed, rand, box);
                    continue;
                }

                // Water fills floorY + 1 to topY - 1, so local depth 1 has no water and depth 3
                // holds 2 blocks.
                int floorY = topY - localDepth;

                // Floor.
                pos.set(x, floorY, z);
                if (box.isInside(pos)) {
                    TreeBlocks.setWithoutUpdate(level, pos, bed);
                }

                // Seal below the floor.
                for (int y = floorY - 1; y >= Math.max(floorY - 1 - MAX_SEAL, groundY); y--) {
                    pos.set(x, y, z);
                    if (box.isInside(pos) && !EndSurface.isEndGround(level, pos)) {
                        TreeBlocks.setWithoutUpdate(level, pos, END_STONE);
                    }
                }

                // Water.
                for (int y = floorY + 1; y <= waterLevel; y++) {
                    pos.set(x, y, z);
                    if (box.isInside(pos)) {
                        TreeBlocks.setWithoutUpdate(level, pos, WATER);
                    }
                }
                
                // Above the surface to clear plants/trees.
                for (int y = waterLevel + 1; y <= Math.max(topY, groundY) + 1; y++) {
                    pos.set(x, y, z);
                    if (box.isInside(pos)) {
                        TreeBlocks.setWithoutUpdate(level, pos, AIR);
                    }
                }
            }
        }
        // Stocked only after the whole basin is filled.
        EndWaterLife.stock(level, rand, box, centreX, centreZ,
                waterLevel, radius, false);
        return true;
    }

    /**
     * Dress one shallow rim column: its top block becomes shore cover or,
     * one time in three, bed dust. Skipped unless that block is end ground.
     */
    private void dressBank(WorldGenLevel level, int x, int z, int topY,
                           BlockState shore, BlockState bed,
                           RandomSource rand, BoundingBox box) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(x, topY, z);
        if (!box.isInside(pos) || !EndSurface.isEndGround(level, pos)) {
            return;
        }
        TreeBlocks.setWithoutUpdate(level, pos,
                rand.nextInt(3) == 0 ? bed : shore);
    }

    /** The footprint must be at least {@link #MIN_FLAT_PERCENT}% flat.
     *  Strided sampling -- the basin stage re-checks per column anyway. */
    private boolean enoughFlatGround(WorldGenLevel level, int cx, int cz,
                                     int topY, int radius) {
        int r2 = radius * radius;
        int total = 0;
        int flat = 0;
        // A stride of 3 keeps the sample count small: radius 8 samples dx -8, -5, -2, 1, 4, 7.
        for (int dx = -radius; dx <= radius; dx += 3) {
            for (int dz = -radius; dz <= radius; dz += 3) {
                if (dx * dx + dz * dz > r2) continue;
                total++;
                int y = EndSurface.surfaceY(level, cx + dx, cz + dz) - 1;
                if (Math.abs(y - topY) <= MAX_FLATNESS_VARIANCE) flat++;
            }
        }
        // Integer percentage check, e.g. 20 samples need 11 flat; an empty sample set fails.
        return total > 0 && flat * 100 >= total * MIN_FLAT_PERCENT;
    }

    /**
     * Counts contiguous blocks from the anchor downwards until the first air
     * or fluid block, up to {@link #MAX_THICKNESS_PROBE} blocks.
     */
    private int probeSolidThickness(WorldGenLevel level, int x, int topY, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int count = 0;
        for (int k = 0; k < MAX_THICKNESS_PROBE; k++) {
            int y = topY - k;
            // Stops at or below the world floor without counting that row.
            if (y <= level.getMinY()) break;
            p.set(x, y, z);
            BlockState s = level.getBlockState(p);
            // Air or any fluid ends the solid run.
            if (s.isAir() || !s.getFluidState().isEmpty()) break;
            count++;
        }
        return count;
    }
}
