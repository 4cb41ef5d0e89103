package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public final class RaidManager {

  /** Candidate island bearings for the end's center zone, in chunk units from the center. */
  private static final int[][] END_PORTAL_BEARINGS;

  public static BlockPos netherSafeBuildSite(RaidMap map, ServerLevel level, int x, int z, int headroom,
      boolean needElbowRoom) {
    return netherSafeBuildSite(map, level, x, z, headroom, needElbowRoom, false);
  }

  /**
   * Finds a build site near the column, stepping out in rings up to 24 blocks. In cave
   * dimensions a site with elbow room around it is preferred; a cramped one is the fallback.
   */
  public static BlockPos netherSafeBuildSite(RaidMap map, ServerLevel level, int x, int z, int headroom,
      boolean needElbowRoom, boolean overWaterOk) {
    // Elbow room is only required in the cave dimensions, nether and deep dark.
    boolean cave = map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)
        || map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
    boolean elbow = needElbowRoom && cave;
    BlockPos at = litterColumnSurface(map, level, x, z, headroom, overWaterOk);
    if (at != null && (!elbow || hasContainerElbowRoom(level, at))) {
      return at;
    }
    // Holds the first site that lacked elbow room; it is used only if no roomy site turns up in
    // any ring.
    BlockPos cramped = at;
    // Six rings (radius 4, 8 … 24) of 16 evenly spaced bearings each, so at most 97 columns are
    // tried.
    for (int r = 4; r <= 24; r += 4) {
      for (int i = 0; i < 16; i++) {
        double a = 2 * Math.PI * i / 16.0;
        int nx = x + (int) Math.round(Math.cos(a) * r);
        int nz = z + (int) Math.round(Math.sin(a) * r);
        BlockPos p = litterColumnSurface(map, level, nx, nz, headroom, overWaterOk);
        if (p != null) {
          if (!elbow || hasContainerElbowRoom(level, p)) {
            return p;
          }
          if (cramped == null) {
            cramped = p;
          }
        }
      }
    }
    if (cramped != null) {
      return cramped;
    }
    if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
      // In the nether the last resort is y=32 at the original column, returned without any check.
      return new BlockPos(x, 32, z);
    }
    return null;
  }

  /** Samples the box around the feet every third block; open if at least 45% of samples are air. */
  public static boolean netherOpenVolume(ServerLevel level, BlockPos feet, int half, int height) {
    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
    int air = 0;
    int total = 0;
    for (int dx = -half; dx <= half; dx += 3) {
      for (int dz = -half; dz <= half; dz += 3) {
        for (int dy = 0; dy < height; dy += 3) {
          m.set(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz);
          // Sampling may load chunks that are not yet present.
          if (!level.hasChunk(m.getX() >> 4, m.getZ() >> 4)) {
            level.getChunk(m.getX() >> 4, m.getZ() >> 4);
          }
          total++;
          if (level.getBlockState(m).isAir()) {
            air++;
          }
        }
      }
    }
    // Integer percentage. For example, 9 air of 20 samples is 45 and passes, while 8 of 18 is 44
    // and fails. With no samples (negative half or non-positive height) the volume is never open.
    return total > 0 && air * 100 / total >= 45;
  }

  public static BlockPos findNetherOpenFloorNear(ServerLevel level, int x, int z, int targetY, int height, int half) {
    return findNetherOpenFloorNear(level, x, z, targetY, height, half, level.getMinY());
  }

  /**
   * Nether-floor pick that requires an open volume around the feet, stepping out in rings up
   * to 24 blocks; null if no floor at or above {@code minY} passes.
   */
  public static BlockPos findNetherOpenFloorNear(ServerLevel level, int x, int z, int targetY, int height, int half,
      int minY) {
    BlockPos at = findNetherFloorNear(level, x, z, targetY, height);
    // The direct floor must also be at or above minY. Otherwise the same rings as
    // netherSafeBuildSite are tried.
    if (at != null && at.getY() >= minY && netherOpenVolume(level, at, half, height)) {
      return at;
    }
    for (int r = 4; r <= 24; r += 4) {
      for (int i = 0; i < 16; i++) {
        double a = 2 * Math.PI * i / 16.0;
        int nx = x + (int) Math.round(Math.cos(a) * r);
        int nz = z + (int) Math.round(Math.sin(a) * r);
        BlockPos q = findNetherFloorNear(level, nx, nz, targetY, height);
        if (q != null && q.getY() >= minY && netherOpenVolume(level, q, half, height)) {
          return q;
        }
      }
    }
    return null;
  }

  /** True if at least four of the eight neighbours at feet level are air or fluid. */
  public static boolean hasContainerElbowRoom(ServerLevel level, BlockPos feet) {
    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
    int open = 0;
    for (int dx = -1; dx <= 1; dx++) {
      for (int dz = -1; dz <= 1; dz++) {
        if (dx != 0 || dz != 0) {
          m.set(feet.getX() + dx, feet.getY(), feet.getZ() + dz);
          BlockState s = level.getBlockState(m);
          if (s.isAir() || !s.getFluidState().isEmpty()) {
            open++;
          }
        }
      }
    }
    // This is looser than hasElbowRoom, which needs all four sides open and counts only air.
    return open >= 4;
  }

  public static PlacementPicker.SurfaceFinder waterSurfaceFinder(RaidMap map) {
    // Nether and end raids use the litter surface finder instead of looking for water.
    if (!map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)
        && !map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
      return (level, ox, oz, half) -> {
        // The offset is uniform over a square of side 2*half+1 around the origin.
        int x = ox + level.getRandom().nextInt(half * 2 + 1) - half;
        int z = oz + level.getRandom().nextInt(half * 2 + 1) - half;
        level.getChunk(x >> 4, z >> 4);
        return waterColumn(level, x, z);
      };
    }
    return litterSurfaceFinder(map);
  }

  /** The sea floor of a column under at least three blocks of water, or null. */
  private static BlockPos waterColumn(ServerLevel level, int x, int z) {
    int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
    int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    // A heightmap at the minimum height means the column has no ground at all.
    if (floor <= level.getMinY()) {
      return null;
    }
    // Requires at least three blocks from the sea floor to the top blocking block.
    if (surface - floor < 3) {
      return null;
    }
    BlockPos feet = new BlockPos(x, floor, z);
    if (!level.getFluidState(feet).is(FluidTags.WATER)) {
      return null;
    }
    return feet;
  }

  /** Dry standing surface in the end, skipping the central island (within 200 blocks of the origin). */
  private static BlockPos endColumnSurface(ServerLevel level, int x, int z) {
    // The squared distance is compared against 200*200 = 40000. Long arithmetic keeps large
    // coordinates from overflowing int.
    if ((long) x * x + (long) z * z < 40000L) {
      return null;
    }
    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    if (y <= level.getMinY()) {
      return null;
    }
    return isDryStand(level, x, y, z) ? new BlockPos(x, y, z) : null;
  }

  private static BlockPos netherSurfacePos(ServerLevel level, int centerX, int centerZ, int half) {
    return netherSurfacePos(level, centerX, centerZ, half, 2, null);
  }

  /**
   * Random nether floor within {@code half} of the center; falls back to the center column,
   * then to a built landing pad.
   */
  private static BlockPos netherSurfacePos(ServerLevel level, int centerX, int centerZ, int half, int headroom,
      @Nullable Predicate<BlockPos> accept) {
    RandomSource rng = level.getRandom();
    int span = half * 2 + 1;
    // Sixteen random columns are tried first. Then the center is tried with the caller's headroom
    // and predicate, then with headroom 2 and no predicate, before a pad is built.
    for (int attempt = 0; attempt < 16; attempt++) {
      int x = centerX + rng.nextInt(span) - half;
      int z = centerZ + rng.nextInt(span) - half;
      BlockPos pocket = netherColumnFloor(level, x, z, headroom, accept);
      if (pocket != null) {
        return pocket;
      }
    }
    BlockPos pocket = netherColumnFloor(level, centerX, centerZ, headroom, accept);
    if (pocket == null) {
      pocket = netherColumnFloor(level, centerX, centerZ, 2, null);
    }
    if (pocket != null) {
      return pocket;
    }
    return buildNetherPad(level, centerX, centerZ);
  }

  /**
   * Random deep-dark spot within {@code half} of the center: a roomy chamber first, then any
   * pocket, then the center column, and finally a built pad.
   */
  private static BlockPos deepDarkSurfacePos(ServerLevel level, int centerX, int centerZ, int half) {
    RandomSource rng = level.getRandom();
    int span = half * 2 + 1;
    for (int attempt = 0; attempt < 16; attempt++) {
      int x = centerX + rng.nextInt(span) - half;
      int z = centerZ + rng.nextInt(span) - half;
      level.getChunk(x >> 4, z >> 4);
      // Roomy chambers are preferred; plain pockets are searched only after all 16 chamber
      // attempts fail.
      BlockPos chamber = findDeepDarkDeployPocket(level, x, z, level.getMinY());
      if (chamber != null) {
        return chamber;
      }
    }
    for (int attempt = 0; attempt < 16; attempt++) {
      int x = centerX + rng.nextInt(span) - half;
      int z = centerZ + rng.nextInt(span) - half;
      level.getChunk(x >> 4, z >> 4);
      BlockPos pocket = findDeepDarkPocket(level, x, z, level.getMinY());
      if (pocket != null) {
        return pocket;
      }
    }
    level.getChunk(centerX >> 4, centerZ >> 4);
    BlockPos pocket = findDeepDarkPocket(level, centerX, centerZ, level.getMinY());
    if (pocket != null) {
      return pocket;
    }
    return buildDeepDarkPad(level, centerX, centerZ, level.getMinY() + 2);
  }

  private static BlockPos buildNetherPad(ServerLevel level, int x, int z) {
    // Searches 33..120 for four stacked air blocks; if none are found, the feet go at y=64.
    return buildPad(level, x, z, Blocks.NETHERRACK.defaultBlockState(), 33, 120, 64);
  }

  private static BlockPos buildDeepDarkPad(ServerLevel level, int x, int z, int fromY) {
    // The search start is clamped to at least two above the level bottom so the floor block stays
    // in the world.
    return buildPad(level, x, z, Blocks.DEEPSLATE.defaultBlockState(), Math.max(fromY, level.getMinY() + 2), 100,
        40);
  }

  private static BlockPos buildLandingPad(RaidMap map, ServerLevel level, int x, int z) {
    if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
      return buildNetherPad(level, x, z);
    }
    if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
      return buildDeepDarkPad(level, x, z, ExfilCraftConfig.DEEP_DARK_DEPLOY_MIN_Y.get());
    }
    level.getChunk(x >> 4, z >> 4);
    // Other dimensions get no pad: feet go on the heightmap top, at least one above the bottom,
    // and no blocks are placed.
    int y = Math.max(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), level.getMinY() + 1);
    return new BlockPos(x, y, z);
  }

  /** Lays a 5x5 floor under the feet and clears four blocks of air above it. */
  private static BlockPos buildPad(ServerLevel level, int x, int z, BlockState floor, int fromY, int toY,
      int provisionalY) {
    level.getChunk(x >> 4, z >> 4);
    int feetY = padFeetY(level, x, z, fromY, toY, provisionalY);
    BlockState air = Blocks.AIR.defaultBlockState();
    for (int dx = -2; dx <= 2; dx++) {
      for (int dz = -2; dz <= 2; dz++) {
        // Floor and headroom blocks overwrite whatever stands in the 5x5 footprint.
        StructureGeometry.set(level, new BlockPos(x + dx, feetY - 1, z + dz), floor);
        for (int dy = 0; dy < 4; dy++) {
          BlockPos over = new BlockPos(x + dx, feetY + dy, z + dz);
          if (!level.getBlockState(over).isAir()) {
            StructureGeometry.set(level, over, air);
          }
        }
      }
    }
    BlockPos feet = new BlockPos(x, feetY, z);
    ExfilCraft.LOGGER.warn("No standing ground near ({},{}) in {}; built a {}x{} landing pad at {}",
        x, z, level.dimension().identifier(), 5, 5, feet);
    return feet;
  }

  /** Bottom of the first run of four air blocks between fromY and toY, else provisionalY. */
  private static int padFeetY(ServerLevel level, int x, int z, int fromY, int toY, int provisionalY) {
    int run = 0;
    for (int y = fromY; y <= toY; y++) {
      if (level.getBlockState(new BlockPos(x, y, z)).isAir()) {
        if (++run >= 4) {
          // For example, air at 40..43 makes run reach 4 at y=43, so the feet are 43-4+1 = 40.
          return y - run + 1;
        }
      } else {
        run = 0;
      }
    }
    return provisionalY;
  }

  private static int deepDarkDeployScanTop(ServerLevel level) {
    return level.getMaxY() - 2;
  }

  /**
   * Scans down for a sturdy, grounded floor with four clear blocks above, open sides and at
   * least 35 air blocks in the 5x5x5 box around the feet.
   */
  private static BlockPos findDeepDarkDeployPocket(ServerLevel level, int x, int z, int minY) {
    int floorLimit = Math.max(minY, level.getMinY() + 2);
    // Scans top-down, so the highest qualifying chamber in the column wins.
    for (int y = deepDarkDeployScanTop(level); y >= floorLimit; y--) {
      BlockPos floor = new BlockPos(x, y, z);
      BlockState fs = level.getBlockState(floor);
      if (fs.isFaceSturdy(level, floor, Direction.UP) && fs.getFluidState().isEmpty()) {
        BlockPos feet = floor.above();
        if (hasClearColumn(level, feet, 4) && hasElbowRoom(level, feet)) {
          boolean grounded = true;
          // Grounded means none of the three blocks under the floor is air or fluid.
          for (int d = 1; d <= 3; d++) {
            BlockState below = level.getBlockState(floor.below(d));
            if (below.isAir() || !below.getFluidState().isEmpty()) {
              grounded = false;
              break;
            }
          }
          // Needs 35 of the 125 blocks in the 5x5x5 box to be air.
          if (grounded && openAirVolume(level, feet) >= 35) {
            return feet;
          }
        }
      }
    }
    return null;
  }

  private static boolean hasClearColumn(ServerLevel level, BlockPos from, int n) {
    for (int i = 0; i < n; i++) {
      if (!level.getBlockState(from.above(i)).isAir()) {
        return false;
      }
    }
    return true;
  }

  private static boolean hasElbowRoom(ServerLevel level, BlockPos feet) {
    for (Direction d : Direction.Plane.HORIZONTAL) {
      if (!level.getBlockState(feet.relative(d)).isAir()) {
        return false;
      }
    }
    return true;
  }

  private static int openAirVolume(ServerLevel level, BlockPos feet) {
    int air = 0;
    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
    for (int dx = -2; dx <= 2; dx++) {
      for (int dy = -2; dy <= 2; dy++) {
        for (int dz = -2; dz <= 2; dz++) {
          m.set(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz);
          if (level.getBlockState(m).isAir()) {
            air++;
          }
        }
      }
    }
    return air;
  }

  /** Scans down from y=100 for a sturdy floor with two blocks of air above and three solid blocks below. */
  private static BlockPos findDeepDarkPocket(ServerLevel level, int x, int z, int minY) {
    // The fixed top of 100 means pockets above y=100 are never found.
    for (int y = 100; y >= Math.max(minY, level.getMinY() + 2); y--) {
      BlockPos floor = new BlockPos(x, y, z);
      BlockState fs = level.getBlockState(floor);
      if (fs.isFaceSturdy(level, floor, Direction.UP) && fs.getFluidState().isEmpty()) {
        BlockPos feet = floor.above();
        if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
          boolean grounded = true;
          for (int d = 1; d <= 3; d++) {
            BlockState below = level.getBlockState(floor.below(d));
            if (below.isAir() || !below.getFluidState().isEmpty()) {
              grounded = false;
              break;
            }
          }
          if (grounded) {
            return feet;
          }
        }
      }
    }
    return null;
  }

  /** Picks the first bearing with solid ground under it (else the first bearing) and returns its zone origin. */
  private static BlockPos endCenterZone(ServerLevel level, int cx, int cz) {
    int[] chosen = END_PORTAL_BEARINGS[0];
    for (int[] bearing : END_PORTAL_BEARINGS) {
      // Bearings are in chunks, so each is scaled by 16 to get block offsets.
      int tx = cx + bearing[0] * 16;
      int tz = cz + bearing[1] * 16;
      level.getChunk(tx >> 4, tz >> 4);
      int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
      // A bearing qualifies only if the block just under the heightmap top is not air.
      if (y > level.getMinY() + 1 && !level.getBlockState(new BlockPos(tx, y - 1, tz)).isAir()) {
        chosen = bearing;
        break;
      }
    }
    int px = cx + chosen[0] * 16;
    int pz = cz + chosen[1] * 16;
    // The zone origin sits two blocks west of the bearing, so that column's chunk is loaded too.
    int x0 = px - 2;
    level.getChunk(px >> 4, pz >> 4);
    level.getChunk(x0 >> 4, pz >> 4);
    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
    // The height is raised to at least sea level.
    return new BlockPos(x0, Math.max(y, level.getSeaLevel()), pz);
  }

  /** Surface height of an already-loaded column, or Integer.MIN_VALUE if unloaded or none. */
  private static int loadedSurfaceY(ServerLevel raid, RaidMap map, int x, int z) {
    // Unloaded columns are reported as Integer.MIN_VALUE rather than loaded.
    if (!raid.hasChunk(x >> 4, z >> 4)) {
      return Integer.MIN_VALUE;
    }
    BlockPos p = litterColumnSurface(map, raid, x, z);
    return p != null ? p.getY() : Integer.MIN_VALUE;
  }

  private static BlockPos findNetherPocket(ServerLevel level, int x, int z) {
    return findNetherPocket(level, x, z, 2);
  }

  private static BlockPos findNetherPocket(ServerLevel level, int x, int z, int headroom) {
    return netherFloor(level, x, z, headroom, Integer.MIN_VALUE);
  }

  private static @Nullable BlockPos netherColumnFloor(ServerLevel level, int x, int z, int headroom,
      @Nullable Predicate<BlockPos> accept) {
    level.getChunk(x >> 4, z >> 4);
    return netherFloor(level, x, z, headroom, Integer.MIN_VALUE, true, accept);
  }

  /** Like findNetherPocket but without requiring the floor to be grounded. */
  private static BlockPos findNetherPerch(ServerLevel level, int x, int z) {
    return netherFloor(level, x, z, 2, Integer.MIN_VALUE, false);
  }

  public static BlockPos findNetherFloorNear(ServerLevel level, int x, int z, int targetY, int headroom) {
    return netherFloor(level, x, z, headroom, targetY);
  }

  private static BlockPos netherFloor(ServerLevel level, int x, int z, int headroom, int targetY) {
    return netherFloor(level, x, z, headroom, targetY, true);
  }

  private static BlockPos netherFloor(ServerLevel level, int x, int z, int headroom, int targetY,
      boolean requireGrounded) {
    return netherFloor(level, x, z, headroom, targetY, requireGrounded, null);
  }

  /**
   * Scans the column upwards from y=31 to y=120 for a sturdy floor with enough air above it.
   * All-air sections are skipped whole. A floor counts as grounded when the air gap below its
   * solid run is at most five blocks. With no target height the first fit wins; otherwise the
   * fit closest to targetY does.
   */
  private static BlockPos netherFloor(ServerLevel level, int x, int z, int headroom, int targetY,
      boolean requireGrounded, @Nullable Predicate<BlockPos> accept) {
    // Loading the chunk here lets the scan read sections directly rather than going through the
    // level for each block.
    ChunkAccess chunk = level.getChunk(x >> 4, z >> 4);
    int need = Math.max(1, headroom);
    int lx = x & 0xf;
    int lz = z & 0xf;
    // The scan never starts below y=31 or on the bottom layer, so feet are at least y=32.
    int start = Math.max(level.getMinY() + 1, 31);
    int sections = chunk.getSections().length;
    int gap = 0;
    boolean inSolid = false;
    boolean runGrounded = true;
    int floorY = Integer.MIN_VALUE;
    BlockState floorState = null;
    BlockPos best = null;
    int bestDist = Integer.MAX_VALUE;
    int y = start;
    while (y <= 120) {
      int idx = chunk.getSectionIndex(y);
      // Heights outside the chunk's sections have nothing to read, so they are stepped one block
      // at a time.
      if (idx < 0 || idx >= sections) {
        y++;
        continue;
      }
      LevelChunkSection sec = chunk.getSection(idx);
      // A section is skipped whole only from its bottom block (y a multiple of 16), so the jump of
      // 16 lands exactly on the next section.
      if ((y & 0xf) == 0 && sec.hasOnlyAir()) {
        if (inSolid) {
          inSolid = false;
          // Leaving a solid run: its top block is kept as the floor only if its upper face is
          // sturdy.
          if (!sturdyUp(level, floorState, x, floorY, z)) {
            floorY = Integer.MIN_VALUE;
          }
        }
        gap += 16;
        y += 16;
      } else {
        BlockState s = sec.getBlockState(lx, y & 0xf, lz);
        // Fluid breaks the column: any pending floor is dropped and the grounded state restarts,
        // so nothing stands on or directly above fluid.
        if (!s.getFluidState().isEmpty()) {
          inSolid = false;
          gap = 0;
          runGrounded = true;
          floorY = Integer.MIN_VALUE;
        } else if (s.isAir()) {
          if (inSolid) {
            inSolid = false;
            if (!sturdyUp(level, floorState, x, floorY, z)) {
              floorY = Integer.MIN_VALUE;
            }
          }
          gap++;
        } else {
          if (!inSolid) {
            // The grounded state is sticky: once any air gap under a run exceeds five blocks,
            // every later run in this column is ungrounded unless fluid resets it.
            runGrounded = gap <= 5 && runGrounded;
            inSolid = true;
          }
          gap = 0;
          floorY = y;
          floorState = s;
        }
        y++;
      }
      // A candidate exists only while in air above a kept floor with at least need blocks of gap
      // above it. While the gap grows, the same floor is tested once, when the gap first reaches
      // need.
      if (inSolid || floorY == Integer.MIN_VALUE || !runGrounded && requireGrounded || gap < need) {
        continue;
      }
      BlockPos feet = new BlockPos(x, floorY + 1, z);
      if (accept != null && !accept.test(feet)) {
        // A rejected floor is cleared so the predicate is not asked again for the same spot.
        floorY = Integer.MIN_VALUE;
        continue;
      }
      if (targetY == Integer.MIN_VALUE) {
        return feet;
      }
      int dist = Math.abs(feet.getY() - targetY);
      if (dist < bestDist) {
        bestDist = dist;
        best = feet;
      }
      // Fits are found bottom-up, so once one is above targetY every later fit is farther away.
      // For example, with targetY 70 and fits at 60 and 75, 75 wins (distance 5) and the scan
      // stops.
      if (feet.getY() > targetY) {
        break;
      }
      // Clearing the floor keeps the same spot from being recorded again as the gap grows.
      floorY = Integer.MIN_VALUE;
    }
    return best;
  }

  private static boolean sturdyUp(ServerLevel level, BlockState s, int x, int y, int z) {
    return s != null && s.isFaceSturdy(level, new BlockPos(x, y, z), Direction.UP);
  }

  private static int countPlayersIn(ServerLevel raid) {
    int n = 0;
    for (ServerPlayer p : raid.getServer().getPlayerList().getPlayers()) {
      // Counts only players whose current level is this raid level.
      if (p.level() == raid) {
        n++;
      }
    }
    return n;
  }
}
