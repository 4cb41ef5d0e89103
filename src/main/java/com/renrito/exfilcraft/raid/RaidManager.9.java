package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public final class RaidManager {

    /**
     * Walk a shortlist in order, resolving each guess through {@link #deploySurface}. Returns the first
     * resolved pos that passes {@link #isDeployAllowed} and is clear ({@link #isDeployClear}); failing
     * that, the first allowed one. Never picks a disallowed pos. Null if none pass.
     */
    private static BlockPos resolveShortlist(ServerLevel raid, RaidMap map, RaidData data,
            List<BlockPos> shortlist, boolean perchOk) {
        BlockPos allowedFallback = null;
        for (BlockPos guess : shortlist) {
            BlockPos p = deploySurface(map, raid, guess.getX(), guess.getZ(), 0, perchOk);
            // Every guess is resolved at its exact column (half 0). Guesses that resolve to no
            // surface or a disallowed spot are skipped, and an empty shortlist returns null.
            if (p == null || !isDeployAllowed(raid, map, data, p.getX(), p.getZ())) continue;
            // The first allowed pos is remembered so that a shortlist with no clear spot still
            // yields an allowed one.
            if (allowedFallback == null) allowedFallback = p;
            if (isDeployClear(raid, p)) return p;
        }
        return allowedFallback;
    }

    /** Surface-search half for a deploy/rally around the effective origin (clear of the border wall). */
    private static int deploySampleHalf(RaidMap map) {
        // Half the map less 32 keeps samples clear of the border wall, with a minimum of 16.
        // mapSize 256 gives 96, and anything up to 96 gives 16.
        return Math.max(16, map.mapSize() / 2 - 32);
    }

    /** {@code true} if (x,z) is allowed for a deploy: inside the border (less a 15-block margin), past the
     *  center keep-out, not on a column pending construction, and off every world schematic's footprint. */
    private static boolean isDeployAllowed(ServerLevel raid, RaidMap map, RaidData data, int x, int z) {
        int[] o = effectiveOrigin(map, data);
        int borderHalf = map.mapSize() / 2;
        // The border check is square, not circular. With mapSize 256, borderHalf is 128, so |dx|
        // and |dz| may each be at most 113.
        if (Math.abs(x - o[0]) > borderHalf - 15) return false;
        if (Math.abs(z - o[1]) > borderHalf - 15) return false;
        // Center keep-out (raid dim only, reward on only): keep a radius around the origin clear.
        int keepout = deployCenterKeepout(map);
        if (keepout > 0) {
            long dx = x - o[0], dz = z - o[1];
            // The cast to long keeps keepout² and the squared offsets from overflowing int.
            if (dx * dx + dz * dz < (long) keepout * keepout) return false;
        }
        // Skip a column still pending construction.
        if (DemandBuilds.columnPending(raid, x, z)) return false;
        // Skip a world schematic's footprint (+8 gap).
        for (PlacementPicker.Avoid a : WorldSchematics.schematicAvoids(data))
            if (Math.abs(x - a.x()) <= a.hx() + 8 && Math.abs(z - a.z()) <= a.hz() + 8) return false;
        return true;
    }

    /** No-deploy radius around the effective origin in the raid dim when the center reward is on;
     *  {@code 0} otherwise (reward off, or not the raid dim). */
    private static int deployCenterKeepout(RaidMap map) {
        if (!map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return 0;
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return 0;
        return 56;
    }

    /** Fallback when no candidate passed {@link #isDeployAllowed}: scan a ring just past the center
     *  keep-out (clamped inside the border), with a perch pass where the map has one. If the ring yields
     *  nothing, take any deploy surface on the ring, else build a landing pad there. */
    private static BlockPos deployFallbackAllowed(ServerLevel raid, RaidMap map, RaidData data) {
        int[] o = effectiveOrigin(map, data);
        int keepout = deployCenterKeepout(map);
        // 15 matches the border margin in isDeployAllowed, less one more block. With mapSize 256
        // this gives maxR 112. With keepout 56 the ring radius is 72, and with keepout 0 it is 16.
        int maxR = Math.max(1, map.mapSize() / 2 - 15 - 1);
        int ringR = Math.min(Math.max(keepout + 16, 16), maxR);
        BlockPos p = ringScan(raid, map, data, o, ringR, false);
        // The perch pass is tried only after a strict ring scan fails, and only on maps that have
        // one.
        if (p == null && hasPerchPass(map)) p = ringScan(raid, map, data, o, ringR, true);
        if (p != null) return p;
        // The last resort is a single column on the ring's +x point. This pass allows perches in
        // every dimension and builds a pad when even that has no surface.
        int x = o[0] + ringR, z = o[1];
        BlockPos any = deploySurface(map, raid, x, z, 0, true);
        if (any != null) return any;
        return buildLandingPad(map, raid, x, z);
    }

    /** First allowed deploy surface on a circle of radius {@code ringR} around {@code o}: 16 random
     *  angles, then 64 evenly spaced ones. Null if none pass. */
    private static BlockPos ringScan(ServerLevel raid, RaidMap map, RaidData data, int[] o, int ringR,
            boolean perchOk) {
        RandomSource rng = raid.getRandom();
        // Random angles spread picks around the ring. The 64 fixed angles, about 5.6° apart, then
        // make sure the whole circle is covered before giving up.
        for (int i = 0; i < 16; i++) {
            double ang = rng.nextDouble() * Math.PI * 2.0;
            int x = o[0] + (int) Math.round(Math.cos(ang) * ringR);
            int z = o[1] + (int) Math.round(Math.sin(ang) * ringR);
            BlockPos p = deploySurface(map, raid, x, z, 0, perchOk);
            if (p != null && isDeployAllowed(raid, map, data, p.getX(), p.getZ())) return p;
        }
        for (int step = 0; step < 64; step++) {
            double ang = Math.PI * 2.0 * step / 64.0;
            int rx = o[0] + (int) Math.round(Math.cos(ang) * ringR);
            int rz = o[1] + (int) Math.round(Math.sin(ang) * ringR);
            BlockPos rp = deploySurface(map, raid, rx, rz, 0, perchOk);
            if (rp != null && isDeployAllowed(raid, map, data, rp.getX(), rp.getZ())) return rp;
        }
        return null;
    }

    /** {@code true} if (x,z) is away from armed patrol chunks, world structures, contested schematics
     *  and bunkers. */
    private static boolean isDeploySafe(ServerLevel raid, RaidData data, int x, int z) {
        // Refuse any spot within one chunk of an armed patrol chunk.
        if (!data.patrolArmedChunks().isEmpty()) {
            int cx = x >> 4, cz = z >> 4;
            // The set gives constant-time lookups for the nine chunks checked: the spot's own
            // chunk and the eight around it.
            Set<Long> armed = new HashSet<>(data.patrolArmedChunks());
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (armed.contains(ChunkPos.pack(cx + dx, cz + dz))) return false;
        }
        final long r2 = 40L * 40L;
        for (WorldStructure ws : data.worldStructures()) {
            long dx = ws.x() - x, dz = ws.z() - z;
            // Sky-isles uses a wider 176-block radius instead of the generic 40.
            long rr = WorldStructures.isSkyIsles(ws) ? 176L : 0L;
            // Sky-isles records replace the generic 40-block radius with 176 (176² = 30976 against
            // 1600). Comparing squared distances in long arithmetic avoids the square root and
            // keeps large offsets from overflowing.
            if (dx * dx + dz * dz < (rr > 0 ? rr * rr : r2)) return false;
        }
        // Only contested schematics count here.
        for (WorldSchematic ws : data.worldSchematics()) {
            if (!ws.contested()) continue;
            long dx = ws.x() - x, dz = ws.z() - z;
            if (dx * dx + dz * dz < r2) return false;
        }
        for (Bunker s : data.bunkers()) {
            long dx = s.centerX() - x, dz = s.centerZ() - z;
            long rr = s.radius() + 40L;
            if (dx * dx + dz * dz < rr * rr) return false;
        }
        return true;
    }

    /** A deploy spot on the End main island: up to 16 random columns 25–90 blocks from the origin that
     *  are not topped by obsidian and give a dry, clear stand. Falls back to the top of the origin column. */
    private static BlockPos endMainIslandDeploy(ServerLevel raid) {
        RandomSource rng = raid.getRandom();
        for (int i = 0; i < 16; i++) {
            double ang = rng.nextDouble() * Math.PI * 2.0;
            // nextInt(66) is 0..65, so r spans 25..90 blocks. These offsets are around the world's
            // (0,0), not the map origin.
            int r = 25 + rng.nextInt(66);
            int x = (int) Math.round(Math.cos(ang) * r);
            int z = (int) Math.round(Math.sin(ang) * r);
            // The chunk is loaded first so the heightmap query reads generated terrain.
            raid.getChunk(x >> 4, z >> 4);
            int y = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // y - 1 is the top block of the column. Obsidian tops are refused, as are wet or
            // blocked stands.
            if (y > raid.getMinY() && !raid.getBlockState(new BlockPos(x, y - 1, z)).is(Blocks.OBSIDIAN)
                    && isDryStand(raid, x, y, z) && isDeployClear(raid, x, y, z)) {
                return new BlockPos(x, y, z);
            }
        }
        raid.getChunk(0, 0);
        // The fallback is raised to at least minY + 1 so an empty column still gives a position
        // above the bottom.
        int y = Math.max(raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), raid.getMinY() + 1);
        return new BlockPos(0, y, 0);
    }

    /** A deploy target clustered around (baseX, baseZ), with a perch pass where the map has one;
     *  falls back to {@link #deployFallbackAllowed}. */
    public static BlockPos pickDeployTargetNear(ServerLevel raid, int baseX, int baseZ, int spread) {
        RaidMap map = mapForLevel(raid);
        RaidData data = RaidData.get(raid);
        BlockPos p = clusterNear(raid, map, data, baseX, baseZ, spread, false);
        // The perch pass runs only when the strict pass found nothing, so standing pockets are
        // always preferred.
        if (p == null && hasPerchPass(map)) p = clusterNear(raid, map, data, baseX, baseZ, spread, true);
        if (p != null) return p;
        return deployFallbackAllowed(raid, map, data);
    }

    /** Samples at spread, 2×spread and 3×spread (4 each). Returns the first allowed pos that is both
     *  clear and safe; else the first clear one, else the first safe one, else the last allowed one. */
    private static BlockPos clusterNear(ServerLevel raid, RaidMap map, RaidData data, int baseX, int baseZ,
            int spread, boolean perchOk) {
        BlockPos clearFallback = null, safeFallback = null, allowedFallback = null;
        // The step is spread itself, so spread is expected to be positive. A spread of 8 samples
        // at 8, 16 and 24, four times each.
        for (int s = spread; s <= spread * 3; s += spread) {
            for (int i = 0; i < 4; i++) {
                BlockPos p = deploySurface(map, raid, baseX, baseZ, s, perchOk);
                if (p == null || !isDeployAllowed(raid, map, data, p.getX(), p.getZ())) continue;
                // This is overwritten on every allowed hit, so the final fallback is the last
                // allowed pos, while the clear and safe fallbacks keep the first.
                allowedFallback = p;
                boolean clear = isDeployClear(raid, p);
                boolean safe = isDeploySafe(raid, data, p.getX(), p.getZ());
                if (clear && safe) return p;
                if (clear && clearFallback == null) clearFallback = p;
                if (safe && safeFallback == null) safeFallback = p;
            }
        }
        if (clearFallback != null) return clearFallback;
        if (safeFallback != null) return safeFallback;
        return allowedFallback;
    }

    /** Ground Y at (x,z), ignoring tree and mushroom canopies. */
    public static int groundY(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Step down off logs/leaves/mushroom blocks the heightmap lands on, at most 40 blocks.
        int floor = Math.max(level.getMinY() + 1, y - 40);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        while (y > floor && isVegetation(level.getBlockState(m.set(x, y - 1, z)))) y--;
        return y;
    }

    /** {@link #groundY} corrected for sky-isles records: inside such a record's radius, a column at least
     *  16 above the natural noise ground is taken as an isle, and the cavern floor below it is used when
     *  one is found. */
    private static int solidGroundY(ServerLevel level, int x, int z) {
        int y = groundY(level, x, z);
        if (!underSkyRecord(level, x, z)) return y;
        int natural = JigsawAssembler.noiseProbe(level).groundY(x, z);
        // A column less than 16 above the noise ground counts as natural terrain, not an isle. For
        // example, with natural 70, a top at 85 is kept and a top at 86 triggers the search below.
        // That search stops at natural - 8, here 62.
        if (y < natural + 16) return y;
        int below = groundBelowIsle(level, x, z, y, natural - 8);
        // If the scan returns minY, nothing usable was found under the isle, so the isle top is
        // kept.
        return below > level.getMinY() ? below : y;
    }

    /** {@code true} if (x,z) is within the drop-avoid radius of a sky-isles structure record in the raid
     *  dimension. */
    private static boolean underSkyRecord(ServerLevel level, int x, int z) {
        RaidMap map = mapForLevel(level);
        // Outside the raid dimension, or with no map for the level, there is no isle correction.
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return false;
        for (WorldStructure ws : RaidData.get(level).worldStructures()) {
            // Records without a drop-avoid radius return r ≤ 0 and are ignored.
            int r = WorldStructures.skyDropAvoid(ws);          // >0 only for records with a drop-avoid radius
            if (r <= 0) continue;
            long dx = ws.x() - x, dz = ws.z() - z;
            if (dx * dx + dz * dz <= (long) r * r) return true;
        }
        return false;
    }

    /** Scanning down from {@code fromY} to {@code floorLimit}: the floor under the first air gap of at
     *  least 12 blocks, or {@code level.getMinY()} if there is none. */
    private static int groundBelowIsle(ServerLevel level, int x, int z, int fromY, int floorLimit) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int stop = Math.max(level.getMinY() + 1, floorLimit);
        int y = Math.min(fromY, level.getMaxY() + 1);
        // Each pass skips down through solid blocks, then through the air below them. It measures
        // that gap and returns its lower floor only if the gap is at least 12 tall. Shorter gaps,
        // such as caves inside the isle, are passed over. Reaching stop ends the scan, so a gap
        // that runs down to the limit is never returned.
        while (y > stop) {
            while (y > stop && !level.getBlockState(m.set(x, y - 1, z)).isAir()) y--;   // skip solid (down to the air)
            int gapTop = y;
            while (y > stop && level.getBlockState(m.set(x, y - 1, z)).isAir()) y--;   // descend the air
            if (y <= stop) break;
            if (gapTop - y >= 12) return y;                  // ≥12 air → its lower floor
            // shorter gaps are skipped and the scan goes on
        }
        return level.getMinY();
    }

    private static boolean isVegetation(BlockState s) {
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                || s.is(Blocks.MUSHROOM_STEM)
                || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK);
    }

    /** {@code true} if (x,y,z) is an open, fluid-free spot directly on top of water, with a non-air,
     *  non-fluid block within 64 below. */
    private static boolean isWaterStand(ServerLevel level, int x, int y, int z) {
        if (y <= level.getMinY() + 1) return false;
        BlockPos feet = new BlockPos(x, y, z);
        if (!level.getFluidState(feet).isEmpty()) return false;                 // no fluid AT the feet
        // The feet must also have no collision shape, so a stand on the water surface is never
        // inside a block.
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) return false;
        if (!level.getFluidState(feet.below()).is(FluidTags.WATER)) return false;   // water directly below
        // The bed search covers at most 64 blocks of water. Blocks carrying a fluid, such as
        // waterlogged ones, are not taken as the bed, so deeper water fails.
        int floor = Math.max(level.getMinY() + 1, y - 64);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int sy = y - 1; sy >= floor; sy--) {
            m.set(x, sy, z);
            BlockState s = level.getBlockState(m);
            if (!s.isAir() && s.getFluidState().isEmpty()) return true;         // a bed under the water
        }
        return false;
    }

    /** {@code true} if there's a dry standable spot at (x,y,z): no fluid at the feet or the ground, and
     *  the ground's top face is sturdy. */
    private static boolean isDryStand(ServerLevel level, int x, int y, int z) {
        if (y <= level.getMinY() + 1) return false;
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos ground = feet.below();
        if (!level.getFluidState(feet).isEmpty()) return false;                 // feet not in liquid
        if (!level.getFluidState(ground).isEmpty()) return false;               // not standing on liquid
        BlockState g = level.getBlockState(ground);
        // A sturdy top face rules out partial blocks such as slabs-top-only shapes or fences that
        // cannot support a stand.
        return g.isFaceSturdy(level, ground, Direction.UP);                     // real solid floor
    }

    /** {@code true} if the two blocks at (x,y..y+1,z) are collision-free so an entity placed there
     *  doesn't sit inside a wall. */
    private static boolean isDeployClear(ServerLevel level, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = feet.above();
        // Two blocks are checked because an entity stands two blocks tall, feet and head.
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(head).getCollisionShape(level, head).isEmpty();
    }

    private static boolean isDeployClear(ServerLevel level, BlockPos feet) {
        return isDeployClear(level, feet.getX(), feet.getY(), feet.getZ());
    }

    /** Pick a random dry surface position near {@code (centerX, centerZ)}: tries a tight square first,
     *  then a square twice as wide, and falls back to the center column.
     *
     *  <p>This excludes open water; use {@link #surfacePos(ServerLevel, int, int, int, boolean)} to opt in. */
    public static BlockPos surfacePos(ServerLevel level, int centerX, int centerZ, int half) {
        return surfacePos(level, centerX, centerZ, half, false);
    }

    /** Like {@link #surfacePos(ServerLevel, int, int, int)}, but when {@code overWaterOk} open water over
     *  a bed ({@link #isWaterStand}) also counts as standable. */
    public static BlockPos surfacePos(ServerLevel level, int centerX, int centerZ, int half, boolean overWaterOk) {
        RandomSource rng = level.getRandom();
        // With half 8 the tight square is 17 blocks wide, centred on (centerX, centerZ). The wider
        // pass draws from roughly twice that.
        int span = half * 2 + 1;
        // Try the tight square, then a wider square.
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = centerX + rng.nextInt(span) - half;
            int z = centerZ + rng.nextInt(span) - half;
            // Loading the chunk first keeps the heightmap from reading an ungenerated column.
            level.getChunk(x >> 4, z >> 4);                 // must be loaded before the heightmap query
            int y = solidGroundY(level, x, z);
            if (y > level.getMinY() && stands(level, x, y, z, overWaterOk)) return new BlockPos(x, y, z);
        }
        int wideSpan = span * 2;
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = centerX + rng.nextInt(wideSpan) - half * 2;
            int z = centerZ + rng.nextInt(wideSpan) - half * 2;
            level.getChunk(x >> 4, z >> 4);
            int y = solidGroundY(level, x, z);
            if (y > level.getMinY() && stands(level, x, y, z, overWaterOk)) return new BlockPos(x, y, z);
        }
        level.getChunk(centerX >> 4, centerZ >> 4);
        int sy = solidGroundY(level, centerX, centerZ);
        // If the center column has no ground above the bottom, the fallback uses sea level, kept
        // at least minY + 1.
        if (sy <= level.getMinY()) sy = Math.max(level.getSeaLevel(), level.getMinY() + 1);
        ExfilCraft.LOGGER.warn("surfacePos: no valid surface in {} attempts near ({},{}); falling back to ({}, {}, {})",
                16, centerX, centerZ, centerX, sy, centerZ);
        return new BlockPos(centerX, sy, centerZ);
    }

    /** Standable = dry land, or (when {@code overWaterOk}) open water over a bed. */
    private static boolean stands(ServerLevel level, int x, int y, int z, boolean overWaterOk) {
        return isDryStand(level, x, y, z) || (overWaterOk && isWaterStand(level, x, y, z));
    }

    /** Dimension-aware surface finder: Nether and Deep Dark use their own finders, everything else
     *  {@link #surfacePos(ServerLevel, int, int, int)}. */
    private static BlockPos surfaceFor(RaidMap map, ServerLevel level, int cx, int cz, int half) {
        // 2 is the default Nether headroom, the same default as the litter overloads.
        return surfaceFor(map, level, cx, cz, half, 2, null);
    }

    /** Variant with the Nether headroom and an optional Nether acceptance filter. */
    private static BlockPos surfaceFor(RaidMap map, ServerLevel level, int cx, int cz,
            int half, int netherHeadroom,
            @Nullable Predicate<BlockPos> netherAccept) {
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            return netherSurfacePos(level, cx, cz, half, netherHeadroom, netherAccept);
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            return deepDarkSurfacePos(level, cx, cz, half);
        }
        return surfacePos(level, cx, cz, half);
    }

    /** Dimension-aware deploy surface. Outside the Nether and Deep Dark this is
     *  {@link #surfacePos(ServerLevel, int, int, int)}. There it samples one column ({@code half == 0})
     *  or 16, probing Nether pockets (perches when {@code perchOk}) or Deep Dark pockets at or above the
     *  configured minimum Y. The Nether returns the first hit; the Deep Dark keeps the highest one.
     *  Null if no sample found a spot. */
    private static BlockPos deploySurface(RaidMap map, ServerLevel level, int cx, int cz, int half,
            boolean perchOk) {
        boolean nether = map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE);
        boolean deepDark = map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
        if (!nether && !deepDark) return surfacePos(level, cx, cz, half);
        RandomSource rng = level.getRandom();
        // A half of 0 gives a span of 1, so nextInt(1) is 0 and the exact (cx, cz) column is
        // probed once.
        int span = half * 2 + 1;
        int samples = half == 0 ? 1 : 16;
        // The Nether returns its first hit. The Deep Dark must run all samples to keep the highest
        // pocket.
        boolean pickHighest = deepDark;
        int deployMinY = ExfilCraftConfig.DEEP_DARK_DEPLOY_MIN_Y.get();
        BlockPos best = null;
        for (int i = 0; i < samples; i++) {
            int x = cx + rng.nextInt(span) - half;
            int z = cz + rng.nextInt(span) - half;
            level.getChunk(x >> 4, z >> 4);
            BlockPos p = nether
                    ? (perchOk ? findNetherPerch(level, x, z) : findNetherPocket(level, x, z))
                    : (perchOk ? findDeepDarkPocket(level, x, z, deployMinY)
                             : findDeepDarkDeployPocket(level, x, z, deployMinY));
            if (p == null) continue;
            if (!pickHighest) return p;
            if (best == null || p.getY() > best.getY()) best = p;
        }
        return best;
    }

    /** Whether {@code map} gets a second, perch-allowing pass in the deploy searches (Nether and
     *  Deep Dark). */
    private static boolean hasPerchPass(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)
                || map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
    }

    /** Surface position for a stamp at {@code (x,z)}. The map is looked up from the part of the level's
     *  dimension path after the first '/'; Nether and Deep Dark maps use their own finders, everything
     *  else {@link #surfacePos(ServerLevel, int, int, int)}. */
    public static BlockPos stampSurfacePos(ServerLevel level, int x, int z) {
        String path = level.dimension().identifier().getPath();
        // A path such as "a/b" looks up map "b". A path with no slash gives no map, and the
        // generic finder is used.
        int slash = path.indexOf('/');
        RaidMap map = (slash < 0) ? null
                : RaidMapRegistry.get(path.substring(slash + 1)).orElse(null);
        if (map != null) {
            if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) return netherSurfacePos(level, x, z, 0);
            if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return deepDarkSurfacePos(level, x, z, 0);
        }
        return surfacePos(level, x, z, 0);
    }

    /** The litter SurfaceFinder for {@code map}: a random column's Nether pocket or End column surface,
     *  else {@link #surfacePos(ServerLevel, int, int, int)}. */
    public static PlacementPicker.SurfaceFinder litterSurfaceFinder(RaidMap map) {
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            return (level, ox, oz, half) -> {
                int x = ox + level.getRandom().nextInt(half * 2 + 1) - half;
                int z = oz + level.getRandom().nextInt(half * 2 + 1) - half;
                level.getChunk(x >> 4, z >> 4);   // must be loaded before the probe
                return findNetherPocket(level, x, z);
            };
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            return (level, ox, oz, half) -> {
                int x = ox + level.getRandom().nextInt(half * 2 + 1) - half;
                int z = oz + level.getRandom().nextInt(half * 2 + 1) - half;
                level.getChunk(x >> 4, z >> 4);   // must be loaded before the column probe
                return endColumnSurface(level, x, z);
            };
        }
        // Other map types, the Deep Dark included, use the generic dry-surface finder with its
        // fallback to the center column.
        return RaidManager::surfacePos;
    }

    /** Litter target for the column (x,z), with the default Nether headroom of 2. */
    public static BlockPos litterColumnSurface(RaidMap map, ServerLevel level, int x, int z) {
        return litterColumnSurface(map, level, x, z, 2);
    }

    /** Overload that also accepts open water where {@code overWaterOk} — see
     *  {@link #surfacePos(ServerLevel, int, int, int, boolean)}. Only the generic surface uses it. */
    public static BlockPos litterColumnSurface(RaidMap map, ServerLevel level, int x, int z, boolean overWaterOk) {
        return litterColumnSurface(map, level, x, z, 2, overWaterOk);
    }

    /** Headroom overload — see {@link #findNetherPocket(ServerLevel, int, int, int)}. */
    public static BlockPos litterColumnSurface(RaidMap map, ServerLevel level, int x, int z, int headroom) {
        return litterColumnSurface(map, level, x, z, headroom, false);
    }

    /** Full overload: Nether headroom + {@code overWaterOk}. */
    public static BlockPos litterColumnSurface(RaidMap map, ServerLevel level, int x, int z,
            int headroom, boolean overWaterOk) {
        // The chunk is loaded once up front so each dimension's probe reads generated blocks.
        level.getChunk(x >> 4, z >> 4);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            return findNetherPocket(level, x, z, headroom);
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            // Prefer a deploy pocket; fall back to any pocket.
            BlockPos chamber = findDeepDarkDeployPocket(level, x, z, level.getMinY());
            return chamber != null ? chamber : findDeepDarkPocket(level, x, z, level.getMinY());
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            return endColumnSurface(level, x, z);
        }
        return surfacePos(level, x, z, 0, overWaterOk);
    }

    public static BlockPos netherSafeBuildSite(RaidMap map, ServerLevel level, int x, int z, int headroom) {
        return netherSafeBuildSite(map, level, x, z, headroom, false);
    }
}
