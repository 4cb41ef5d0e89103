package com.renrito.exfilcraft.raid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.jspecify.annotations.Nullable;

/**
 * Where a nether cavern floor is open enough for an anchor.
 *
 * <p>{@link #planAnchor} tests the generator's base (noise) columns: the anchor column needs a
 * {@value #RUN_HEIGHT}-block air run, the inner probe columns must be fully clear, and the outer
 * probe columns are counted against a clear-percent threshold. {@link #buildAnchor} tests actual
 * blocks of the loaded world and, if the planned anchor is blocked, looks for the nearest clear
 * spot inside the same chunk.
 */
public final class NetherOpenSpace {

    private NetherOpenSpace() {}

    public static final int DEPTH_Z = 10;
    public static final int ABOVE_Y = 10;
    public static final int SIDE_X = 4;
    /** Inner-plate reach along z: probes with |dz| up to this count as inner. */
    public static final int INNER_Z = 5;
    /** Height of the base run plus the extra clearance checked on inner columns. */
    public static final int INNER_ABOVE = 5;

    public static final int OUTER_CLEAR_PERCENT = 80;
    public static final int RUN_HEIGHT = 15;

    /** A clear percent of 0 disables the outer-column threshold. */
    public static final int RELAXED_CLEAR_PERCENT = 0;

    /** The probe grid, as offsets from the anchor x/z. */
    private static final int[] PROBE_DX = {-SIDE_X, -1, 2, 5, 7};
    /**
     * 25 probes in a 5 × 5 grid. The anchor column itself (dx 0) is not among them; it is tested
     * only by lowestOpenRun.
     */
    private static final int[] PROBE_DZ = {-DEPTH_Z, -INNER_Z, 0, INNER_Z, DEPTH_Z};

    /**
     * Six probes are inner (dx -1 or 2, with dz -5, 0 or 5), and the other 19 are outer.
     */
    private static final int PROBE_COUNT = PROBE_DX.length * PROBE_DZ.length;
    /**
     * Offset classification: the inner plate ({@code |dz| <= INNER_Z}, {@code -1 <= dx <= 4})
     * must be fully clear, the rest is counted by the density test.
     */
    private static boolean inner(int dx, int dz) {
        return Math.abs(dz) <= INNER_Z && dx >= -1 && dx <= 4;
    }

    /**
     * An impossible y, so it never collides with a real run start.
     */
    private static final int NONE = Integer.MIN_VALUE;

    /**
     * The noise-level anchor test. The anchor column needs a {@value #RUN_HEIGHT}-block air run
     * in [lavaSeaY, scanTop]; every inner probe column must be clear above that run start, and
     * the share of clear outer columns must reach {@code clearPercent} (0 skips that check).
     * Returns the anchor at the run start, or null.
     */
    public static @Nullable BlockPos planAnchor(
            ChunkGenerator gen, RandomState rs, ServerLevel level,
            int x, int z, int lavaSeaY, int scanTop, int clearPercent) {
        NoiseColumn anchorCol = gen.getBaseColumn(x, z, level, rs);
        int y0 = lowestOpenRun(anchorCol, lavaSeaY, scanTop, RUN_HEIGHT);
        if (y0 == NONE) return null;
        int outerTotal = 0, outerClear = 0;
        for (int dx : PROBE_DX) {
            for (int dz : PROBE_DZ) {
                boolean isInner = inner(dx, dz);
                NoiseColumn col = gen.getBaseColumn(x + dx, z + dz, level, rs);
                // Inner columns are checked over y0..y0+9 (10 blocks), outer columns over
                // y0..y0+14 (15 blocks).
                int hi = y0 + INNER_ABOVE - 1 + (isInner ? INNER_ABOVE : ABOVE_Y);
                boolean clear = noiseClear(col, y0, hi);
                if (isInner) {
                    // A single blocked inner column rejects the anchor immediately, without
                    // counting the rest.
                    if (!clear) return null;
                } else {
                    outerTotal++;
                    if (clear) outerClear++;
                }
            }
        }
        // Integer arithmetic avoids rounding. At 80% with 19 outer columns, 19 × 80 = 1520, so at
        // least 16 must be clear. RELAXED_CLEAR_PERCENT skips this check.
        if (clearPercent > 0 && outerTotal != 0 && outerClear * 100 < outerTotal * clearPercent) return null;
        return new BlockPos(x, y0, z);
    }

    /** Lowest y of a {@code need}-long run of air within [lo, hi], or {@code NONE}. */
    private static int lowestOpenRun(NoiseColumn col, int lo, int hi, int need) {
        int start = NONE;
        for (int y = lo; y <= hi; y++) {
            // Any non-air block resets the run. If [lo, hi] is shorter than need, NONE is always
            // returned.
            if (!col.getBlock(y).isAir()) { start = NONE; continue; }
            if (start == NONE) start = y;
            // With need 15 and a run starting at y 40, this returns 40 once y reaches 54.
            if (y - start + 1 >= need) return start;
        }
        return NONE;
    }

    /** Every block in [yLo, yHi] is air. */
    private static boolean noiseClear(NoiseColumn col, int yLo, int yHi) {
        for (int y = yLo; y <= yHi; y++) {
            if (!col.getBlock(y).isAir()) return false;
        }
        return true;
    }

    /** Height of the block footprint checked above the anchor. */
    public static final int FRAME_HEADROOM = 6;

    /** In-chunk x band scanned for a relocated anchor. */
    public static final int IN_CHUNK_MIN_X = 1;
    public static final int IN_CHUNK_MAX_X = 11;
    /** In-chunk z band scanned for a relocated anchor. */
    public static final int IN_CHUNK_MIN_Z = 2;
    public static final int IN_CHUNK_MAX_Z = 13;

    private static final int SCAN_STEP = 2;

    private static boolean passable(ServerLevel raid, BlockPos p) {
        BlockState s = raid.getBlockState(p);
        // Fluids are never passable, even when their block is replaceable.
        return s.isAir() || (s.getFluidState().isEmpty() && s.canBeReplaced());
    }

    /** Lowest passable run of actual blocks in [lo, hi], or {@code NONE}. Reads only. */
    private static int lowestOpenRunBlocks(ServerLevel raid, int x, int z, int lo, int hi, int need) {
        var m = new BlockPos.MutableBlockPos();
        int start = NONE;
        for (int y = lo; y <= hi; y++) {
            if (!passable(raid, m.set(x, y, z))) { start = NONE; continue; }
            if (start == NONE) start = y;
            if (y - start + 1 >= need) return start;
        }
        return NONE;
    }

    /**
     * Whether the 4 × 3 footprint starting at the anchor (x0..x0+3, z0-1..z0+1) is passable for
     * {@value #FRAME_HEADROOM} blocks up, tested on actual blocks.
     */
    public static boolean footprintClear(ServerLevel raid, BlockPos anchor) {
        int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        // load every chunk the footprint touches before reading its blocks
        for (int cx = x0 >> 4; cx <= (x0 + 3) >> 4; cx++)
            for (int cz = (z0 - 1) >> 4; cz <= (z0 + 1) >> 4; cz++)
                raid.getChunk(cx, cz);
        var m = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x0 + 4; x++) {
            for (int z = z0 - 1; z <= z0 + 1; z++) {
                for (int dy = 0; dy < FRAME_HEADROOM; dy++) {
                    if (!passable(raid, m.set(x, y0 + dy, z))) return false;
                }
            }
        }
        return true;
    }

    /**
     * The planned anchor when its footprint is clear; otherwise the nearest clear position
     * (by Manhattan distance) on the in-chunk sample grid of the anchor's chunk, standing on the
     * lowest open run of actual blocks in [lavaSeaY, scanTop]. Returns null when that chunk is
     * not loaded or nothing clear is found.
     */
    public static @Nullable BlockPos buildAnchor(ServerLevel raid, int x, int z, int plannedY, int lavaSeaY, int scanTop) {
        BlockPos planned = new BlockPos(x, plannedY, z);
        // A plannedY at or below the world's minimum y goes straight to relocation.
        if (plannedY > raid.getMinY() && footprintClear(raid, planned)) return planned;
        // relocation only happens inside an already loaded chunk
        int baseX = x & ~15, baseZ = z & ~15;
        if (!raid.hasChunk(baseX >> 4, baseZ >> 4)) return null;
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        // Samples run at lx 1..11 and lz 2..12, step 2, for 36 points. Footprints then span x up
        // to lx+3 = 14 and z from 1 to 13, so they stay inside this already loaded chunk.
        for (int lx = IN_CHUNK_MIN_X; lx <= IN_CHUNK_MAX_X; lx += SCAN_STEP) {
            for (int lz = IN_CHUNK_MIN_Z; lz <= IN_CHUNK_MAX_Z; lz += SCAN_STEP) {
                int cx = baseX + lx, cz = baseZ + lz;
                int dist = Math.abs(cx - x) + Math.abs(cz - z);
                // Skips the column read when the sample cannot beat the current best. On a tie,
                // the earlier sample is kept.
                if (dist >= bestDist) continue;
                // The relocated y comes from actual blocks; plannedY is not reused.
                int y0 = lowestOpenRunBlocks(raid, cx, cz, lavaSeaY, scanTop, RUN_HEIGHT);
                if (y0 == NONE) continue;
                BlockPos cand = new BlockPos(cx, y0, cz);
                if (!footprintClear(raid, cand)) continue;
                best = cand;
                bestDist = dist;
            }
        }
        return best;
    }
}
