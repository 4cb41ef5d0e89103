package com.renrito.exfilcraft.raid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Grounds a dressed structure. Shallow drops under the floor are filled solid with floor material;
 * deeper drops get pilings on a post grid, plus the occasional short stub hanging under an edge.
 * Columns with no ground within reach are left alone.
 */
public final class RuinSupports {

    /** Drops up to this depth are filled solid instead of piled. */
    private static final int SOLID_GRADE_DEPTH = 2;
    /** How far below the floor to look for ground. */
    private static final int MAX_DEPTH = 64;
    /** Post spacing along the footprint's edge. */
    private static final int PERIMETER_SPACING = 4;
    /** Post spacing inside the footprint. */
    private static final int INNER_SPACING = 8;
    /** One in this many non-post edge columns gets a stub. */
    private static final int STUB_CHANCE = 4;
    /** Tallest an edge stub may be. */
    private static final int MAX_STUB = 3;
    /** Floor-material cells at the foot of a deep piling. */
    private static final int FOOTING_CELLS = 2;
    /** Shallowest drop whose piling gets a footing. */
    private static final int FOOTING_MIN_DROP = 5;
    /** Block update flags used for every placement. */
    private static final int UPDATE = 290;

    private RuinSupports() {}

    /** Ground the footprint whose floor plane sits at {@code floorY}. */
    public static void support(ServerLevel raid, int x0, int z0, int x1, int z1, int floorY, RuinPalette pal, RandomSource rng) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int terrainY = groundUnder(raid, m, x, z, floorY);
                if (terrainY == Integer.MIN_VALUE) {
                    continue; // no ground within reach
                }
                // The drop counts the empty cells between the floor and the ground. With floorY 70
                // and ground at 66, the drop is 3: cells 69, 68 and 67.
                int drop = floorY - 1 - terrainY;
                // The ground scan starts at floorY - 1, so ground directly under the floor gives a
                // drop of 0.
                if (drop <= 0) {
                    continue; // floor at grade or buried
                }

                if (drop <= SOLID_GRADE_DEPTH) {
                    // Shallow drop: fill the gap solid with floor material.
                    fill(raid, m, x, z, floorY - 1, terrainY + 1, pal.floor());
                } else if (isPost(x, z, x0, z0, x1, z1)) {
                    // Piling down to the ground: floor material as a footing at the bottom of deep
                    // drops, wall material above it.
                    boolean footed = drop >= FOOTING_MIN_DROP;
                    // With a drop of 5, the two lowest cells are floor material and the three
                    // above are wall.
                    int footingTop = footed ? terrainY + FOOTING_CELLS : terrainY;
                    for (int y = floorY - 1; y > terrainY; y--) {
                        m.set(x, y, z);
                        if (!replaceable(raid, m)) {
                            continue; // leave blocks that don't yield in place
                        }
                        BlockState piling = y <= footingTop ? pal.floor() : pal.wall(rng);
                        raid.setBlock(m, piling, UPDATE);
                    }
                } else if (isEdge(x, z, x0, z0, x1, z1) && rng.nextInt(STUB_CHANCE) == 0) {
                    // Edge stub: a short column hanging under the floor, never reaching the ground.
                    int stub = 1 + rng.nextInt(Math.min(MAX_STUB, drop - 1));
                    // The whole stub uses one wall block, drawn once, while a piling draws per
                    // cell.
                    fill(raid, m, x, z, floorY - 1, floorY - stub, pal.wall(rng));
                }
            }
        }
    }

    /** Fills a column from {@code top} down to {@code bottom}, skipping blocks that don't yield. */
    private static void fill(ServerLevel raid, BlockPos.MutableBlockPos m, int x, int z, int top, int bottom, BlockState state) {
        for (int y = top; y >= bottom; y--) {
            m.set(x, y, z);
            if (replaceable(raid, m)) {
                raid.setBlock(m, state, UPDATE);
            }
        }
    }

    /**
     * The first non-air, non-fluid block scanning down from {@code floorY - 1}, or
     * {@link Integer#MIN_VALUE} when there is none within {@link #MAX_DEPTH} blocks.
     */
    private static int groundUnder(ServerLevel raid, BlockPos.MutableBlockPos m, int x, int z, int floorY) {
        // The scan stops above the world's lowest cell and covers at most MAX_DEPTH + 1 cells.
        int limit = Math.max(raid.getMinY() + 1, floorY - 1 - MAX_DEPTH);
        for (int y = floorY - 1; y >= limit; y--) {
            m.set(x, y, z);
            BlockState s = raid.getBlockState(m);
            // Fluid cells are passed over, so pilings run through water down to its bed.
            if (!s.isAir() && s.getFluidState().isEmpty()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Whether the block at {@code p} may be overwritten by support blocks. */
    private static boolean replaceable(ServerLevel raid, BlockPos p) {
        return StructureGeometry.yieldsToFill(raid.getBlockState(p));
    }

    private static boolean isEdge(int x, int z, int x0, int z0, int x1, int z1) {
        return x == x0 || x == x1 || z == z0 || z == z1;
    }

    /** Posts every {@link #PERIMETER_SPACING} blocks along the edge, every {@link #INNER_SPACING} inside. */
    private static boolean isPost(int x, int z, int x0, int z0, int x1, int z1) {
        // Edge cells use the tighter spacing, so a post on the edge needs both coordinates on the
        // 4-grid.
        int step = isEdge(x, z, x0, z0, x1, z1) ? PERIMETER_SPACING : INNER_SPACING;
        return onGrid(x, x0, x1, step) && onGrid(z, z0, z1, step);
    }

    /** On the grid counted from {@code lo}, plus both ends of the span. */
    private static boolean onGrid(int v, int lo, int hi, int step) {
        // Both ends always count, so every corner is a post. For span 0..9 with step 4, the posts
        // are at 0, 4, 8 and 9.
        return v == lo || v == hi || (v - lo) % step == 0;
    }
}
