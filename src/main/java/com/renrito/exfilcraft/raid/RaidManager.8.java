package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Raid state is kept in static maps that last for the life of the process. A restart or
 * resetSessionState empties them.
 */
public final class RaidManager {

    private static final Map<UUID, PendingDeploy> PENDING_DEPLOYS = new HashMap<>();

    private static final Map<UUID, UUID> DEPLOYED_FROM_HOME = new HashMap<>();

    private static final Map<UUID, Long> DEPLOY_TICK = new HashMap<>();

    /** Map ids whose teardown failed; such a level is never re-opened. */
    private static final Set<String> FAILED_TEARDOWNS = new HashSet<>();

    private static final Set<String> PENDING_BOOT_WARMUP = new HashSet<>();

    /** Per-map pending plans, keyed by map id. Process-local; cleared on boot recovery. */
    private static final Map<String, PendingPlan> PLANS =
        new java.util.HashMap<>();

    /**
     * Re-entry cooldowns, keyed by player id -> (map id -> expiry in overworld
     * game ticks). Process-lifetime only: a restart clears them.
     */
    private static final Map<UUID, Map<String, Long>> REENTRY_COOLDOWNS = new java.util.HashMap<>();

    /** Per-player waypoint marker — see {@link #setMarker}. */
    private static final Map<UUID, BlockPos> MARKERS = new java.util.HashMap<>();

    /**
     * Every position the fog-of-war may reveal on this raid: swept structures,
     * landscape POIs, planned POIs, trial chambers and the center portal.
     */
    static List<RaidDiscovery.FogSpot> fogEligiblePositions(ServerLevel raid, RaidData data) {
        // This value is passed with every spot except landscape POIs, which get 128.
        int r = 64;
        List<RaidDiscovery.FogSpot> out = new ArrayList<>();
        // Persisted swept structures.
        List<RaidSnapshotPayload.StructureView> sv = new ArrayList<>();
        // With a 0,0 offset the returned positions are used as-is. Landscape POIs below are the
        // only ones that have the origin added back.
        WorldStructures.appendMarkers(raid, data, 0, 0, sv);
        for (RaidSnapshotPayload.StructureView s : sv) {
            // Marker kind 3 reads as a Tower; every other kind as a Camp.
            out.add(new RaidDiscovery.FogSpot(new BlockPos(s.x(), s.y(), s.z()),
                    s.markerKind() == 3 ? "Tower" : "Camp", r));
        }
        // Landscape POIs, only when vanilla structures are enabled. Their
        // coordinates are relative to the raid origin.
        if (ExfilCraftConfig.VANILLA_STRUCTURES_ENABLED.get()) {
            int[] o = effectiveOrigin(mapForLevel(raid), data);
            for (RaidSnapshotPayload.PoiView p : PoiScanner.collect(raid, o[0], o[1])) {
                // Example: with origin (1000, -500), a POI at x 20, z 30 lands at world (1020, y,
                // -470).
                out.add(new RaidDiscovery.FogSpot(new BlockPos(p.x() + o[0], p.y(), p.z() + o[1]), p.label(), 128));
            }
        }
        // Planned POIs (swept sites, ruined portals, flag stands, stronghold, schematics).
        List<RaidSnapshotPayload.PoiView> pv = new ArrayList<>();
        PoiScanner.appendSweptPois(raid, data, 0, 0, pv);
        RuinedPortals.appendPois(data, 0, 0, pv);
        FlagStands.appendPois(data, 0, 0, pv);
        StrongholdSite.appendPois(data, 0, 0, pv);
        WorldSchematics.appendPois(data, 0, 0, pv);
        for (RaidSnapshotPayload.PoiView p : pv) {
            out.add(new RaidDiscovery.FogSpot(new BlockPos(p.x(), p.y(), p.z()), p.label(), r));
        }
        if (ExfilCraftConfig.SHOW_TRIALS_ON_MAP.get()) {
            for (BlockPos t : trialElevators(raid)) {
                out.add(new RaidDiscovery.FogSpot(t, "Trial Chamber", r));
            }
        }
        // When there is no center chest, no portal spot is added.
        BlockPos center = centerChest(raid);
        if (center != null) {
            out.add(new RaidDiscovery.FogSpot(center, "Deep Dark Portal", r));
        }
        return out;
    }

    /** {@link #setMarker}, untracked. */
    public static void setMarker(ServerPlayer p, int relX, int y, int relZ) {
        setMarker(p, relX, y, relZ, "");
    }

    /** Set (or move) a player's waypoint marker. Coordinates are relative to the
     *  raid origin; y = {@link Integer#MIN_VALUE} snaps to the surface. A
     *  {@code track} target that {@link MarkerTracking} can resolve anchors the
     *  marker to it; otherwise the marker sits at the given position. */
    public static void setMarker(ServerPlayer p, int relX, int y, int relZ, String track) {
        if (!(p.level() instanceof ServerLevel raid)) return;   // markers are a raid-level concept
        // Tracked: anchor to the target. null = nothing there → untrack and
        // fall back to the given (or surface-snapped) position.
        BlockPos tracked = MarkerTracking.resolve(raid, track);
        if (tracked != null) {
            MarkerTracking.attach(p.getUUID(), track);
            moveMarkerTo(p, tracked);
            return;
        }
        // Detaching here means an earlier tracking target no longer governs this marker once it is
        // placed by position.
        MarkerTracking.detach(p.getUUID());
        RaidMap map = mapForLevel(raid);
        RaidData data = RaidData.get(raid);
        int[] o = effectiveOrigin(map, data);
        // Relative coordinates become world coordinates here. With origin (1000, -500) and
        // relative (20, 30), the world position is (1020, -470).
        int wx = o[0] + relX;
        int wz = o[1] + relZ;
        // Load the marker's chunk before reading its surface.
        raid.getChunk(wx >> 4, wz >> 4);
        // Integer.MIN_VALUE is a sentinel meaning "snap to the surface"; any other y is used as
        // given.
        BlockPos pos = (y == Integer.MIN_VALUE)
            ? surfaceFor(map, raid, wx, wz, 0)
            : new BlockPos(wx, y, wz);
        // Unlike moveMarkerTo, this always stores and sends the marker, even when the position is
        // unchanged.
        MARKERS.put(p.getUUID(), pos);
        RaidWaypoints.updateMarker(p, pos);
    }

    /** Move a player's marker to {@code pos}; an unchanged position sends nothing. */
    public static void moveMarkerTo(ServerPlayer p, BlockPos pos) {
        // A player with no marker yet gets null from the map, so the first move is always sent.
        // pos itself must not be null.
        if (pos.equals(MARKERS.get(p.getUUID()))) return;
        MARKERS.put(p.getUUID(), pos);
        RaidWaypoints.updateMarker(p, pos);
    }

    /** Clear a player's waypoint marker, its tracking, its waypoint and its mate beacon. */
    public static void clearMarker(UUID id) {
        MARKERS.remove(id);
        MarkerTracking.detach(id);
        RaidWaypoints.removeMarker(id);
        RaidWaypoints.removeMateBeacon(id);
    }

    /**
     * Returns null when the player has no marker.
     */
    public static BlockPos markerOf(UUID id) {
        return MARKERS.get(id);
    }

    /** Start this player's re-entry cooldown for the given map. */
    public static void startReentryCooldown(ServerPlayer player, String mapId) {
        int seconds = ExfilCraftConfig.RAID_REENTRY_COOLDOWN_SECONDS.get();
        // A cooldown of 0 or less disables cooldowns, and a null map id is ignored.
        if (seconds <= 0 || mapId == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // The multiplication is done in long at 20 ticks per second, so 300 seconds gives 6000
        // ticks. The overworld clock is used so that one time base applies whatever dimension the
        // player is in.
        long expiry = server.overworld().getGameTime() + seconds * 20L;
        // Starting a cooldown again for the same map overwrites the earlier expiry instead of
        // extending it.
        REENTRY_COOLDOWNS.computeIfAbsent(player.getUUID(), u -> new java.util.HashMap<>())
            .put(mapId, expiry);
    }

    /** Ceil-seconds still remaining on this player's re-entry cooldown for the
     *  given map, or 0 if none. */
    public static int reentryCooldownRemaining(ServerPlayer player, String mapId) {
        // When the config is 0 or less, stored cooldowns are reported as 0 but kept, so raising
        // the config again brings back any that have not expired.
        if (ExfilCraftConfig.RAID_REENTRY_COOLDOWN_SECONDS.get() <= 0 || mapId == null) return 0;
        Map<String, Long> byMap = REENTRY_COOLDOWNS.get(player.getUUID());
        if (byMap == null) return 0;
        Long expiry = byMap.get(mapId);
        if (expiry == null) return 0;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0;
        long now = server.overworld().getGameTime();
        // Expired entries are removed lazily on read; the per-player map stays in place even once
        // it is empty.
        if (now >= expiry) {
            byMap.remove(mapId);
            return 0;
        }
        // Partial seconds round up, so 21 ticks left gives 1.05 and reports 2 seconds.
        return (int) Math.ceil((expiry - now) / 20.0);
    }

    /** A player collected the air drop at {@code pos}: move its status from 2 to 3. */
    public static void markAirDropClaimed(ServerLevel raid, BlockPos pos) {
        if (!ModDimensions.isRaidLevel(raid.dimension())) return;
        RaidData data = RaidData.get(raid);
        List<AirDrop> drops = data.airDrops();
        for (int i = 0; i < drops.size(); i++) {
            AirDrop a = drops.get(i);
            // The drop is matched on its landing x and z only, never y. Only a status-2 drop
            // matches, so a second claim at the same spot does nothing.
            if (a.status() == 2 && a.landX() == pos.getX() && a.landZ() == pos.getZ()) {
                data.setAirDrop(i, a.withStatus(3));
                return;
            }
        }
    }

    /**
     * Clears every static map here except PLANS, which recoverStuckResets clears instead.
     */
    public static void resetSessionState() {
        FAILED_TEARDOWNS.clear();
        REENTRY_COOLDOWNS.clear();
        MARKERS.clear();
        PENDING_DEPLOYS.clear();
        PENDING_BOOT_WARMUP.clear();
        DEPLOYED_FROM_HOME.clear();
        DEPLOY_TICK.clear();
        com.renrito.exfilcraft.raid.AncientCitySites.clearSessionState();
    }

    /** Tear down and rebuild every existing raid dimension pristine. */
    public static void forceResetAllRaids(MinecraftServer server) {
        // Map ids are gathered first so the reset loop does not walk the level collection while
        // levels are torn down and recreated.
        List<String> mapIds = new ArrayList<>();
        for (ServerLevel raid : RaidDimensionManager.existingRaidLevels(server)) {
            mapIds.add(mapForLevel(raid).id());
        }
        for (String mapId : mapIds) {
            if (resetRaidPristineSync(server, mapId, true)) {
                ExfilCraft.LOGGER.info("Config-reset: raid dimension {} torn down + rebuilt pristine on boot", mapId);
            }
        }
    }

    /**
     * The synchronous tear-down-and-rebuild core shared by {@link #forceResetAllRaids} and
     * {@link #recoverStuckResets}: send the level's residents and pets home, tear the level
     * down, delete its chunk data and recreate it pristine. Returns {@code false} if the
     * level does not exist or its teardown failed.
     */
    private static boolean resetRaidPristineSync(MinecraftServer server, String mapId, boolean windowEnded) {
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        if (raid == null) return false;
        RaidData data = RaidData.get(raid);
        RaidLimbo.releaseAll(server, mapId);
        // Load each tracked owner's companions so the recall below can see them.
        for (UUID owner : com.renrito.exfilcraft.pet.CompanionTracker.trackedOwners(server, mapId)) {
            com.renrito.exfilcraft.pet.CompanionTracker.ensureLoaded(raid, owner);
        }

        // Send residents and pets home before the chunk data is deleted, so the
        // regenerated level is not built over them.
        int rescued = com.renrito.exfilcraft.squad.ResidentDeploy.sendAllHome(server, raid);
        int rescuedPets = com.renrito.exfilcraft.pet.PetTravel.sendHomeFromRaid(server, null, raid);
        if (rescued > 0 || rescuedPets > 0) {
            ExfilCraft.LOGGER.info("Pristine reset of raid/{}: sent {} resident(s) and {} pet(s) home rather than regenerating over them",
                mapId, rescued, rescuedPets);
        }
        // Planned air drops belong to the discarded session.
        data.setAirDrops(List.of());
        // A null path means the teardown failed.
        Path dimPath = beginReset(server, raid, data, windowEnded);
        // No data path (teardown failed): recreating the dimension now
        // would regenerate it over the still-standing world.
        if (dimPath == null) { markTeardownFailed(mapId); return false; }
        RegenReset.deleteChunkData(dimPath);
        // onRaidLevelRecreated only acts if the level's data is still in RESETTING and its map id
        // is not among the failed teardowns.
        ServerLevel back = RaidDimensionManager.getOrCreateRaidLevel(server, mapId);
        onRaidLevelRecreated(back);
        return true;
    }

    /**
     * Boot sweep: rebuild pristine any raid dimension caught mid-reset
     * ({@link RaidPhase#RESETTING}/{@link RaidPhase#TEARDOWN}) or still in
     * {@link RaidPhase#WARMUP} with no warm-up running, then recover unbuilt
     * stronghold sites on every raid level.
     */
    public static void recoverStuckResets(MinecraftServer server) {
        PLANS.clear();
        List<String> stuck = new ArrayList<>();
        // A level in WARMUP with no warm-up running never finished its build.
        List<String> unfinished = new ArrayList<>();
        // Every level is classified before any rebuild starts, so rebuilding one level cannot
        // change how another is sorted.
        for (ServerLevel raid : RaidDimensionManager.existingRaidLevels(server)) {
            RaidPhase phase = RaidData.get(raid).phase();
            String mapId = mapForLevel(raid).id();
            if (phase == RaidPhase.RESETTING || phase == RaidPhase.TEARDOWN) {
                stuck.add(mapId);
            } else if (phase == RaidPhase.WARMUP && !isWarming(mapId)) {
                unfinished.add(mapId);
            }
        }
        for (String mapId : stuck) {
            ExfilCraft.LOGGER.warn("Raid dimension raid/{} was stuck mid-reset (a prior shutdown interrupted it) -> rebuilding it pristine on boot.",
                mapId);
            resetRaidPristineSync(server, mapId, true);
        }
        for (String mapId : unfinished) {
            ExfilCraft.LOGGER.warn("Raid dimension raid/{} was still BUILDING when the server stopped (it never opened, so nobody was inside) -> rebuilding it pristine on boot.",
                mapId);
            resetRaidPristineSync(server, mapId, false);   // NOT a window end
        }
        // This second pass runs after the rebuilds, so recreated levels are included.
        for (ServerLevel raid : RaidDimensionManager.existingRaidLevels(server)) {
            StrongholdSite.recoverUnbuilt(raid, RaidData.get(raid));
        }
    }

    /** The map id of a raid-dimension level, or null for any non-raid level. */
    public static String raidMapIdOf(ResourceKey<Level> dim) {
        // Only the path is checked, not the namespace. "raid/alpha" gives "alpha".
        String path = dim.identifier().getPath();
        return path.startsWith("raid/")
            ? path.substring("raid/".length())
            : null;
    }

    /**
     * Re-open a raid level that was recreated pristine. Only acts on a level in
     * {@link RaidPhase#RESETTING} whose teardown did not fail: clears per-session
     * world state, then either arms warm-up (warmable maps with no zones yet) or
     * rebuilds the persisted content and opens the level.
     */
    public static void onRaidLevelRecreated(ServerLevel raid) {
        RaidData data = RaidData.get(raid);
        if (data.phase() != RaidPhase.RESETTING) return;
        if (FAILED_TEARDOWNS.contains(mapForLevel(raid).id())) {
            ExfilCraft.LOGGER.error("Refusing to re-open raid dimension {}: its teardown failed and its terrain was never wiped, so the pristine-recreate path would run over a world that is still standing.",
                raid.dimension().identifier());
            return;
        }
        data.setElapsedTicks(0);
        data.setVisitedSinceReset(false);
        PlacedBuilds.forget(raid);
        if (mapForLevel(raid).dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            EndFight.clear(raid);
            data.setEndFightSpawned(false);
        }
        RaidWaypoints.clearLevel(raid);
        AncientCitySites.onReset(raid);
        data.setDeepDarkCityPortal(null);
        GolemEscort.clearLevel(raid);
        GolemEscort.onReset(raid);
        data.setPatrolGenerated(false);
        data.setPatrolArmedChunks(List.of());
        data.setGolemGenerated(false);
        data.setGolemArmedChunks(List.of());
        data.setClaimedTargets(List.of());
        data.setFlagGarrisonActivated(List.of());
        data.clearFlagPlanters();
        data.setTriggeredTowers(List.of());
        data.setArmedMimics(List.of());
        data.setGuardedBunkers(List.of());
        data.setBossStagedBunkers(List.of());
        data.setEnderWalls(List.of());
        data.setSkyRuins(List.of());
        data.setBuiltOnDemand(List.of());
        // A warmable map with no zones returns here without being set to OPEN; warm-up takes over
        // from this point.
        if (isWarmableMap(mapForLevel(raid)) && !data.hasZones()) {
            armWarmup(raid.getServer(), raid, data);
            ExfilCraft.LOGGER.info("Raid dimension {} recreated -> WARMUP (async pre-gen)",
                raid.dimension().identifier());
            return;
        }
        // A map that is not warmable and has no zones is opened with none of this content rebuilt.
        if (data.hasZones()) {
            openWindow(raid, data, 0);
            rebuildTunnels(raid, data);
            StrongholdSite.submitRebuild(raid, data);
            registerBunkerBuilds(raid, data, mapForLevel(raid), false);
            // Deferred tasks run later, against the same RaidData instance captured here.
            DeferredWork.submit(raid, () -> WorldStructures.rebuild(raid, data));
            RuinedPortals.markAllUnbuilt(data);
            RuinedPortals.submitRebuild(raid, data, true);
            DeferredWork.submit(raid, () -> WorldSchematics.rebuild(raid, data));
            MonumentSite.submitRebuild(raid, data);
            BuriedCaches.submitRebuild(raid, data);
            DeferredWork.submit(raid, () -> RaidVillagers.rebuild(raid, data));
            DeferredWork.submit(raid, () -> PrisonerRescue.rebuild(raid, data));
            FlagStands.submitRebuild(raid, data);
            DeferredWork.submit(raid, () -> QuestNpcs.rebuild(raid, data));
            prepareCenterArena(raid, data);
            ScatterLitter.submitRebuild(raid, data);
            OverworldPatrols.generate(raid, data);
            AngryGolem.arm(raid, data);
        }
        data.setPhase(RaidPhase.OPEN);
        BuildTimer.open(mapForLevel(raid).id());
        applyRaidWorldBorder(raid);
        precomputeTerrain(raid);
        ExfilCraft.LOGGER.info("Raid dimension {} recreated pristine -> OPEN", raid.dimension().identifier());
    }

    /** True for a village POI label ("Village" or "Village ..."), except "Village Under Attack". */
    private static boolean isVillagePoi(String label) {
        // "Village" and "Village Plains" match; "Villages" and "Village Under Attack" do not.
        return label != null && !"Village Under Attack".equals(label)
            && (label.equals("Village") || label.startsWith("Village "));
    }

    /**
     * Register one {@link DemandBuilds} entry per persisted bunker on this level.
     * With {@code planFresh}, each bunker's y is re-resolved from the surface when it
     * is built and the updated bunker is persisted.
     */
    private static void registerBunkerBuilds(ServerLevel raid, RaidData data, RaidMap map,
                                             boolean planFresh) {
        if (!ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) return;
        // The list is copied because the build callbacks replace data.bunkers() with setBunkers,
        // and the loop and the captured indices must keep pointing at the list as it was when
        // registered.
        List<Bunker> all = List.copyOf(data.bunkers());
        for (int i = 0; i < all.size(); i++) {
            int idx = i;
            Bunker s0 = all.get(i);
            int[] e = ZoneStructures.bunkerExtent(s0.tier());
            DemandBuilds.register(raid, data, "bunker",
                s0.centerX(), s0.centerZ(), e[0], e[1], -1_000_000 + i, () -> {
                    Bunker s = s0;
                    if (planFresh) {
                        int y = buildSurfaceAt(map, raid, s0.centerX(), s0.centerZ(), s0.y()).getY();
                        s = new Bunker(s0.centerX(), s0.centerZ(), y, s0.radius(), s0.tier());
                        // Persist the re-resolved bunker before building it.
                        List<Bunker> cur = new java.util.ArrayList<>(data.bunkers());
                        // The index is checked because the bunker list may have shrunk between
                        // registration and the build running; in that case the re-resolved bunker
                        // is built but not persisted.
                        if (idx < cur.size()) { cur.set(idx, s); data.setBunkers(cur); }
                    }
                    ZoneStructures.buildForBunker(raid, s,
                        RaidRng.forPos(raid, -4417276706812531889L, s.centerX(), s.centerZ()),
                        data.isDefeatedBunker(idx));
                });
        }
    }

    private static void rebuildTunnels(ServerLevel raid, RaidData data) {
        // Re-open every persisted tunnel and re-apply its activation state and
        // elapsed ticks.
        int timeout = ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20;
        for (Tunnel t : data.tunnels()) {
            TunnelFrame.open(raid, t.pos());
            // Tunnels in any other activation state are only reopened, with no activator state
            // applied.
            if (t.activation() == ActivationState.ACTIVE) {
                TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.ACTIVE, t.activationTicks(), timeout);
                TunnelFrame.setPortalActive(raid, t.pos(), true);
                TunnelFrame.setTrapdoorsOpen(raid, t.pos(), true);
            } else if (t.activation() == ActivationState.ARMING) {
                TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.ARMING, t.activationTicks(),
                    ExfilCraftConfig.TUNNEL_ACTIVATION_TICKS.get());
            }
        }
    }

    /**
     * Boot restore of every existing raid level's runtime state: world border,
     * terrain precompute, air drops, villager quests, deferred rebuilds for open
     * raids, and extraction-zone activator timing.
     */
    public static void restoreRaidRuntimeState(MinecraftServer server) {
        for (ServerLevel raid : RaidDimensionManager.existingRaidLevels(server)) {
            RaidData data = RaidData.get(raid);
            applyRaidWorldBorder(raid);
            precomputeTerrain(raid);
            AirDropManager.reconcile(raid, data, mapForLevel(raid));
            RaidVillagerQuests.ensureRegistered(raid, data);
            // Deferred rebuilds are submitted only for raids in OPEN or SUFFOCATION.
            if (data.phase() == RaidPhase.OPEN || data.phase() == RaidPhase.SUFFOCATION) {
                WorldStructures.rebuildDeferred(raid, data);
                WorldSchematics.rebuildDeferred(raid, data);
                if (getsScatterLitter(mapForLevel(raid))) {
                    ScatterLitter.submitRebuild(raid, data);
                }
                BuriedCaches.submitRebuild(raid, data);
                registerBunkerBuilds(raid, data, mapForLevel(raid), false);
                StrongholdSite.submitRebuild(raid, data);
                MonumentSite.submitRebuild(raid, data);
                RuinedPortals.submitRebuild(raid, data, true);
                FlagStands.submitRebuild(raid, data);
            }
            // Any other map that still has bunker data from a persisted save has all of its bunker
            // fields cleared.
            if (!getsBunkers(mapForLevel(raid)) && data.hasBunkers()) {
                // Bunkers are Overworld-only: drop any persisted bunker data on other maps.
                ExfilCraft.LOGGER.info("Raid {}: dropping {} persisted bunker(s) — bunkers are Overworld-only",
                    raid.dimension().identifier(), data.bunkers().size());
                data.setBunkers(List.of());
                data.setClearedBunkers(List.of());
                data.setDefeatedBunkers(List.of());
                data.setBunkerProgressThisWindow(false);
                data.setBunkersRebuiltByFailure(false);
            }
            // Re-derive each open zone's activator timing from its persisted tick state.
            int activationTotal = ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get();
            int activeTotal = ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20;
            for (RaidZone z : data.zones()) {
                if (!z.open()) continue;
                long now = raid.getGameTime();
                long activationEnd = switch (z.activation()) {
                    // For an ARMING zone the end covers the rest of arming plus a full active
                    // period. With now 1000, activationTicks 100 and activeTotal 1200, the end is
                    // 2300.
                    case ARMING -> now + z.activationTicks() + activeTotal;
                    case ACTIVE -> now + z.activationTicks();
                    // A value of -1 means the zone has no activation end to pass to zoneCloseTick.
                    default -> -1L;
                };
                int fillTotal = switch (z.activation()) {
                    case ARMING -> activationTotal;
                    case ACTIVE -> activeTotal;
                    default -> 0;
                };
                PortalFrame.refreshActivatorTiming(raid, z.pos(),
                    zoneCloseTick(raid, data, z, activationEnd),
                    z.activationTicks(), fillTotal);
            }
            if (data.hasZones()) {
                ExfilCraft.LOGGER.info("Restored raid {} on boot: {} extraction zone(s) loaded from disk, nothing rebuilt",
                    raid.dimension().identifier(), data.zones().size());
            }
        }
    }

    /** Pick where a deploying raider lands in this raid. End raids use the main
     *  island; other raids sample up to 48 surface guesses into a shortlist of 6
     *  (safe spots first), try them on the ground, then perched where the map
     *  allows, and finally fall back. */
    public static BlockPos pickDeployTarget(ServerLevel raid) {
        RaidMap map = mapForLevel(raid);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            return endMainIslandDeploy(raid);
        }
        RaidData data = RaidData.get(raid);
        int half = deploySampleHalf(map);
        int[] o = effectiveOrigin(map, data);
        PlacementPicker.SurfaceFinder noise = planSurfaceFinder(raid, map, raid.getRandom());
        List<BlockPos> shortlist = new ArrayList<>();
        // At most 48 guesses are tried, and sampling stops early once 6 spots are listed. Guesses
        // that are null or not allowed are discarded.
        for (int i = 0; i < 48 && shortlist.size() < 6; i++) {
            BlockPos guess = noise.find(raid, o[0], o[1], half);
            if (guess == null || !isDeployAllowed(raid, map, data, guess.getX(), guess.getZ())) continue;
            // Inserting at the front keeps safe spots ahead of unsafe ones, but the safe spots end
            // up in reverse order of discovery.
            if (isDeploySafe(raid, data, guess.getX(), guess.getZ())) shortlist.add(0, guess);   // safe spots first
            else shortlist.add(guess);
        }
        // The ground pass is tried first, then the perch pass where the map has one, then the
        // fallback.
        BlockPos onGround = resolveShortlist(raid, map, data, shortlist, false);
        if (onGround != null) return onGround;
        if (hasPerchPass(map)) {
            BlockPos perch = resolveShortlist(raid, map, data, shortlist, true);
            if (perch != null) return perch;
        }
        return deployFallbackAllowed(raid, map, data);
    }
}
