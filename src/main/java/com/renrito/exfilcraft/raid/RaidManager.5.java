package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/**
 * Drives each raid map's warmup from arming to OPEN. All state is static and keyed by map id, so
 * only one warmup per map can be active.
 */
public final class RaidManager {

    /** Active warmups, keyed by map id. */
    private static final Map<String, Warmup> WARMUPS;
    /** Map ids whose layout has been built during the current warmup. */
    private static final Set<String> WARMUP_BUILT;
    /** Game time from which a built warmup has been free of placement work, keyed by map id. */
    private static final Map<String, Long> WARMUP_QUIET_SINCE;
    /** Layout plans running on the plan worker, keyed by map id. */
    private static final Map<String, PendingPlan> PLANS;
    private static final ExecutorService PLAN_EXECUTOR;

    /**
     * planFresh is forwarded to buildLayout; it is true only when arming went through the plan
     * worker.
     */
    private record Warmup(List<ChunkPos> chunks, long deadlineGameTime, boolean planFresh) {}

    private static BlockPos buildSurfaceAt(RaidMap map, ServerLevel raid, int x, int z, int provisionalY) {
        // Headroom 2 with no floor check is the plain search that the wider variant falls back to.
        return buildSurfaceAt(map, raid, x, z, provisionalY, 2, null);
    }

    /** {@link #buildSurfaceAt(RaidMap, ServerLevel, int, int, int)} with a Nether headroom demand
     *  and an optional {@code accept} check on the Nether floor. If that search finds nothing, a
     *  plain headroom-2 search without the check is tried; failing that, a pad is carved (Nether
     *  and Deep Dark) or the provisional Y is used. */
    private static BlockPos buildSurfaceAt(RaidMap map, ServerLevel raid, int x, int z, int provisionalY,
                                           int netherHeadroom, @Nullable Predicate<BlockPos> netherAccept) {
        boolean nether = map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE);
        BlockPos surf = nether ? netherColumnFloor(raid, x, z, netherHeadroom, netherAccept) : litterColumnSurface(map, raid, x, z);
        // Widened or filtered search failed: fall back to the plain floor search.
        if (surf == null && nether && (netherHeadroom > 2 || netherAccept != null)) {
            surf = netherColumnFloor(raid, x, z, 2, null);
        }
        if (surf != null) return surf;

        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            // The netherrack goes under the feet position, and the returned feet are one block
            // above it.
            BlockPos feet = new BlockPos(x, 64, z);
            StructureGeometry.set(raid, feet.below(), Blocks.NETHERRACK.defaultBlockState());
            ExfilCraft.LOGGER.warn("buildSurfaceAt: no Nether pocket at ({},{}); carved a pad at {}", x, z, feet);
            return feet;
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            // No pocket found: place a deepslate block under y=40 as a standing pad.
            BlockPos feet = new BlockPos(x, 40, z);
            StructureGeometry.set(raid, feet.below(), Blocks.DEEPSLATE.defaultBlockState());
            ExfilCraft.LOGGER.warn("buildSurfaceAt: no Deep Dark pocket at ({},{}); carved a pad at {}", x, z, feet);
            return feet;
        }
        // Other dimensions: no carving, just the provisional height.
        return new BlockPos(x, provisionalY, z);
    }

    /** Surface for extraction zones. Deep Dark: one above the level's minimum Y. Nether: an
     *  open-space anchor from {@link NetherOpenSpace} if one exists. Otherwise
     *  {@link #buildSurfaceAt} with headroom 6 and a footprint-clear check. */
    private static BlockPos zoneSurfaceAt(RaidMap map, ServerLevel raid, int x, int z, int provisionalY) {
        // Deep Dark zones skip any search and sit just above the level floor.
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return new BlockPos(x, raid.getMinY() + 1, z);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            BlockPos anchor = NetherOpenSpace.buildAnchor(raid, x, z, provisionalY, 31, 120);
            if (anchor != null) return anchor;
        }
        // The headroom and footprint check only take effect in the Nether; other dimensions ignore
        // them.
        return buildSurfaceAt(map, raid, x, z, provisionalY, 6,
                p -> NetherOpenSpace.footprintClear(raid, p));
    }

    /** Opens a zone's portal frame; in the Nether, if the footprint at the anchor is not clear,
     *  also exposes the pocket around the frame. */
    private static void openZoneFrame(ServerLevel raid, RaidMap map, BlockPos anchor) {
        boolean nether = map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE);
        // Checked before openFrame places any blocks, so the result reflects the terrain as found
        // rather than the new frame.
        boolean fits = !nether || NetherOpenSpace.footprintClear(raid, anchor);
        PortalFrame.openFrame(raid, anchor);
        if (fits) return;
        // Clear the box around the frame (4 wide, 5 tall, one block either side in Z).
        StructureGeometry.exposeNetherPocket(raid, new BoundingBox(
                anchor.getX(), anchor.getY() - 1, anchor.getZ() - 1,
                anchor.getX() + 4 - 1, anchor.getY() + 5 - 1, anchor.getZ() + 1),
                List.of());
    }

    /** Starts a raid's warmup. A shiftable map with new-seed-per-reset picks an origin if it has
     *  none. If the layout is not built yet, it is planned on the plan worker and
     *  {@link #tickWarmup} finishes arming once that job is done; otherwise arming finishes now. */
    private static void armWarmup(MinecraftServer server, ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        BuildTimer.mark(map.id(), BuildTimer.Mark.ARM);
        // Captured before the origin is picked below, so it records whether this map had an origin
        // before this arm.
        boolean firstWindow = !data.hasOrigin();
        if (isShiftableMap(map) && ExfilCraftConfig.NEW_SEED_PER_RESET.get()
                && (!data.hasOrigin())) {
            int[] init = pickWindowOrigin(server, raid.getChunkSource().getGenerator(), map, data);
            data.setOrigin(init[0], init[1]);
        }
        // Reuse an already built layout instead of planning again.
        boolean planFresh = !layoutBuilt(map, data);
        if (planFresh) {
            data.setElapsedTicks(0);
            data.setVisitedSinceReset(false);
            data.setPhase(RaidPhase.WARMUP);
            applyRaidWorldBorder(raid);
            precomputeTerrain(raid);
            // Plan off the level thread; a failed job is re-planned on the tick.
            PLANS.put(map.id(), new PendingPlan(CompletableFuture.runAsync(() -> {
                try {
                    planLayout(raid, data);
                } catch (Throwable t) {
                    ExfilCraft.LOGGER.error("Raid {} async plan failed — will re-plan on the tick", map.id(), t);
                    // Rethrow so the future completes exceptionally; swallowing the error here
                    // would make tickWarmup arm an unplanned layout.
                    throw t;
                }
            }, PLAN_EXECUTOR), firstWindow));
            ExfilCraft.LOGGER.info("Raid {} WARMUP: planning layout on the plan worker", map.id());
            return;
        }
        // Nothing was planned, so buildLayout is told the layout is not fresh.
        finishArm(server, raid, data, firstWindow, false);
    }

    private record PendingPlan(CompletableFuture<Void> job, boolean firstWindow) {}

    /** The post-plan half of arming: copy-stamps the first Deep Dark window from its template if
     *  needed, starts loading the footprint chunks, registers the warmup and resets the window
     *  state. Runs inline when the layout was already built, and from {@link #tickWarmup} once a
     *  plan job has completed. */
    private static void finishArm(MinecraftServer server, ServerLevel raid, RaidData data, boolean firstWindow,
                                  boolean planFresh) {
        RaidMap map = mapForLevel(raid);
        BuildTimer.mark(map.id(), BuildTimer.Mark.PLANNED);
        // First Deep Dark window whose origin chunk is not loaded and no template pregen is
        // running: copy the regions from the template.
        if (firstWindow && data.hasOrigin() && map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                && !BoxPregen.pregenningTemplate(map.id())
                && raid.getChunkSource().getChunkNow(data.originX() >> 4, data.originZ() >> 4) == null) {
            var plan = CopyStamp.prepareTemplate(server, map.id(), data.originX(), data.originZ(), map.mapSize());
            if (plan != null) {
                int copied = CopyStamp.copyRegions(plan);
                ExfilCraft.LOGGER.info("Deep Dark first window: copy-stamped {} region(s) from template at cell ({},{}) — no live city gen",
                    copied, data.originX(), data.originZ());
            }
        }
        List<ChunkPos> chunks = footprintChunks(raid, data);
        // Planned ancient-city chunks join the footprint handed to the template warmup.
        List<ChunkPos> cities = AncientCitySites.plannedFootprintChunks(raid);
        // Only the template warmup receives the city chunks. The Warmup record keeps the plain
        // footprint, so the load check below waits only on those chunks. The LinkedHashSet drops
        // duplicates and keeps footprint chunks ahead of city chunks.
        List<ChunkPos> handover = chunks;
        if (!cities.isEmpty()) {
            LinkedHashSet<ChunkPos> merged = new LinkedHashSet<>(chunks);
            merged.addAll(cities);
            handover = new ArrayList<>(merged);
        }
        if (!TemplateWarmup.begin(server, map, handover)) {
            ticketWarmupChunks(raid, data, map, chunks); // no template warmup: load chunks through tickets
        }
        // Clears built and quiet state left by an earlier warmup of the same map, so the new
        // warmup starts from chunk loading.
        WARMUP_BUILT.remove(map.id());
        WARMUP_QUIET_SINCE.remove(map.id());
        // The deadline is 600 ticks after arming, which is the 30 s cap named in the log below at
        // 20 ticks per second.
        WARMUPS.put(map.id(), new Warmup(chunks, raid.getGameTime() + 600L, planFresh));
        data.setElapsedTicks(0);
        data.setVisitedSinceReset(false);
        // Per-window village defense roll.
        data.setVillageRaidArmed(raid.getRandom().nextFloat()
            < ExfilCraftConfig.VILLAGE_DEFENSE_CHANCE.get());
        data.setVillageRaidFired(false);
        data.setVillageSites(List.of());
        data.setPhase(RaidPhase.WARMUP);
        applyRaidWorldBorder(raid);
        // These also ran in armWarmup for a fresh plan; here they cover arming an already built
        // layout.
        precomputeTerrain(raid);
        ExfilCraft.LOGGER.info("Raid {} WARMUP: pre-generating {} footprint chunk(s) async", map.id(), chunks.size());
    }

    /** Adds a portal ticket to every footprint chunk; in the Deep Dark also warms the ancient-city
     *  footprints. */
    private static void ticketWarmupChunks(ServerLevel raid, RaidData data, RaidMap map, List<ChunkPos> chunks) {
        // A radius-0 ticket loads only that chunk itself.
        for (ChunkPos cp : chunks) raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL, cp, 0);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            AncientCitySites.warmFootprints(raid);
        }
    }

    /**
     * Advances the warmup at most one stage per call, returning early at each stage. The stages
     * are: plan job done, template warmup or chunk loading, layout build, deferred placement
     * drained, then five quiet ticks with no dropped items, then OPEN.
     */
    private static void tickWarmup(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        PendingPlan pending = PLANS.get(map.id());
        if (pending != null) {
            if (!pending.job().isDone()) return; // still planning
            PLANS.remove(map.id());
            // Re-plan synchronously on the level thread; the failed job may have left data partly
            // planned.
            if (pending.job().isCompletedExceptionally()) planLayout(raid, data);
            // This path always passes planFresh as true, because a plan job ran.
            finishArm(raid.getServer(), raid, data, pending.firstWindow(), true);
            return;
        }
        Warmup w = WARMUPS.get(map.id());
        // A raid in WARMUP with no registered warmup opens at once instead of hanging.
        if (w == null) {                 // no warmup registered — open the raid
            data.setPhase(RaidPhase.OPEN); return;
        }
        boolean capped = raid.getGameTime() >= w.deadlineGameTime();

        // Template warmup first: build the layout once it reports done.
        if (TemplateWarmup.isActive(map.id())) {
            // Returns false until the template warmup reports done.
            if (!TemplateWarmup.tick(raid.getServer(), raid, map)) return;
            BuildTimer.mark(map.id(), BuildTimer.Mark.TEMPLATE_DONE);
            BuildTimer.mark(map.id(), BuildTimer.Mark.CHUNKS_READY);
            buildLayout(raid, data, w.planFresh());
            BuildTimer.mark(map.id(), BuildTimer.Mark.BUILT);
            WARMUP_BUILT.add(map.id());
            return; // opens once placement drains (below)
        }
        BuildTimer.mark(map.id(), BuildTimer.Mark.TEMPLATE_DONE);

        if (!WARMUP_BUILT.contains(map.id())) {
            // Re-ticket the footprint every 200 ticks.
            if (raid.getGameTime() % 200 == 0) ticketWarmupChunks(raid, data, map, w.chunks());
            if (!capped) {
                // Before the deadline: wait until every footprint chunk is loaded.
                for (ChunkPos cp : w.chunks())
                    if (raid.getChunkSource().getChunkNow(cp.x(), cp.z()) == null) return;
            } else {
                // Past the deadline: drain the chunks that are still not loaded.
                List<ChunkPos> cold = new ArrayList<>();
                for (ChunkPos cp : w.chunks())
                    if (raid.getChunkSource().getChunkNow(cp.x(), cp.z()) == null) cold.add(cp);
                if (!cold.isEmpty()) {
                    drainColdFootprint(raid, map, cold);
                    return;
                }
            }
            BuildTimer.mark(map.id(), BuildTimer.Mark.CHUNKS_READY);
            buildLayout(raid, data, w.planFresh());
            BuildTimer.mark(map.id(), BuildTimer.Mark.BUILT);
            WARMUP_BUILT.add(map.id());
            return;
        }

        // Deferred placement work still running: keep waiting, even past the deadline.
        if (DeferredWork.isBusy(raid.dimension())) {
            // This logs every 100 ticks, or 5 s, while placement runs past the deadline.
            if (capped && raid.getGameTime() % 100 == 0)
                ExfilCraft.LOGGER.warn("Raid {} WARMUP: still placing structures past the {}s cap -> holding 'Preparing' (the window opens when placement finishes)",
                    map.id(), 30);
            // Placement is still running, so any quiet streak so far does not count.
            WARMUP_QUIET_SINCE.remove(map.id());
            return;
        }
        // Sweep dropped items; open only after 5 ticks in a row without any.
        BuildTimer.mark(map.id(), BuildTimer.Mark.DRAINED);
        long now = raid.getGameTime();
        // The first quiet tick sets the start. For example, quietSince 1000 opens at 1005 if every
        // sweep in between removes nothing. Any swept item restarts the count from the current
        // tick.
        long quietSince = WARMUP_QUIET_SINCE.computeIfAbsent(map.id(), k -> now);
        if (sweepPlacementDebris(raid) > 0) { WARMUP_QUIET_SINCE.put(map.id(), now); return; }
        if (now - quietSince < 5) return;
        WARMUP_QUIET_SINCE.remove(map.id());
        // The Deep Dark case only logs here; the window still opens.
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                && !layoutBuilt(map, data)) {
            ExfilCraft.LOGGER.error("Raid {} WARMUP: deep-dark build drained but no city portal placed -> opening anyway", map.id());
        }
        WARMUPS.remove(map.id());
        WARMUP_BUILT.remove(map.id());
        data.setElapsedTicks(0);
        data.setPhase(RaidPhase.OPEN);
        BuildTimer.open(map.id());
        RaidEvacuation.forget(map.id());
        ExfilCraft.LOGGER.info("Raid {} WARMUP done (placement finished) -> OPEN", map.id());
    }

    /** Discards every dropped item in the raid level and returns how many were removed. */
    private static int sweepPlacementDebris(ServerLevel raid) {
        // Items are collected first and discarded afterwards, so entities are not removed while
        // the level's entity iteration is in progress.
        List<ItemEntity> items = new ArrayList<>();
        for (Entity e : raid.getAllEntities()) {
            if (e instanceof ItemEntity item) {
                items.add(item);
            }
        }
        for (ItemEntity item : items) {
            item.discard();
        }
        if (!items.isEmpty()) {
            ExfilCraft.LOGGER.info("Raid {} WARMUP: swept {} dropped item(s) knocked loose by placement",
                    mapForLevel(raid).id(), items.size());
        }
        return items.size();
    }

    /** Plans the raid layout (extraction zones, stronghold, bunkers, tunnels, ancient cities and
     *  litter) into {@code data} without generating chunks. */
    private static void planLayout(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        int[] o = effectiveOrigin(map, data);
        int half = map.mapSize() / 2;
        RandomSource planRng = RaidRng.forPlan(raid, data.resetSalt(), o[0], o[1]);
        PlacementPicker.SurfaceFinder noise = planSurfaceFinder(raid, map, planRng);
        boolean isDeepDark = map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
        int zcount = isDeepDark ? 0
                : Math.min(ExfilCraftConfig.EXTRACTION_ZONE_COUNT.get(), map.durationTicks());
        // The zone half extent sits 5 blocks inside the map's half size and is never below 1. For
        // example, a map size of 256 gives a half of 128 and a zoneHalf of 123.
        int zoneHalf = Math.max(1, half - 5);
        int zgap = ExfilCraftConfig.EXTRACTION_PORTAL_MIN_GAP.get();
        List<RaidZone> zones = new ArrayList<>();
        if (isEndMap(map)) {
            // An End map gets one zone at the origin, at sea level.
            zones.add(new RaidZone(o[0], raid.getSeaLevel(), o[1], 0, true));
        } else if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) {
            zones.addAll(planNetherZones(raid, o[0], o[1], zoneHalf, zcount, zgap, planRng));
        } else {
            for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], zoneHalf, zcount, zgap, List.of(), 16, noise, 0,
                    null, 4)) {
                zones.add(new RaidZone(p.getX(), p.getY(), p.getZ(), 0, true));
            }
        }
        data.setZones(zones);
        StrongholdSite.plan(raid, data, noise);
        boolean litter = isLitterDimension(map);
        List<Integer> tierList = getsBunkers(map) ? bunkerTierList() : List.of();
        int scount = tierList.size();
        List<Bunker> bunkers = new ArrayList<>();
        if (scount > 0) {
            int radius = ExfilCraftConfig.BUNKER_RADIUS.get();
            int minGap = ExfilCraftConfig.BUNKER_MIN_GAP.get();
            int placeHalf = Math.max(1, half - radius);
            // Centers are at least two radii plus 8 apart. For example, a radius of 24 gives a
            // separation of 56 and a placeHalf of half minus 24.
            int separation = 2 * radius + 8;
            for (BlockPos c : PlacementPicker.place(raid, o[0], o[1], placeHalf, scount, Math.max(minGap, separation),
                    List.of(), separation, noise, 0, null, bunkerFootprint(tierList))) {
                // Tiers are assigned in list order by position index, so place must return no more
                // than scount positions.
                bunkers.add(new Bunker(c.getX(), c.getZ(), c.getY(), radius, tierList.get(bunkers.size())));
            }
        }
        data.setBunkers(bunkers);
        int tcount = litter ? ExfilCraftConfig.TUNNEL_COUNT.get() : 0;
        List<Tunnel> tunnels = new ArrayList<>();
        if (tcount > 0) {
            // The tunnel spacing never drops below 32, even with a smaller bunker gap.
            int tgap = Math.max(32, ExfilCraftConfig.BUNKER_MIN_GAP.get());
            // Tunnels keep clear of every bunker's extent, at any height.
            List<PlacementPicker.Avoid> avoid = new ArrayList<>();
            for (Bunker s : bunkers) {
                int[] e = ZoneStructures.bunkerExtent(s.tier());
                // The unbounded Y range keeps tunnels off a bunker's footprint at any depth.
                avoid.add(new PlacementPicker.Avoid(s.centerX(), s.centerZ(), e[0], e[1], Integer.MIN_VALUE,
                        Integer.MAX_VALUE));
            }
            for (BlockPos p : PlacementPicker.place(raid, o[0], o[1], half, tcount, tgap, avoid, 0, noise, 0, null, 2)) {
                tunnels.add(new Tunnel(p.getX(), p.getY(), p.getZ()));
            }
        }
        data.setTunnels(tunnels);
        ExfilCraft.LOGGER.info("Planned {} layout (off-tick, no chunk gen): {} zones, {} bunkers, {} tunnels",
                map.id(), zones.size(), bunkers.size(), tunnels.size());
        // finishArm reads the planned city chunks, so cities must be planned here before arming
        // finishes.
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            AncientCitySites.plan(raid, data);
        }
        // All planners draw from the shared planRng, so changing the order of these calls changes
        // what each planner gets.
        planLitter(raid, data, planRng);
    }

    /** Plans the map's litter: only world structures and scatter litter outside litter
     *  dimensions (when the map gets scatter litter), the full set inside them. */
    private static void planLitter(ServerLevel raid, RaidData data, RandomSource planRng) {
        RaidMap map = mapForLevel(raid);
        PlacementPicker.SurfaceFinder noise = planSurfaceFinder(raid, map, planRng);
        // Outside litter dimensions, only world structures and scatter litter are planned, and
        // only when the map gets scatter litter.
        if (!isLitterDimension(map)) {
            if (getsScatterLitter(map)) {
                WorldStructures.plan(raid, data, noise, planRng);
                ScatterLitter.plan(raid, data, noise, planRng);
            }
            return;
        }
        MonumentSite.plan(raid, data);
        WorldSchematics.plan(raid, data, scatterNoiseSurfaceFinder(raid, map, planRng), planRng);
        WorldStructures.plan(raid, data, noise, planRng);
        RuinedPortals.plan(raid, data, noise);
        BuriedCaches.plan(raid, data, noise);
        FlagStands.plan(raid, data, noise);
        if (getsScatterLitter(map)) {
            ScatterLitter.plan(raid, data, noise, planRng);
        }
    }
}
