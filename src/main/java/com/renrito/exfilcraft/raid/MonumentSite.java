package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Places one ocean monument in an overworld raid.
 *
 * <ul>
 *   <li>{@link #plan} picks the site and records the predicted
 *       structure box, without placing blocks.</li>
 *   <li>{@link #generate} builds the monument at the first site whose
 *       structure start is valid.</li>
 * </ul>
 *
 * Site choice: scan a grid over the map area and keep points whose
 * centre and four neighbours are deep ocean.
 */
public final class MonumentSite {

    private MonumentSite() {}

    /**
     * Registers an on-demand rebuild of the recorded monument, sized to
     * its bounding box (32-block half extents when the box is unknown).
     */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        if (isOverworld(raid) && !data.monuments().isEmpty()) {
            Monument m = data.monuments().get(0);
            // Default half extents cover a 64×64 block area.
            int hx = 32, hz = 32;
            Optional<BoundingBox> box = m.box();
            if (box.isPresent()) {
                // Half spans, at least 1; e.g. a 58-wide box gives 29.
                hx = Math.max(1, box.get().getXSpan() / 2);
                hz = Math.max(1, box.get().getZSpan() / 2);
            }
            // The order argument is the same value as ORDER_BASE.
            DemandBuilds.register(
                    raid, data, "structure", m.site().getX(), m.site().getZ(), hx, hz,
                    -500_000, () -> rebuild(raid, data));
        }
    }

    public static void rebuild(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid) || data.monuments().isEmpty()) return;
        Monument prev = data.monuments().get(0);
        // Recomputed from the recorded site; an invalid start clears the record so nothing stale
        // is rebuilt.
        StructureStart start = beginStart(raid, prev.site());
        if (start == null) {
            data.setMonuments(List.of());
            return;
        }
        // The record is replaced once the deferred placement finishes, with the real marker seat
        // and box.
        placeMonument(raid, prev.site(), start,
                m -> data.setMonuments(m != null ? List.of(m) : List.of()));
    }

    /**
     * Map label for the monument, shown only to players with the ocean
     * monument quest active.
     */
    public static void appendPois(RaidData data, ServerLevel raid, ServerPlayer player,
            int ox, int oz, List<RaidSnapshotPayload.PoiView> out) {
        if (data.monuments().isEmpty()) return;
        // Players without the quest active see no label.
        if (!QuestManager.hasActive(player, QUEST_ID)) return;
        BlockPos at = data.monuments().get(0).guardian();
        // X and Z are relative to the map origin; Y stays absolute. The colour is opaque ARGB.
        out.add(new RaidSnapshotPayload.PoiView(at.getX() - ox, at.getZ() - oz,
                at.getY(), "Ocean Monument", 0xFF2E86C1));
    }

    private static final String QUEST_ID = "fisherman_ocean_monument";

    /** Deep-ocean scan grid size, and the neighbour offset in blocks. */
    private static final int SCAN_STEPS = 24;
    /**
     * Neighbours sit 28 blocks out, so deep ocean must span about 56 blocks on each axis.
     */
    private static final int NEIGHBOUR_OFFSET = 28;

    /** Ordering of the monument's on-demand rebuild. */
    private static final int ORDER_BASE = -500_000;

    /**
     * Builds the monument at the first usable deep-ocean site, unless one
     * is already recorded.
     */
    public static void generate(ServerLevel raid, RaidData data) {
        // Disabling the feature also clears any recorded monument, in any dimension.
        if (!ExfilCraftConfig.MONUMENT_ENABLED.get()) { data.setMonuments(List.of()); return; }
        if (!isOverworld(raid)) return;
        if (!data.monuments().isEmpty()) return;          // re-entry guard

        List<BlockPos> sites = findDeepWaterSites(raid, data);
        buildFirst(raid, sites, m -> data.setMonuments(m != null ? List.of(m) : List.of()));
    }

    /**
     * Picks the site, computes the structure start and records the
     * monument position — no block placement.
     */
    public static void plan(ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.MONUMENT_ENABLED.get()) { data.setMonuments(List.of()); return; }
        if (!isOverworld(raid)) return;
        List<BlockPos> sites = findDeepWaterSites(raid, data);
        // No suitable site leaves the raid with no monument.
        if (sites.isEmpty()) { data.setMonuments(List.of()); return; }
        BlockPos site = sites.get(0);
        // The start's box is cached on the record for later rebuilds.
        StructureStart start = beginStart(raid, site);
        java.util.Optional<BoundingBox> box =
                start == null ? java.util.Optional.empty() : java.util.Optional.of(start.getBoundingBox());
        // Site doubles as marker until placeMonument records the real marker seat.
        data.setMonuments(List.of(new Monument(site, site, box)));
    }

    // ------------------------------------------------------------------ //
    // Placement
    // ------------------------------------------------------------------ //

    private static void buildFirst(ServerLevel raid, List<BlockPos> sites, Consumer<Monument> onDone) {
        // Sites are tried in shuffled order; only the first valid start is built, and none valid
        // reports null (empty record).
        for (BlockPos site : sites) {
            StructureStart start = beginStart(raid, site);
            if (start == null) continue;
            placeMonument(raid, site, start, onDone);
            return;
        }
        onDone.accept(null);
    }

    /** Structure-start computation for this chunk; null when invalid. */
    private static StructureStart beginStart(ServerLevel raid, BlockPos site) {
        // The start is computed for the chunk containing the site.
        ChunkPos chunkPos = ChunkPos.containing(site);
        Holder<Structure> holder = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.OCEAN_MONUMENT);
        Structure structure = holder.value();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState randomState = raid.getChunkSource().randomState();
        // Seed comes from the server's overworld, not the raid level.
        long seed = raid.getServer().overworld().getSeed();
        StructureStart start = structure.generate(
                holder, raid.dimension(), raid.registryAccess(), gen, gen.getBiomeSource(),
                randomState, raid.getStructureManager(), seed, chunkPos, 0, raid, b -> true);
        return start.isValid() ? start : null;
    }

    private static void placeMonument(ServerLevel raid, BlockPos site, StructureStart start,
                                      Consumer<Monument> onDone) {
        BoundingBox bb = start.getBoundingBox();
        // Clear decor in and just around the box before placing.
        StructureGeometry.stripDecor(raid,
                new BoundingBox(bb.minX() - 1, bb.minY(), bb.minZ() - 1,
                        bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1));
        StructureGeometry.placeStructureDeferred(raid, start, () -> {
            // Marker seat: box centre, just below sea level, clamped into the box.
            int gx = (bb.minX() + bb.maxX()) / 2;
            int gz = (bb.minZ() + bb.maxZ()) / 2;
            // With sea level 63 the seat is at most y 61, then raised to at least minY + 1.
            int gy = Math.min(raid.getSeaLevel() - 2, bb.maxY());
            gy = Math.max(gy, bb.minY() + 1);
            BlockPos guardianAt = new BlockPos(gx, gy, gz);

            ExfilCraft.LOGGER.info("Ocean monument placed at {} (marker seat {})",
                    ChunkPos.containing(site), guardianAt);
            onDone.accept(new Monument(site, guardianAt, java.util.Optional.of(bb)));
        });
    }

    /**
     * Deep-ocean sites in the map area, with deep ocean around them too.
     * Shuffled by the raid seed so the pick is deterministic but not
     * always the same corner of the map.
     */
    private static List<BlockPos> findDeepWaterSites(ServerLevel raid, RaidData data) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (map == null) return List.of();
        // At least 1 so a tiny map still yields a non-empty span.
        int half = Math.max(1, map.mapSize() / 2);
        int[] origin = RaidManager.originForPublic(data, map);

        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState randomState = raid.getChunkSource().randomState();
        BiomeSource biomeSource = gen.getBiomeSource();
        Climate.Sampler sampler = randomState.sampler();
        // Biome noise uses quarter-block coordinates, hence the >> 2 on Y here and on X/Z below.
        int seaY = raid.getSeaLevel() >> 2;

        List<BlockPos> sites = new ArrayList<>();
        int steps = SCAN_STEPS;
        for (int gz = 0; gz < steps; gz++) {
            for (int gx = 0; gx < steps; gx++) {
                // Cell centres across the map, e.g. half 512: gx 0 lands 491 west of origin, then
                // about 42.7 blocks apart.
                int wx = origin[0] - half + (int) Math.round((gx + 0.5) / steps * (half * 2));
                int wz = origin[1] - half + (int) Math.round((gz + 0.5) / steps * (half * 2));
                if (!deepOcean(biomeSource, sampler, seaY, wx, wz)) continue;
                // Centre plus four neighbours must all be deep ocean.
                if (deepOcean(biomeSource, sampler, seaY, wx + NEIGHBOUR_OFFSET, wz)
                        && deepOcean(biomeSource, sampler, seaY, wx - NEIGHBOUR_OFFSET, wz)
                        && deepOcean(biomeSource, sampler, seaY, wx, wz + NEIGHBOUR_OFFSET)
                        && deepOcean(biomeSource, sampler, seaY, wx, wz - NEIGHBOUR_OFFSET)) {
                    // Candidates sit at sea level.
                    sites.add(new BlockPos(wx, raid.getSeaLevel(), wz));
                }
            }
        }
        // Seeded from the raid and origin, so the same raid always shuffles the same way.
        Collections.shuffle(sites, new Random(RaidRng.forPos(raid, "monument".hashCode(), origin[0], origin[1]).nextLong()));
        return sites;
    }

    private static boolean deepOcean(BiomeSource biomeSource, Climate.Sampler sampler, int seaY, int wx, int wz) {
        return biomeSource.getNoiseBiome(wx >> 2, seaY, wz >> 2, sampler).is(BiomeTags.IS_DEEP_OCEAN);
    }

    private static boolean isOverworld(ServerLevel raid) {
        return mapFor(raid)
                .map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_TYPE))
                .orElse(false);
    }

    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // The map id is the path text after the first '/'; a path without one matches no map.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }
}
