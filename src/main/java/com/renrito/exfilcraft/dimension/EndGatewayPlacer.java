package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.DeferredWork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Placement and routing of the outer-end gateway ring.
 *
 * <p>Twenty End Gateways on a radius-96 ring at Y 75. Each gateway gets a
 * one-way exit found by scanning outward along the ray from the end origin
 * through the gateway, starting at radius 1024. At every scanned radius three
 * probes are taken (center + two angle offsets, in array order) and the first
 * one that finds ground wins. If no ground is found, a small pad is laid on
 * the ray instead. At the exit a return End Gateway is built, linked back to
 * a spot on the main island along the same ray.
 */
public final class EndGatewayPlacer {

    /**
     * Twenty gateways at 18° spacing. ringPos hard-codes the 20 in π/20, so changing COUNT alone
     * leaves gaps or overlapping gateways.
     */
    private static final int COUNT = 20;
    private static final int RING_RADIUS = 96;
    private static final int RING_Y = 75;

    /** Radius where the exit scan starts. */
    private static final int EXIT_RADIUS = 1024;
    /** Upper bound on scan distance; the border may cap it further. */
    private static final int SCAN_MAX_RADIUS = 2000;
    /** Sample every N blocks along the ray. */
    private static final int SCAN_STEP = 64;

    private EndGatewayPlacer() {}

    /** Center + two angled probes per scanned radius. The first probe in
     *  array order that finds ground wins. */
    private static final double[] ANGLE_OFFSETS = {0.0, 0.12, -0.12};
    /** X offset of the return gateway from the exit position. */
    private static final int RETURN_OFFSET = 4;
    /**
     * pad clears three cells above the ground, while hasStandingRoom checks only the two cells
     * above the surface (feet and head).
     */
    private static final int LANDING_HEADROOM = 3;
    private static final int LANDING_PLATFORM_RADIUS = 2;
    private static final int SEARCH_MAX = 128;
    private static final int SEARCH_STEP = 8;
    /**
     * Exits are kept this many blocks inside half the configured map size.
     */
    private static final int BORDER_MARGIN = 16;

    /**
     * Queue each ring gateway as deferred work instead of placing all of
     * them at once.
     */
    public static void scheduleGateways(ServerLevel end) {
        // One task per gateway; the log task is queued after all twenty.
        for (int i = 0; i < COUNT; i++) {
            final int idx = i;
            DeferredWork.submit(end, () -> placeOne(end, idx));
        }
        DeferredWork.submit(end, () ->
                ExfilCraft.LOGGER.info("Placed outer-end gateway ring ({} gateways + return gateways) in {}",
                        COUNT, end.dimension().identifier()));
    }

    /** Place one ring gateway + its return twin. Runs as a deferred task. */
    private static void placeOne(ServerLevel end, int i) {
        // The chunk is loaded first so the check below reads real terrain. An existing gateway
        // means this index was already built, so rescheduling rebuilds neither it nor its return
        // twin.
        BlockPos gate = ringPos(i);
        // Load the gateway's chunk; skip if the gateway already exists.
        end.getChunk(gate.getX() >> 4, gate.getZ() >> 4);
        if (end.getBlockState(gate).is(Blocks.END_GATEWAY)) return;

        // The gateway block is placed before the lookup below so its block entity exists.
        placeGateway(end, gate);
        BlockPos dest = computeExit(end, gate.getX(), gate.getZ());

        // If no gateway block entity is found, the ring gateway gets no exit, but the return
        // gateway is still built.
        if (end.getBlockEntity(gate) instanceof TheEndGatewayBlockEntity be) {
            be.setExitPosition(dest, true);
        }
        placeReturnGateway(end, dest, mainReturnSpot(end, gate));
    }

    /**
     * Where the return gateway sends the player. Walks inward along the ray
     * from the origin toward the ring gateway, from radius 78 down to 24 in
     * steps of 6; the first column that is not void and stands inland wins,
     * with three blocks cleared above it. If nothing on the ray qualifies, a
     * 3×3 end stone pad is laid at radius 24, Y 75.
     */
    private static BlockPos mainReturnSpot(ServerLevel end, BlockPos gate) {
        // Math.max avoids dividing by zero for a gate at the origin; ring gates sit about 96
        // blocks out.
        double len = Math.max(1, Math.sqrt((double) gate.getX() * gate.getX()
                + (double) gate.getZ() * gate.getZ()));
        double ux = gate.getX() / len;
        double uz = gate.getZ() / len;

        // Radii 78, 72, …, 24: ten samples, outermost first, so the qualifying spot nearest the
        // ring wins.
        for (int r = 78; r >= 24; r -= 6) {
            int rx = Mth.floor(ux * r);
            int rz = Mth.floor(uz * r);
            end.getChunk(rx >> 4, rz >> 4);
            int ry = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rx, rz);
            // A heightmap at or just above the floor means the column is empty.
            if (ry <= end.getMinY() + 1) continue;            // void column
            if (!standsInland(end, rx, ry, rz)) continue;     // edge lip / isolated spire
            // The heightmap value is the cell above the top block, so this is a feet position.
            BlockPos spot = new BlockPos(rx, ry, rz);
            for (int dy = 0; dy < 3; dy++) clear(end, spot.above(dy));
            return spot;
        }

        // Fallback: nothing on the ray qualified, so pad a spot at Y 75.
        int rx = Mth.floor(ux * 24.0);
        int rz = Mth.floor(uz * 24.0);
        end.getChunk(rx >> 4, rz >> 4);
        // Fallback pad sits at Y 74 under feet at 75.
        BlockPos spot = new BlockPos(rx, 75, rz);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                end.setBlockAndUpdate(spot.offset(dx, -1, dz), Blocks.END_STONE.defaultBlockState());
            }
        }
        for (int dy = 0; dy < 3; dy++) clear(end, spot.above(dy));
        ExfilCraft.LOGGER.info("End gateway return spot for {} found no island along its ray; padded at {}",
                gate, spot);
        return spot;
    }

    /** Inland = 8 blocks out in eight compass directions are void-free
     *  and within 4 levels of the spot itself. */
    private static boolean standsInland(ServerLevel end, int x, int y, int z) {
        // Eight samples 45° apart. Diagonals give floor(5.66) = 5, so they reach only 5 blocks out
        // on each axis.
        for (int i = 0; i < 8; i++) {
            double a = i * (Math.PI / 4.0);
            int sx = x + Mth.floor(Math.cos(a) * 8);
            int sz = z + Mth.floor(Math.sin(a) * 8);
            end.getChunk(sx >> 4, sz >> 4);
            int sy = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
            if (sy <= end.getMinY() + 1) return false;     // void underfoot
            // Heights are compared from the heightmap, so a 4-block step up or down still passes.
            if (Math.abs(sy - y) > 4) return false;        // cliff / ledge
        }
        return true;
    }

    /**
     * Find a feet position the player can stand on near {@code pinned}.
     * Order of preference:
     *  <ol>
     *    <li>{@code pinned}'s own column: topmost solid surface with
     *        headroom and a flat 5×5 base, then without the base;</li>
     *    <li>octagon sweep at 8-block radii up to {@value #SEARCH_MAX}
     *        blocks, with the base, then without;</li>
     *    <li>last resort: a 5×5 pad of local ground under the pinned
     *        position with a 3-tall cleared column.</li>
     *  </ol>
     * Logs the choice when the result differs from {@code pinned}.
     */
    public static BlockPos safeLanding(ServerLevel end, BlockPos pinned) {
        // Each later step runs only when every earlier one returned null; how names the step that
        // succeeded.
        BlockPos feet = scanColumn(end, pinned.getX(), pinned.getZ(), true);
        String how = "platform";
        if (feet == null) {
            feet = scanColumn(end, pinned.getX(), pinned.getZ(), false);
            how = "highest surface";
        }
        if (feet == null) {
            feet = sweep(end, pinned, true);
            how = "platform nearby";
        }
        if (feet == null) {
            feet = sweep(end, pinned, false);
            how = "highest surface nearby";
        }
        if (feet == null) {
            feet = pad(end, pinned);
            how = "padded (nothing solid within " + SEARCH_MAX + ")";
        }
        if (!feet.equals(pinned)) {
            ExfilCraft.LOGGER.info("End gateway landing: pinned {} -> {} ({})", pinned, feet, how);
        }
        return feet;
    }

    /** Topmost solid full-cube surface in a column with headroom and
     *  (if {@code requirePlatform}) a flat 5×5 base. {@code null} on miss. */
    @Nullable
    private static BlockPos scanColumn(ServerLevel end, int x, int z, boolean requirePlatform) {
        end.getChunk(x >> 4, z >> 4);
        // Top-down, so the highest qualifying surface wins over caves beneath it. The loop stops
        // above the minimum Y, so the bottom layer is never chosen.
        for (int y = end.getMaxY(); y > end.getMinY(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (isSolidSurface(end, p) && hasStandingRoom(end, p)
                    && (!requirePlatform || hasPlatform(end, p))) {
                // Returns the feet cell, one above the surface block.
                return p.above();
            }
        }
        return null;
    }

    /** Expanding octagon sweep at 8-block radius steps, up to
     *  {@value #SEARCH_MAX}. First hit wins. */
    @Nullable
    private static BlockPos sweep(ServerLevel end, BlockPos pinned, boolean requirePlatform) {
        // Sixteen radii × eight directions = 128 columns, each scanned at full height.
        for (int r = SEARCH_STEP; r <= SEARCH_MAX; r += SEARCH_STEP) {
            for (int i = 0; i < 8; i++) {
                double a = i * (Math.PI / 4.0);
                BlockPos feet = scanColumn(end,
                        pinned.getX() + Mth.floor(Math.cos(a) * r),
                        pinned.getZ() + Mth.floor(Math.sin(a) * r),
                        requirePlatform);
                if (feet != null) return feet;
            }
        }
        return null;
    }

    /** Last-resort fallback: 5×5 pad of local ground under the pinned
     *  position + 3-tall cleared column. */
    private static BlockPos pad(ServerLevel end, BlockPos pinned) {
        end.getChunk(pinned.getX() >> 4, pinned.getZ() >> 4);
        // Sampled before the pad at y - 1 is laid, so the tally reflects existing terrain.
        BlockState ground = localGround(end, pinned.getX(), pinned.getY(), pinned.getZ());
        for (int dx = -LANDING_PLATFORM_RADIUS; dx <= LANDING_PLATFORM_RADIUS; dx++) {
            for (int dz = -LANDING_PLATFORM_RADIUS; dz <= LANDING_PLATFORM_RADIUS; dz++) {
                end.setBlockAndUpdate(pinned.offset(dx, -1, dz), ground);
            }
        }
        // Bedrock and End Gateway blocks in this column are left standing by clear.
        for (int dy = 0; dy < LANDING_HEADROOM; dy++) clear(end, pinned.above(dy));
        return pinned;
    }

    /** True for a collision-full block we can stand on. */
    private static boolean isSolidSurface(ServerLevel end, BlockPos p) {
        return end.getBlockState(p).isCollisionShapeFullBlock(end, p);
    }

    /** Two blocks without collision above {@code surface}. */
    private static boolean hasStandingRoom(ServerLevel end, BlockPos surface) {
        for (int dy = 1; dy <= LANDING_HEADROOM - 1; dy++) {
            BlockPos p = surface.above(dy);
            if (!end.getBlockState(p).getCollisionShape(end, p).isEmpty()) return false;
        }
        return true;
    }

    /** 5×5 area of solid full-cube surfaces at the same level, centered on {@code surface}. */
    private static boolean hasPlatform(ServerLevel end, BlockPos surface) {
        // Only the surface layer is checked; headroom over the other 24 cells is not.
        for (int dx = -LANDING_PLATFORM_RADIUS; dx <= LANDING_PLATFORM_RADIUS; dx++) {
            for (int dz = -LANDING_PLATFORM_RADIUS; dz <= LANDING_PLATFORM_RADIUS; dz++) {
                if (!isSolidSurface(end, surface.offset(dx, 0, dz))) return false;
            }
        }
        return true;
    }

    /** Clear one cell. Already-air is a no-op; bedrock and End Gateway
     *  blocks are left alone. Cleared without neighbour notification and
     *  without drops. */
    private static void clear(ServerLevel end, BlockPos p) {
        // This keeps headroom clearing from removing gateways or their bedrock caps.
        if (end.getBlockState(p).is(Blocks.BEDROCK) || end.getBlockState(p).is(Blocks.END_GATEWAY)) return;
        if (end.getBlockState(p).isAir()) return;
        // Flag 2 sends the change to clients; leaving out flag 1 skips neighbour updates.
        end.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32 | 256);
    }

    /**
     * Build a return gateway next to {@code dest} and wire its exit to
     * {@code mainReturn}.
     *
     * <p>Lays a slab of local ground one below {@code dest} over x -2..6,
     * z ±2 and clears three blocks above it, then places a
     * bedrock-sandwiched End Gateway at x + 4 above the local surface.
     */
    private static void placeReturnGateway(ServerLevel end, BlockPos dest, BlockPos mainReturn) {
        end.getChunk((dest.getX() + RETURN_OFFSET) >> 4, dest.getZ() >> 4);

        // Sampled before the slab at dest.y - 1 is laid; otherwise the slab itself would dominate
        // the tally.
        BlockState pad = localGround(end, dest.getX() + 2, dest.getY(), dest.getZ());
        // x -2..6 covers the exit at 0 and the gateway column at +4 with margin: 9 × 5 = 45 cells.
        for (int dx = -2; dx <= 6; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                end.setBlockAndUpdate(new BlockPos(dest.getX() + dx, dest.getY() - 1, dest.getZ() + dz), pad);
                for (int dy = 0; dy < 3; dy++) clear(end, new BlockPos(dest.getX() + dx, dest.getY() + dy, dest.getZ() + dz));
            }
        }

        int gx = dest.getX() + RETURN_OFFSET;
        int gz = dest.getZ();
        // Math.max keeps the gateway from sitting below the exit level.
        int standY = Math.max(dest.getY(), end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz));
        // The bedrock base is at standing height and the gateway one above it, four blocks from
        // where the player arrives.
        BlockPos b = new BlockPos(gx, standY + 1, gz);
        end.setBlockAndUpdate(b.below(), Blocks.BEDROCK.defaultBlockState());
        end.setBlockAndUpdate(b, Blocks.END_GATEWAY.defaultBlockState());
        end.setBlockAndUpdate(b.above(), Blocks.BEDROCK.defaultBlockState());
        if (end.getBlockEntity(b) instanceof TheEndGatewayBlockEntity be) {
            be.setExitPosition(mainReturn, true);
        }
    }

    /** Most frequent ground block in a 13×13 area of loaded chunks: per
     *  column, the first non-air, non-fluid block within 6 below
     *  {@code cy} (bedrock and End Gateways not counted). End stone if none. */
    private static BlockState localGround(ServerLevel end, int cx, int cy, int cz) {
        // 13 × 13 = 169 columns, each probed up to six blocks deep.
        Map<BlockState, Integer> tally = new HashMap<>();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                // Unloaded chunks are skipped, not loaded; with none loaded the result is end
                // stone.
                if (!end.hasChunk(x >> 4, z >> 4)) continue;
                // Top-down per column: take the first solid from the top.
                for (int i = 0; i <= 5; i++) {
                    BlockPos p = new BlockPos(x, cy - 1 - i, z);
                    if (p.getY() <= end.getMinY()) break;
                    BlockState s = end.getBlockState(p);
                    if (s.isAir() || !s.getFluidState().isEmpty()) continue;
                    if (!s.is(Blocks.BEDROCK) && !s.is(Blocks.END_GATEWAY)) {
                        // defaultBlockState makes variants of one block count together, and the
                        // pad is placed without their properties.
                        tally.merge(s.getBlock().defaultBlockState(), 1, Integer::sum);
                    }
                    // A bedrock or gateway hit still ends the column, so nothing beneath it is
                    // counted.
                    break;
                }
            }
        }
        BlockState best = null;
        int bestCount = 0;
        for (var e : tally.entrySet()) {
            // Strict >: on a tie, whichever entry the HashMap yields first wins.
            if (e.getValue() > bestCount) {
                best = e.getKey();
                bestCount = e.getValue();
            }
        }
        return best != null ? best : Blocks.END_STONE.defaultBlockState();
    }

    private static BlockPos ringPos(int i) {
        // The -2π start is a full turn, so index 0 lies on +X and each index adds 18°.
        double angle = 2 * (-Math.PI + (Math.PI / 20.0) * i);
        int x = Mth.floor(RING_RADIUS * Math.cos(angle));
        int z = Mth.floor(RING_RADIUS * Math.sin(angle));
        return new BlockPos(x, RING_Y, z);
    }

    /** End Gateway with bedrock directly above and below. */
    private static void placeGateway(ServerLevel end, BlockPos center) {
        end.setBlockAndUpdate(center, Blocks.END_GATEWAY.defaultBlockState());
        end.setBlockAndUpdate(center.above(), Blocks.BEDROCK.defaultBlockState());
        end.setBlockAndUpdate(center.below(), Blocks.BEDROCK.defaultBlockState());
    }

    /** Exit position for a ring gateway at ({@code gx}, {@code gz}), kept
     *  inside the configured end border. */
    private static BlockPos computeExit(ServerLevel end, int gx, int gz) {
        // Example: END_MAP_SIZE 4000 gives borderHalf 2000 and safeRadius 1984. The scan then
        // covers radii 1024, 1088, …, 1984: sixteen radii × three probes.
        int borderHalf = ExfilCraftConfig.END_MAP_SIZE.get() / 2;
        int safeRadius = Math.max(1, borderHalf - BORDER_MARGIN);
        // If safeRadius is below 1024, the loop never runs and the pad fallback is used.
        int scanCap = Math.min(SCAN_MAX_RADIUS, safeRadius);

        double len = Math.max(1, Math.sqrt((double) gx * gx + (double) gz * gz));
        double ux = gx / len;
        double uz = gz / len;
        // Offsets are radians; ±0.12 at radius 1024 swings about 123 blocks sideways.
        double baseAngle = Math.atan2(uz, ux);

        // First probe (in ANGLE_OFFSETS order) that finds ground wins.
        for (int r = EXIT_RADIUS; r <= scanCap; r += SCAN_STEP) {
            for (double off : ANGLE_OFFSETS) {
                double a = baseAngle + off;
                int sx = Mth.floor(Math.cos(a) * r);
                int sz = Mth.floor(Math.sin(a) * r);
                // Each probe loads its chunk: up to 48 chunk loads per gateway in the example
                // above.
                end.getChunk(sx >> 4, sz >> 4);
                int sy = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
                if (sy > end.getMinY() + 1) {
                    // The heightmap gives the cell above the top block, so the exit is a feet
                    // position.
                    return clampToBorder(sx, sy, sz, safeRadius);
                }
            }
        }

        // Padded fallback on the ray, with the radius derived from safeRadius
        // so it stays inside the border.
        int padRadius = Math.min(EXIT_RADIUS, safeRadius - 8);
        int ex = Mth.floor(ux * padRadius);
        int ez = Mth.floor(uz * padRadius);
        end.getChunk(ex >> 4, ez >> 4);
        // Fixed height: the pad is at Y 59 and the exit at 60, with no headroom cleared.
        int ey = 60;
        BlockState pad = localGround(end, ex, ey, ez);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                end.setBlockAndUpdate(new BlockPos(ex + dx, ey - 1, ez + dz), pad);
            }
        }
        return clampToBorder(ex, ey, ez, safeRadius);
    }

    private static BlockPos clampToBorder(int x, int y, int z, int safeRadius) {
        // The clamp is per axis, a square bound, so a diagonal exit can lie up to √2 × safeRadius
        // from the origin.
        int cx = Mth.clamp(x, -safeRadius, safeRadius);
        int cz = Mth.clamp(z, -safeRadius, safeRadius);
        return new BlockPos(cx, y, cz);
    }
}
