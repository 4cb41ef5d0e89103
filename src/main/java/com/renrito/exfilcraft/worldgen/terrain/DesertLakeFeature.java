/*
 * Digs a lake into End terrain around an origin at height 10 or more. build picks a radius and
 * depth, probes the surface at four rim points, rejects uneven sites and takes the lowest probe,
 * capped at the origin height, as the water level. A Carve instance then clips the work square to
 * the write bounds and masks columns holding fluid above that level. It then dresses and clears a
 * funnel-shaped shore from the origin height upward, and hollows a flattened, noise-wobbled bowl
 * below it, filling cells under the water level with water. Water life is stocked last.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Bowl-shaped lake sunk into the ground: radius 8-15, depth about half the radius, with noise wobbling the shore; rejected where a rim probe lies more than five blocks above or below the centre.
 */
public class DesertLakeFeature extends EndTerrainFeature {
    /**
     * Written one block under each lip cell to back it.
     */
    private static final BlockState END_STONE = Blocks.END_STONE.defaultBlockState();

    /**
     * Fills carved cells below the water level; cells at or above it get air.
     */
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    /** Fills carved cells at or above the water level. */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /** Shared wobble field with a fixed seed. */
    private static final OpenSimplexNoise NOISE = new OpenSimplexNoise(0x3B30L);

    /** Radius range in blocks (rim diameter 16-30). */
    private static final float MIN_RADIUS = 8F;
    private static final float MAX_RADIUS = 15F;

    /** Largest height difference allowed between the centre and a rim probe. */
    private static final int MAX_RIM_DROP = 5;

    /**
     * With the deepest bowl (depth 15 × 0.5 × 1.2 = 9) this keeps every carved cell and the dust
     * floor under it at height 0 or above.
     */
    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        return origin.getY() >= 10;
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        double radius = TreeMath.randRange(MIN_RADIUS, MAX_RADIUS, random);
        // Example: radius 10 and a factor of 1.0 give depth 5, so the bowl is about twice as wide
        // as it is deep.
        double depth = radius * 0.5D * TreeMath.randRange(0.8F, 1.2F, random);

        // dist is both the rim probe distance and the bowl's half-width in columns; shoreDist,
        // half again as large, bounds the shore square. Radius 10 gives 10 and 15.
        int dist = TreeMath.floor(radius);
        int shoreDist = TreeMath.floor(radius * 1.5D);

        // probe the surface at the four rim points; the lowest of them is where the water settles
        int waterLevel = origin.getY();

        // The water level starts at the origin height and can only drop, so it never lies above
        // the origin; rim heights 64, 66, 62, 65 around an origin at 64 all pass and settle the
        // water at 62.
        for (BlockPos probe : new BlockPos[]{
                origin.north(dist), origin.south(dist), origin.east(dist), origin.west(dist)}) {
            // The scan starts ten blocks above the probe and walks at most 19 blocks down, so it
            // finds surfaces within about nine blocks of the probe height and returns the empty
            // block just above the ground.
            int y = surfaceByRaycast(level, probe.above(10), 20);

            // One steep probe cancels the whole lake before anything is written: an origin at 64
            // with a probe reading 70 fails, since 6 > 5.
            if (Math.abs(origin.getY() - y) > MAX_RIM_DROP) {
                return false;
            }

            waterLevel = Math.min(waterLevel, y);
        }

        // The shore cover comes from the surface dressing at the origin.
        Carve carve = new Carve(level, origin, bounds, random, waterLevel, shoreDist, EndSurface.dressingAt(level, origin).cover());

        // shore first, then the bowl
        carve.shoreAndDish(radius);

        // floor(depth) sets how many layers under the origin the bowl spans; dist limits it to the
        // probed square.
        carve.hollowBowl(radius, depth, TreeMath.floor(depth), dist);

        // Stocked after carving, using the final water level and the bowl half-width.
        EndWaterLife.stock(level, random, bounds, origin.getX(), origin.getZ(), waterLevel, dist, false);

        return true;
    }

    /**
     * The two carve passes, sharing the digging state and the shore gates.
     */
    private static final class Carve {
        private final WorldGenLevel level;
        private final BlockPos origin;
        private final BoundingBox bounds;
        private final RandomSource random;
        /**
         * Cells below it become water; it is also the base of the fluid scan for the mask.
         */
        private final int waterLevel;
        /**
         * Surface cover used on dry shore, at random on the waterline and on open lip cells.
         */
        private final BlockState shore;
        private final BlockState dust;
        private final BlockState moss;
        /**
         * Inclusive limits of the shore square clipped to the write bounds; if the square lies
         * outside them, min exceeds max and no column is visited.
         */
        private final int minX;
        private final int maxX;
        private final int minZ;
        private final int maxZ;

        /**
         * Columns with fluid above the water level, together with their neighbours; these columns are left untouched.
         */
        private final boolean[][] skip;

        /**
         * Cursor shared by both passes and by lip, which acts on whatever cell hollowBowl last set
         * here.
         */
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        /**
         * The four limits must be set before wetColumnMask runs, since it sizes and fills the mask
         * from them.
         */
        Carve(WorldGenLevel level, BlockPos origin, BoundingBox bounds, RandomSource random, int waterLevel, int shoreDist, BlockState shore) {
            this.level = level;
            this.origin = origin;
            this.bounds = bounds;
            this.random = random;
            this.waterLevel = waterLevel;
            this.shore = shore;
            dust = ModBlocks.ENDSTONE_DUST.get().defaultBlockState();
            moss = ModBlocks.END_MOSS.get().defaultBlockState();
            minX = Math.max(origin.getX() - shoreDist, bounds.minX());
            maxX = Math.min(origin.getX() + shoreDist, bounds.maxX());
            minZ = Math.max(origin.getZ() - shoreDist, bounds.minZ());
            maxZ = Math.min(origin.getZ() + shoreDist, bounds.maxZ());
            skip = wetColumnMask();
        }

        /**
         * The mask has a one-cell border on each side, so index x - minX + 1 keeps the neighbours
         * of edge columns inside the array; Math.max(1, ...) keeps it non-empty when the clipped
         * range is empty.
         */
        private boolean[][] wetColumnMask() {
            boolean[][] mask = new boolean[Math.max(1, maxX - minX + 3)][Math.max(1, maxZ - minZ + 3)];
            BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();

            for (int x = minX; x <= maxX; x++) {
                probe.setX(x);

                for (int z = minZ; z <= maxZ; z++) {
                    probe.setZ(z);

                    int mx = x - minX + 1;
                    int mz = z - minZ + 1;

                    // any fluid above the water level marks the column and its neighbours
                    for (int y = waterLevel + 1; y <= waterLevel + 20; y++) {
                        probe.setY(y);

                        // Cells outside the bounds are not read; the first fluid found within 20
                        // blocks above the water level marks the 3×3 patch and ends this column's
                        // scan.
                        if (bounds.isInside(probe) && !level.getFluidState(probe).isEmpty()) {
                            for (int i = -1; i < 2; i++) {
                                for (int j = -1; j < 2; j++) {
                                    int px = Math.clamp(mx + i, 0, mask.length - 1);
                                    int pz = Math.clamp(mz + j, 0, mask[0].length - 1);
                                    mask[px][pz] = true;
                                }
                            }

                            break;
                        }
                    }
                }
            }

            return mask;
        }

        /**
         * Valid only for columns within minX..maxX and minZ..maxZ, which covers every column
         * either pass visits.
         */
        private boolean skipped(int x, int z) {
            return skip[x - minX + 1][z - minZ + 1];
        }

        /**
         * Every write in both passes and in lip is gated on this bounds test.
         */
        private boolean writable(BlockPos at) {
            return bounds.isInside(at);
        }

        /**
         * For each unmasked column, walks up from the origin height by at most 20 blocks, inside a
         * radius that widens for five blocks and then shrinks.
         */
        void shoreAndDish(double radius) {
            for (int x = minX; x <= maxX; x++) {
                pos.setX(x);

                int x2 = (x - origin.getX()) * (x - origin.getX());

                for (int z = minZ; z <= maxZ; z++) {
                    pos.setZ(z);

                    if (skipped(x, z)) {
                        continue;
                    }

                    int z2 = (z - origin.getZ()) * (z - origin.getZ());
                    double size = 1D;

                    for (int y = origin.getY(); y <= origin.getY() + 20; y++) {
                        pos.setY(y);

                        double add = y - origin.getY();

                        // Above five blocks the height term stops growing and each step multiplies
                        // size by 0.8, so 1/size grows 1.25, 1.56, 1.95 and soon drives r to zero
                        // or below.
                        if (add > 5) {
                            size *= 0.8D;
                            add = 5D;
                        }

                        // Example with radius 10 and zero noise: r is 10 × 0.75 − 1 = 6.5 at the
                        // origin height, 9 + 7.5 − 1 = 15.5 five blocks up, and 15.25 one block
                        // higher.
                        double r = add * 1.8D + radius * (NOISE.eval(x * 0.2D, y * 0.2D, z * 0.2D) * 0.25D + 0.75D) - 1D / size;

                        // Once the funnel closes, the rest of the column is not visited.
                        if (r <= 0D) {
                            break;
                        }

                        // A column outside r at this height is skipped here, but a higher step
                        // with a larger r may still reach it.
                        if (x2 + z2 > r * r || !writable(pos)) {
                            continue;
                        }

                        if (level.getBlockState(pos).is(ModTags.Blocks.END_PLANTABLE)) {
                            TreeBlocks.setWithoutUpdate(level, pos, AIR);
                        }

                        // The walk goes upward and clears each cell before dressing the one below,
                        // so a cell just cleared is air when the next step looks beneath it;
                        // dressing stays on ground under the cleared cells.
                        BlockPos below = pos.below();

                        if (writable(below) && level.getBlockState(below).is(ModTags.Blocks.END_PLANTABLE)) {
                            // y starts at the origin height and the water level never exceeds it,
                            // so the dust branch runs only when both equal y, that is, when no rim
                            // probe was lower than the origin.
                            if (y > waterLevel + 1) {
                                // well above the water level: the surface cover
                                TreeBlocks.setWithoutUpdate(level, below, shore);
                            } else if (y > waterLevel) {
                                // just above the water level: cover or dust at random
                                TreeBlocks.setWithoutUpdate(level, below, random.nextBoolean() ? shore : dust);
                            } else {
                                // underwater shore: always dust
                                TreeBlocks.setWithoutUpdate(level, below, dust);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Carves an ellipsoid below the origin within dist columns; cells inside become water or
         * air, and cells under the water level in a shell out to 1.2 × r are walled by lip.
         */
        void hollowBowl(double radius, double depth, int bottom, int dist) {
            // Vertical offsets are multiplied by aspect, so the bowl reaches about r / aspect
            // down; radius 10 and depth 5 give aspect 2.
            double aspect = radius / depth;
            BlockPos.MutableBlockPos up = new BlockPos.MutableBlockPos();

            for (int x = Math.max(origin.getX() - dist, minX); x <= Math.min(origin.getX() + dist, maxX); x++) {
                pos.setX(x);

                int x2 = (x - origin.getX()) * (x - origin.getX());

                for (int z = Math.max(origin.getZ() - dist, minZ); z <= Math.min(origin.getZ() + dist, maxZ); z++) {
                    pos.setZ(z);

                    if (skipped(x, z)) {
                        continue;
                    }

                    int z2 = (z - origin.getZ()) * (z - origin.getZ());

                    // Layers go upward, from bottom blocks under the origin to the layer just
                    // beneath it.
                    for (int y = origin.getY() - bottom; y < origin.getY(); y++) {
                        pos.setY(y);

                        if (!writable(pos)) {
                            continue;
                        }

                        double dy = (y - origin.getY()) * aspect;
                        double r = radius * (NOISE.eval(x * 0.2D, y * 0.2D, z * 0.2D) * 0.25D + 0.75D);
                        double sqr = dy * dy + x2 + z2;

                        // Example with radius 10, depth 5 and zero noise: r = 7.5; three layers
                        // down, dy = −6, so a column 4 off-centre (16 + 36 = 52 ≤ 56.25) is
                        // carved, while one 5 off (61) falls in the shell, which reaches 81.
                        if (sqr <= r * r) {
                            // Blocks that are neither plantable nor replaceable stay in place.
                            if (carveable(level.getBlockState(pos))) {
                                TreeBlocks.setWithoutUpdate(level, pos, y < waterLevel ? WATER : AIR);
                            }

                            // floor the bowl with dust
                            BlockPos below = pos.below();

                            // A higher layer finds the carved cell beneath it, so the dust stays
                            // on plantable ground under the carved cells.
                            if (writable(below) && level.getBlockState(below).is(ModTags.Blocks.END_PLANTABLE)) {
                                TreeBlocks.setWithoutUpdate(level, below, dust);
                            }

                            // Clears carveable solids stacked above the carved cell until air, a
                            // fluid, an uncarveable block or the bounds stop it; each takes water
                            // or air by its own height.
                            up.set(pos).move(0, 1, 0);

                            BlockState above;

                            while (writable(up) && carveable(above = level.getBlockState(up)) && !above.isAir() && above.getFluidState().isEmpty()) {
                                TreeBlocks.setWithoutUpdate(level, up, up.getY() < waterLevel ? WATER : AIR);
                                up.move(0, 1, 0);
                            }
                        } else if (sqr <= r * 1.2D * (r * 1.2D) && y < waterLevel) {
                            // lip reads the cell from the shared cursor, which holds the current
                            // shell cell at this point.
                            lip();
                        }
                    }
                }
            }
        }

        /**
         * Seals one shell cell below the water level: plantable ground with an empty block above
         * gets moss; anything else is replaced with dust or cover and backed with end stone.
         */
        private void lip() {
            BlockState here = level.getBlockState(pos);
            BlockPos above = pos.above();
            boolean open = writable(above) && level.isEmptyBlock(above);

            if (here.is(ModTags.Blocks.END_PLANTABLE) && open) {
                TreeBlocks.setWithoutUpdate(level, pos, moss);
                return;
            }

            // An open cell takes cover or dust at random; a buried one always takes dust.
            TreeBlocks.setWithoutUpdate(level, pos, open ? (random.nextBoolean() ? shore : dust) : dust);

            BlockPos below = pos.below();

            if (writable(below)) {
                TreeBlocks.setWithoutUpdate(level, below, END_STONE);
            }
        }
    }

    /**
     * Blocks the bowl may carve: plantable ground, or replaceable blocks and plants.
     */
    private static boolean carveable(BlockState state) {
        return state.is(ModTags.Blocks.END_PLANTABLE) || TreeBlocks.replaceableOrPlant(state);
    }

    /**
     * Walks down from [pos] while the blocks are empty (at most [maxDist] - 1 steps) and returns the height of the last empty block reached, or the [pos] height if the block below it is not empty.
     */
    private static int surfaceByRaycast(WorldGenLevel level, BlockPos pos, int maxDist) {
        int drop = 0;

        // Example: a probe at 64 on ground topped at 63 starts the walk at 74, passes ten empty
        // blocks, stops at 63 and returns 64; if no ground is met, it returns the start height
        // minus 19.
        for (int j = 1; j < maxDist && level.isEmptyBlock(pos.below(j)); j++) {
            drop++;
        }

        return pos.below(drop).getY();
    }
}
