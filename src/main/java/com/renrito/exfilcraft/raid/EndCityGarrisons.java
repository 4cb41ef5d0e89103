package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Posts pillager guards in End cities on End raid maps. When a fresh chunk holds the start of an End
 * City structure, a garrison is queued as deferred work around the structure's centre; it then spawns
 * up to the configured number of pillagers on solid ground scattered over the structure's footprint.
 */
public final class EndCityGarrisons {
    private EndCityGarrisons() {
    }

    /** Ground probes per structure, scattered over its footprint. */
    private static final int GROUND_PROBES = 220;
    /** Margin added around the structure's bounding box for the probes. */
    private static final int GROUND_MARGIN = 10;
    /** Vertical band around the structure's bottom accepted as ground. */
    private static final int GROUND_BAND_UP = 4;
    private static final int GROUND_BAND_DOWN = 6;
    /** Keep guards this far apart. */
    private static final int MIN_SPACING = 5;
    /** Upper bound, in chunks, on the deferred-work demand gate. */
    private static final int MAX_GATE_CHUNKS = 6;

    /**
     * Called for each freshly generated chunk. Only the chunk holding the End City's start acts,
     * so each city queues its garrison there.
     */
    public static void onFreshChunk(ServerLevel raid, String mapId, ChunkAccess chunk) {
        int want = ExfilCraftConfig.END_CITY_GARRISON.get();
        if (want <= 0) {
            return;
        }
        RaidMap map = RaidMapRegistry.get(mapId)
                .orElse(null);
        if (map == null || !map.dimensionTypeKey()
                .equals(ModDimensions.RAID_END_TYPE)) {
            return;
        }
        Structure endCity = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.END_CITY)
                .value();
        // Null in every chunk other than the structure's start chunk.
        StructureStart start = chunk.getStartForStructure(endCity);
        if (start == null || !start.isValid()) {
            return;
        }
        BoundingBox bb = start.getBoundingBox();
        BlockPos centre = bb.getCenter();
        int halfSpan = Math.max(bb.getXSpan(), bb.getZSpan()) / 2;
        // The gate grows with the city's size. For example, a 60-block span gives half-span 30, so
        // 30>>4 + 1 = 2 chunks, capped at 6.
        int gate = Math.min(MAX_GATE_CHUNKS, (halfSpan >> 4) + 1);
        // want is captured when the work is queued, so a config change before it runs does not
        // affect this city.
        DeferredWork.submitDemandAt(raid, centre.getX(), centre.getZ(), gate, () ->
                garrison(raid, start, want));
    }

    private static void garrison(ServerLevel raid, StructureStart start, int want) {
        List<BlockPos> spots = candidates(raid, start);
        if (spots.isEmpty()) {
            return;
        }
        RandomSource rng = raid.getRandom();
        List<BlockPos> taken = new ArrayList<>();
        // Seeded from the level's random, so the order follows the level's random source rather
        // than the global one.
        Collections.shuffle(spots, new Random(rng.nextLong()));
        for (BlockPos p : spots) {
            if (taken.size() >= want) {
                break;
            }
            // Greedy spacing pass, which can post fewer guards than want when the spots cluster.
            if (tooClose(taken, p)) {
                continue;
            }
            taken.add(p);
        }
        for (BlockPos p : taken) {
            spawn(raid, p);
        }
        ExfilCraft.LOGGER.debug("End city garrison at {}: {} pillager(s) from {} candidate spot(s)", start.getBoundingBox()
                .getCenter(), taken.size(), spots.size());
    }

    private static boolean tooClose(List<BlockPos> taken, BlockPos p) {
        for (BlockPos t : taken) {
            // The test is strict, so two guards exactly 5 blocks apart are allowed.
            if (t.distSqr(p) < MIN_SPACING * MIN_SPACING) {
                return true;
            }
        }
        return false;
    }

    /** Scatter probes over the structure's bounding box plus a margin, reading only loaded chunks, and
     * collect the ground spots found near the box's bottom. */
    private static List<BlockPos> candidates(ServerLevel raid, StructureStart start) {
        BoundingBox bb = start.getBoundingBox();
        int baseY = bb.minY();
        int x0 = bb.minX() - GROUND_MARGIN;
        int z0 = bb.minZ() - GROUND_MARGIN;
        int spanX = bb.getXSpan() + 2 * GROUND_MARGIN;
        int spanZ = bb.getZSpan() + 2 * GROUND_MARGIN;
        RandomSource rng = raid.getRandom();
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i < GROUND_PROBES; i++) {
            // max(1, ...) keeps nextInt's bound positive.
            int x = x0 + rng.nextInt(Math.max(1, spanX));
            int z = z0 + rng.nextInt(Math.max(1, spanZ));
            // getChunkNow never loads or generates a chunk. Probes over unloaded chunks are
            // dropped, so the garrison can come up short.
            if (raid.getChunkSource()
                    .getChunkNow(x >> 4, z >> 4) == null) {
                continue;
            }
            BlockPos spot = groundNear(raid, m, x, z, baseY);
            if (spot != null) {
                out.add(spot);
            }
        }
        return out;
    }

    private static BlockPos groundNear(ServerLevel raid, BlockPos.MutableBlockPos m, int x, int z, int baseY) {
        // Searches from 4 above the box's bottom down to 6 below it, and takes the highest valid
        // floor in that column.
        for (int y = baseY + GROUND_BAND_UP; y >= baseY - GROUND_BAND_DOWN; y--) {
            BlockState floor = raid.getBlockState(m.set(x, y, z));
            if (!floor.isFaceSturdy(raid, m, Direction.UP)) {
                continue;
            }
            // Two air blocks are needed above the floor, enough headroom for a pillager.
            if (!raid.getBlockState(m.set(x, y + 1, z))
                    .isAir() || !raid.getBlockState(m.set(x, y + 2, z))
                    .isAir()) {
                continue;
            }
            return new BlockPos(x, y, z);
        }
        return null;
    }

    private static void spawn(ServerLevel raid, BlockPos floor) {
        // The pattern test also rejects a null result from create.
        if (!(EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT) instanceof Mob mob)) {
            return;
        }
        BlockPos at = floor.above();
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, raid.getRandom()
                .nextFloat() * 360.0f, 0.0f);
        mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        RaidMobTuning.applyNightStrength(mob, raid);
        RaidMobTuning.applyPillagerWeapon(mob, raid);
        // The guard is tethered after it is added to the level, at the block above its floor.
        raid.addFreshEntityWithPassengers(mob);
        // Tether the guard to its spawn spot.
        StructureGeometry.anchorGuardian(mob, at);
    }
}
