package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The raid's tower: one vanilla pillager outpost placed near the requested position, plus the
 * guards spawned around it and the lookup of its cage cells.
 */
public final class PillagerTower {
    /** Tag marking mobs that guard the tower's ring. */
    public static final String RING_TAG = "exfilcraft_ring_guard";

    /** Persistent-data keys holding a ring guard's anchor X/Z. */
    private static final String RING_ANCHOR_X = "exfilcraft:ringAnchorX";
    private static final String RING_ANCHOR_Z = "exfilcraft:ringAnchorZ";

    /** Map POI color for the tower. */
    public static final int POI_COLOR = 0xFFE0A020;

    /** How far a piece's ground plane may sit from the terrain before it counts as stranded. */
    private static final int PIECE_GROUND_TOL = 6;
    /** Template path fragment naming the outpost's cage pieces. */
    private static final String CAGE_PIECE = "feature_cage";

    /** XZ apron and downward reach of the fallback cage sweep. */
    private static final int SWEEP_SLACK = 24;

    /** Ring columns within this many blocks of the footprint are pushed outward. */
    private static final int FOOTPRINT_CLEARANCE = 2;

    /** Maximum extra radius a ring column is pushed out by. */
    private static final int MAX_PUSH_OUT = 32;

    /** Water depth range searched for a guardian spawn cell. */
    private static final int GUARDIAN_MIN_DEPTH = 2;
    private static final int GUARDIAN_MAX_DEPTH = 8;

    /** Half-width of the square scanned by `topFloor`. */
    private static final int TOP_FLOOR_SCAN_RADIUS = 10;

    /** Outer side length of a cage floor. */
    private static final int CAGE_SIDE = 4;

    private PillagerTower() {}

    /** Tag a guard as the ring's and remember the ring's center X/Z. */
    private static void tagRingGuard(Mob mob, BlockPos center) {
        // The anchor keeps only the ring center's X and Z, stored in the mob's persistent data.
        mob.addTag(RING_TAG);
        mob.getPersistentData().putInt(RING_ANCHOR_X, center.getX());
        mob.getPersistentData().putInt(RING_ANCHOR_Z, center.getZ());
    }

    /**
     * Place the raid's tower. `at` is a request: the chunk is chosen among it and its eight
     * neighbors. Returns the outpost's center, or null when no valid start exists.
     */
    public static BlockPos place(ServerLevel raid, BlockPos at) {
        ChunkPos cp = chooseChunk(raid, at);
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        StructureStart start = plan(raid, cp);
        if (start == null) {
            ExfilCraft.LOGGER.warn("Tower: no valid pillager-outpost start at {}", cp);
            return null;
        }
        BoundingBox bb = start.getBoundingBox();
        StructureManager sm = raid.structureManager();
        // An arithmetic shift floors toward negative infinity, so negative coordinates map to the
        // right chunk. For example, -1 gives chunk -1, not 0.
        int minCX = bb.minX() >> 4;
        int maxCX = bb.maxX() >> 4;
        int minCZ = bb.minZ() >> 4;
        int maxCZ = bb.maxZ() >> 4;
        // Load every chunk the outpost touches, plus a one-chunk margin, before writing.
        for (int cx = minCX - 1; cx <= maxCX + 1; cx++) {
            for (int cz = minCZ - 1; cz <= maxCZ + 1; cz++) {
                raid.getChunk(cx, cz);
            }
        }
        // Clear decor in the footprint plus a one-block shell before building.
        StructureGeometry.stripDecor(raid, new BoundingBox(
                bb.minX() - 1, bb.minY(), bb.minZ() - 1,
                bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1));
        // Decor stripping and the terrain beard run before any piece is placed, so the pieces are
        // written after both.
        TerrainBeard.apply(raid, start);
        for (int c = minCX; c <= maxCX; c++) {
            for (int lcz = minCZ; lcz <= maxCZ; lcz++) {
                ChunkPos cp2 = new ChunkPos(c, lcz);
                // Each chunk gets its own writable box, so every column of the footprint is
                // written exactly once. The world's lowest Y layer is never included.
                BoundingBox writable = new BoundingBox(
                        cp2.getMinBlockX(), raid.getMinY() + 1, cp2.getMinBlockZ(),
                        cp2.getMaxBlockX(), raid.getMaxY(), cp2.getMaxBlockZ());
                start.placeInChunk(raid, sm, gen, raid.getRandom(), writable, cp2);
            }
        }
        // The returned center is what later callers pass back as the tower anchor.
        return bb.getCenter();
    }

    /** Plan the pillager-outpost start for a chunk without placing anything; null if invalid. */
    public static @Nullable StructureStart plan(ServerLevel raid, ChunkPos cp) {
        Holder<Structure> holder = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.PILLAGER_OUTPOST);
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        // The seed comes from the overworld rather than from the raid level, and the validity
        // predicate accepts every biome. Re-planning the same chunk later, as outpostAt does,
        // therefore repeats the same layout.
        StructureStart start = holder.value().generate(
                holder, raid.dimension(), raid.registryAccess(),
                gen, gen.getBiomeSource(), raid.getChunkSource().randomState(),
                raid.getStructureManager(), raid.getServer().overworld().getSeed(),
                cp, 0, raid, b -> true);
        return start.isValid() ? start : null;
    }

    /**
     * Pick the candidate chunk whose planned outpost has the fewest stranded pieces, stopping
     * at the first with none. Falls back to the requested chunk.
     */
    private static ChunkPos chooseChunk(ServerLevel raid, BlockPos at) {
        ChunkPos requested = ChunkPos.containing(at);
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        ChunkPos best = requested;
        int bestStranded = Integer.MAX_VALUE;
        for (ChunkPos cp : rerollCandidates(requested)) {
            StructureStart candidate = plan(raid, cp);
            if (candidate == null) continue; // this chunk can't host one; others may
            int stranded = strandedPieces(raid, gen, rs, candidate);
            if (stranded == 0) return cp;
            // The comparison is strict, so on a tie the earlier candidate is kept. The requested
            // chunk is listed first.
            if (stranded < bestStranded) {
                bestStranded = stranded;
                best = cp;
            }
        }
        // If no candidate yields a valid start, the requested chunk is returned and place then
        // finds no start.
        return best;
    }

    /** Requested chunk first, then its eight neighbors, so ties resolve to the requested chunk. */
    private static List<ChunkPos> rerollCandidates(ChunkPos requested) {
        List<ChunkPos> out = new ArrayList<>();
        out.add(requested);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    out.add(new ChunkPos(requested.x() + dx, requested.z() + dz));
                }
            }
        }
        return out;
    }

    /**
     * Count pieces whose ground plane is at or below sea level, or too far from the generated
     * terrain height at the piece's center.
     */
    private static int strandedPieces(ServerLevel raid, ChunkGenerator gen,
                                      RandomState rs, StructureStart start) {
        int sea = raid.getSeaLevel();
        int stranded = 0;
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox box = piece.getBoundingBox();
            int plane = box.minY() + (piece instanceof PoolElementStructurePiece pooled
                    ? pooled.getGroundLevelDelta() : 0);
            // The height comes from the generator's worldgen heightmap, not from placed blocks.
            // The ranking therefore ignores what has already been built, and chooseChunk gives the
            // same answer when it runs again after placement.
            int height = gen.getBaseHeight(
                    (box.minX() + box.maxX()) / 2,
                    (box.minZ() + box.maxZ()) / 2,
                    Heightmap.Types.OCEAN_FLOOR_WG, raid, rs);
            // OCEAN_FLOOR_WG ignores water, so a piece over a sea floor counts via the sea-level
            // test. For example, minY 70 with a ground delta of 1 gives plane 71; terrain at 78 is
            // off by 7, which exceeds 6, so the piece is stranded.
            if (height <= sea || Math.abs(height - plane) > PIECE_GROUND_TOL) stranded++;
        }
        return stranded;
    }

    /**
     * A tower's cage cells: found inside the outpost's cage pieces first; if the plan names
     * cages but none are found there, the footprint is swept instead.
     */
    public static List<BlockPos> cagesAt(ServerLevel raid, BlockPos towerAnchor) {
        StructureStart start = outpostAt(raid, towerAnchor);
        if (start == null) {
            return List.of();
        }
        // Cages found inside the cage pieces are preferred. The footprint sweep runs only when the
        // plan names a cage piece but none was found.
        List<BlockPos> exact = cagesIn(raid, start);
        if (!exact.isEmpty()) {
            return exact;
        }
        // An outpost whose plan has no cage piece yields an empty list rather than a sweep.
        if (!plannedHasCage(start)) {
            return List.of();
        }
        ExfilCraft.LOGGER.warn("Tower at {}: plan names cage piece(s) but none stand there — "
                + "the recorded anchor has drifted from what was built; sweeping the footprint instead", towerAnchor);
        return sweepCages(raid, start.getBoundingBox());
    }

    /** Does this outpost's plan name any `feature_cage` piece at all? */
    private static boolean plannedHasCage(StructureStart start) {
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof PoolElementStructurePiece pooled
                    && pooled.getElement() instanceof SinglePoolElement single
                    && single.getTemplateLocation().getPath().contains(CAGE_PIECE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scan the footprint plus an apron for cage floor corners; at most one cage per column,
     * the highest found.
     */
    private static List<BlockPos> sweepCages(ServerLevel raid, BoundingBox bb) {
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int x0 = bb.minX() - SWEEP_SLACK;
        int x1 = bb.maxX() + SWEEP_SLACK;
        int z0 = bb.minZ() - SWEEP_SLACK;
        int z1 = bb.maxZ() + SWEEP_SLACK;
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                raid.getChunk(cx, cz);
            }
        }
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // The sweep reaches SWEEP_SLACK blocks below the footprint as well as around it.
                for (int y = bb.maxY(); y >= bb.minY() - SWEEP_SLACK; y--) {
                    if (isCageFloorCorner(raid, m, x, y, z)) {
                        // Scanning downward, each column contributes at most one cage: the highest
                        // one whose post bottom is found. The same (+1, +1) anchor offset as
                        // cageFeetIn applies.
                        out.add(new BlockPos(x + 1, y, z + 1));
                        break;
                    }
                }
            }
        }
        return out;
    }

    /**
     * The outpost at `towerAnchor`: the registered structure start if there is a valid one,
     * otherwise the start re-planned for the chunk `place` would choose.
     */
    public static @Nullable StructureStart outpostAt(ServerLevel raid, BlockPos towerAnchor) {
        Structure structure = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.PILLAGER_OUTPOST)
                .value();
        // A registered valid start takes precedence over re-planning.
        StructureStart registered = raid.structureManager().getStructureAt(towerAnchor, structure);
        if (registered != null && registered.isValid()) {
            return registered;
        }
        // Re-planning relies on chooseChunk and plan depending only on generator data and the
        // seed.
        return plan(raid, chooseChunk(raid, towerAnchor));
    }

    /** Cage cells found inside the start's `feature_cage` pieces. */
    public static List<BlockPos> cagesIn(ServerLevel raid, StructureStart start) {
        List<BlockPos> out = new ArrayList<>();
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof PoolElementStructurePiece pooled
                    && pooled.getElement() instanceof SinglePoolElement single
                    && single.getTemplateLocation().getPath().contains(CAGE_PIECE)) {
                BoundingBox box = piece.getBoundingBox();
                for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                    for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                        raid.getChunk(cx, cz);
                    }
                }
                BlockPos feet = cageFeetIn(raid, box);
                if (feet != null) {
                    out.add(feet);
                }
            }
        }
        return out;
    }

    /** Scan one cage piece's box for the floor corner and return the interior anchor. */
    private static @Nullable BlockPos cageFeetIn(ServerLevel raid, BoundingBox box) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // X and Z are scanned in the outer loops, so the first match in scan order wins. Only one
        // cell is returned per piece.
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int y = box.maxY(); y >= box.minY(); y--) {
                    if (isCageFloorCorner(raid, m, x, y, z)) {
                        // The corner is the cage's low X/Z post, so the anchor is the first
                        // interior cell at floor level. For example, corner (10, 64, 20) gives
                        // feet (11, 64, 21).
                        return new BlockPos(x + 1, y, z + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The ring column at `radius` along `ang` around `center`, pushed outward while it lies
     * within the footprint's clearance. The returned Y is always 0.
     */
    private static BlockPos ringColumn(BlockPos center, double ang, int radius, @Nullable BoundingBox footprint) {
        int r = radius;
        int x = center.getX() + (int) Math.round(Math.cos(ang) * r);
        int z = center.getZ() + (int) Math.round(Math.sin(ang) * r);
        // Without a footprint the column is never moved. Y is left at 0 for the caller to resolve.
        if (footprint == null) return new BlockPos(x, 0, z);
        // The column is pushed out one block at a time and stops at radius + MAX_PUSH_OUT even if
        // it is still inside the clearance. For example, with radius 20 at angle 0 and the
        // footprint's maxX 25 past the center, the column ends at r = 28, just beyond maxX + 2.
        while (r < radius + MAX_PUSH_OUT && x >= footprint.minX() - FOOTPRINT_CLEARANCE
                && x <= footprint.maxX() + FOOTPRINT_CLEARANCE
                && z >= footprint.minZ() - FOOTPRINT_CLEARANCE
                && z <= footprint.maxZ() + FOOTPRINT_CLEARANCE) {
            r++;
            x = center.getX() + (int) Math.round(Math.cos(ang) * r);
            z = center.getZ() + (int) Math.round(Math.sin(ang) * r);
        }
        return new BlockPos(x, 0, z);
    }

    public static List<Mob> spawnRingPillagers(ServerLevel raid, BlockPos center, int radius, int count) {
        return spawnRingPillagers(raid, center, radius, count, null);
    }

    /** Spawn `count` pillagers evenly around `center`; the first becomes patrol leader. */
    public static List<Mob> spawnRingPillagers(ServerLevel raid, BlockPos center, int radius, int count,
                                               @Nullable BoundingBox footprint) {
        List<Mob> out = new ArrayList<>();
        if (count <= 0) return out;
        for (int n = 0; n < count; n++) {
            // Guards are spaced evenly by index. For example, a count of 4 places them at 0, 90,
            // 180 and 270 degrees.
            double ang = 2 * Math.PI * n / count;
            BlockPos col = ringColumn(center, ang, radius, footprint);
            int x = col.getX();
            int z = col.getZ();
            BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
            if (EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Mob mob) {
                // The mob is positioned before finalizeSpawn so that spawn setup and difficulty
                // use the final cell.
                mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom().nextFloat() * 360.0F, 0.0F);
                mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
                // Only index 0 can lead. If that create fails, no pillager in this ring becomes
                // leader.
                if (mob instanceof PatrollingMonster pm && n == 0) {
                    pm.setPatrolLeader(true);
                }
                RaidMobTuning.applyNightStrength(mob, raid);
                RaidMobTuning.applyPillagerWeapon(mob, raid);
                tagRingGuard(mob, center);
                // Boarding or relocation and anchoring happen only after the mob has been added to
                // the level.
                raid.addFreshEntityWithPassengers(mob);
                PillagerBoats.boardOrRelocate(raid, mob, at);
                // The anchor is the ring center at the guard's own spawn height.
                StructureGeometry.anchorGuardian(mob, new BlockPos(center.getX(), at.getY(), center.getZ()));
                out.add(mob);
            }
        }
        return out;
    }

    /** Spawn guardians evenly around `center`, skipping columns without enough water. */
    public static List<Mob> spawnRingGuardians(ServerLevel raid, BlockPos center, int radius, int count,
                                               @Nullable BoundingBox footprint) {
        List<Mob> out = new ArrayList<>();
        if (count <= 0) return out;
        for (int n = 0; n < count; n++) {
            double ang = 2 * Math.PI * n / count;
            BlockPos col = ringColumn(center, ang, radius, footprint);
            BlockPos at = submergedCell(raid, col.getX(), col.getZ());
            // A column without enough water is skipped while the other slots keep their angles, so
            // fewer than count guardians may be returned.
            if (at != null && EntityTypes.GUARDIAN.create(raid, EntitySpawnReason.EVENT) instanceof Mob mob) {
                mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom().nextFloat() * 360.0F, 0.0F);
                mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
                RaidMobTuning.applyNightStrength(mob, raid);
                tagRingGuard(mob, center);
                raid.addFreshEntityWithPassengers(mob);
                StructureGeometry.anchorGuardian(mob, new BlockPos(center.getX(), at.getY(), center.getZ()));
                out.add(mob);
            }
        }
        return out;
    }

    /**
     * The deepest water cell below the column's surface, searched down through contiguous
     * water; null if the water is shallower than the minimum depth.
     */
    private static @Nullable BlockPos submergedCell(ServerLevel raid, int x, int z) {
        raid.getChunk(x >> 4, z >> 4);
        // This heightmap stops on water, so surfaceY is the first cell above it and d = 1 is the
        // top water cell.
        int surfaceY = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, surfaceY, z);
        BlockPos deepest = null;
        for (int d = 1; d <= GUARDIAN_MAX_DEPTH; d++) {
            p.setY(surfaceY - d);
            // The search stops at the first non-water cell, so only contiguous water from the
            // surface counts. For example, water at depths 1 to 5 gives depth 5; a single water
            // block gives null.
            if (!raid.getFluidState(p).is(FluidTags.WATER)) break;
            if (d >= GUARDIAN_MIN_DEPTH) {
                deepest = p.immutable();
            }
        }
        return deepest;
    }

    /** Spawn one guard per entry of `types` evenly around `center`, optionally hostile to players at once. */
    public static List<Mob> spawnRingGuards(ServerLevel raid, BlockPos center, int radius, EntityType<?>[] types,
                                            boolean preAggro) {
        List<Mob> out = new ArrayList<>();
        // No footprint push-out applies here; guards are placed at exactly `radius`.
        if (types.length == 0) return out;
        for (int n = 0; n < types.length; n++) {
            double ang = 2 * Math.PI * n / types.length;
            int x = center.getX() + (int) Math.round(Math.cos(ang) * radius);
            int z = center.getZ() + (int) Math.round(Math.sin(ang) * radius);
            BlockPos at = StructureGeometry.openColumnFloor(raid, x, z);
            if (types[n].create(raid, EntitySpawnReason.EVENT) instanceof Mob mob) {
                mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom().nextFloat() * 360.0F, 0.0F);
                mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
                // At priority 1 the added goal targets visible players.
                if (preAggro) {
                    mob.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(mob, Player.class, true));
                }
                RaidMobTuning.applyNightStrength(mob, raid);
                tagRingGuard(mob, center);
                raid.addFreshEntityWithPassengers(mob);
                PillagerBoats.boardOrRelocate(raid, mob, at);
                StructureGeometry.anchorGuardian(mob, new BlockPos(center.getX(), at.getY(), center.getZ()));
                out.add(mob);
            }
        }
        return out;
    }

    /**
     * The highest standable floor in a square around (cx, cz): per column, the first air-over-air
     * cell on a sturdy block found scanning down from the surface. Null if none.
     */
    public static BlockPos topFloor(ServerLevel raid, int cx, int cz) {
        BlockPos best = null;
        for (int dx = -TOP_FLOOR_SCAN_RADIUS; dx <= TOP_FLOOR_SCAN_RADIUS; dx++) {
            for (int dz = -TOP_FLOOR_SCAN_RADIUS; dz <= TOP_FLOOR_SCAN_RADIUS; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                raid.getChunk(x >> 4, z >> 4);
                int top = raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Each column is checked through 25 cells, from the surface down to 24 below it.
                for (int y = top; y >= top - 24; y--) {
                    BlockPos feet = new BlockPos(x, y, z);
                    if (raid.getBlockState(feet).isAir() && raid.getBlockState(feet.above()).isAir()) {
                        BlockPos below = feet.below();
                        if (raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP)) {
                            // The comparison is strict, so among equally high floors the first
                            // column scanned is kept.
                            if (best == null || feet.getY() > best.getY()) {
                                best = feet;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Spawn a persistent vindicator on a standable cell next to `chest`; null if none fits. */
    public static Vindicator spawnChestGuard(ServerLevel raid, BlockPos chest) {
        BlockPos floor = standableBeside(raid, chest);
        // When no neighbor cell fits, nothing is spawned and null is returned.
        if (floor == null) return null;
        if (EntityTypes.VINDICATOR.create(raid, EntitySpawnReason.EVENT) instanceof Vindicator v) {
            v.snapTo(floor.getX() + 0.5, floor.getY(), floor.getZ() + 0.5, raid.getRandom().nextFloat() * 360.0F, 0.0F);
            v.finalizeSpawn(raid, raid.getCurrentDifficultyAt(floor), EntitySpawnReason.EVENT, null);
            // This guard is not tagged as a ring guard and is exempt from despawning.
            v.setPersistenceRequired();
            RaidMobTuning.applyNightStrength(v, raid);
            raid.addFreshEntityWithPassengers(v);
            return v;
        }
        return null;
    }

    /** A two-high air cell on a sturdy floor among the eight neighbors, same level first, then above, then below. */
    private static @Nullable BlockPos standableBeside(ServerLevel raid, BlockPos around) {
        // The order of the offsets fixes the preference: same level, then one up, then one down.
        for (int dy : new int[]{0, 1, -1}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    BlockPos feet = around.offset(dx, dy, dz);
                    if (raid.getBlockState(feet).isAir() && raid.getBlockState(feet.above()).isAir()) {
                        BlockPos below = feet.below();
                        if (raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP)) {
                            return feet;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** After the outpost is built, remove allays around each cage and lay a plank floor in it. */
    public static void dressOutpostCages(ServerLevel raid, BlockPos towerCenter) {
        StructureStart start = outpostAt(raid, towerCenter);
        if (start == null) return;
        BoundingBox bb = start.getBoundingBox();
        for (int cx = bb.minX() >> 4; cx <= bb.maxX() >> 4; cx++) {
            for (int cz = bb.minZ() >> 4; cz <= bb.maxZ() >> 4; cz++) {
                raid.getChunk(cx, cz);
            }
        }
        // Only cages inside the cage pieces are dressed; the footprint sweep fallback is not used
        // here.
        for (BlockPos feet : cagesIn(raid, start)) {
            AABB cell = new AABB(feet.getX() - 2, feet.getY() - 1, feet.getZ() - 2,
                    feet.getX() + 3, feet.getY() + 4, feet.getZ() + 3);
            // The box spans feet - 2 to feet + 3 in X and Z, and feet - 1 to feet + 4 in Y.
            for (Allay drift : raid.getEntitiesOfClass(Allay.class, cell)) {
                drift.discard();
            }
            floorCage(raid, feet);
        }
    }

    /** Lay one dark-oak plank layer under the cage, one block below its feet cell. */
    private static void floorCage(ServerLevel raid, BlockPos feet) {
        BlockState plank = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int x0 = feet.getX() - 1, z0 = feet.getZ() - 1, y = feet.getY() - 1;
        // The layer covers the full 4x4 from the corner post, one below the feet. Feet (11, 64,
        // 21) gives planks at Y 63, X 10 to 13 and Z 20 to 23.
        for (int dx = 0; dx < CAGE_SIDE; dx++)
            for (int dz = 0; dz < CAGE_SIDE; dz++)
                raid.setBlock(m.set(x0 + dx, y, z0 + dz), plank, 290);
    }

    /** Any cage cell of the outpost `towerAnchor` names that holds nobody (live entity scan). */
    public static @Nullable BlockPos findEmptyCage(ServerLevel raid, BlockPos towerAnchor) {
        return findEmptyCage(raid, towerAnchor, cell -> false);
    }

    public static @Nullable BlockPos findEmptyCage(ServerLevel raid, BlockPos towerAnchor,
                                                   Predicate<BlockPos> reject) {
        for (BlockPos cell : cagesAt(raid, towerAnchor)) {
            // Rejected cells are skipped before the entity scan.
            if (reject.test(cell)) continue;
            // A cell counts as free only when no living entity is inside and no golem claims it.
            // The first such cell in cagesAt order is returned.
            if (cageIsEmpty(raid, cell) && !GolemEscort.cellClaimedByGolem(raid, cell)) return cell;
        }
        return null;
    }

    private static boolean cageIsEmpty(ServerLevel raid, BlockPos cell) {
        // Any living entity, players included, makes the cage occupied.
        AABB interior = new AABB(cell.getX() - 1, cell.getY(), cell.getZ() - 1,
                cell.getX() + 2, cell.getY() + 3, cell.getZ() + 2);
        return raid.getEntitiesOfClass(LivingEntity.class, interior).isEmpty();
    }

    /**
     * True iff (x, y, z) is the bottom of a dark-oak post that rises at least one more block,
     * with posts at the other three corners of a 4x4 square and open air between them.
     */
    private static boolean isCageFloorCorner(ServerLevel raid, BlockPos.MutableBlockPos m, int x, int y, int z) {
        // far is 3 so the corner posts sit at x and x+3, matching the 4-block CAGE_SIDE; the open
        // interior is the 2x2 between them.
        int far = 3;
        if (!isCagePost(raid, m.set(x, y, z))) return false;          // near corner's post
        // Only the lowest log of a post qualifies. Without this every level of the post would
        // match, and the downward scans would stop at the upper one.
        if (isCagePost(raid, m.set(x, y - 1, z))) return false;       // must be the post's bottom
        // A lone log with nothing above it is never treated as a cage post.
        if (!isCagePost(raid, m.set(x, y + 1, z))) return false;      // ...and continue up
        if (!isCagePost(raid, m.set(x + far, y, z))) return false;    // 3 in X
        if (!isCagePost(raid, m.set(x, y, z + far))) return false;    // 3 in Z
        if (!isCagePost(raid, m.set(x + far, y, z + far))) return false;
        // The interior cells at this level must be open.
        for (int dx = 1; dx < far; dx++) {
            for (int dz = 1; dz < far; dz++) {
                if (!raid.getBlockState(m.set(x + dx, y, z + dz)).isAir()) return false;
            }
        }
        return true;
    }

    private static boolean isCagePost(ServerLevel raid, BlockPos p) {
        return raid.getBlockState(p).is(Blocks.DARK_OAK_LOG);
    }

}
