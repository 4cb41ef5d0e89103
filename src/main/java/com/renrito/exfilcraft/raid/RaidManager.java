package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class RaidManager {

    /**
     * Pending deploy state. ticksLeft and heldTicks are tick counters, and awaiting holds the
     * player UUIDs still outstanding for this deploy.
     */
    private record PendingDeploy(ResourceKey<Level> raidDim, BlockPos target, int ticksLeft, Set<UUID> awaiting,
            int heldTicks) {}

    private record PendingReset(String mapId, CompletableFuture<Void> io) {}

    private record Warmup(List<ChunkPos> chunks, long deadlineGameTime, boolean planFresh) {}

    private record PendingPlan(CompletableFuture<Void> job, boolean firstWindow) {}

    private static final int SURFACE_ATTEMPTS = 16;
    private static final int TUNNEL_FRAME_MARGIN = 3;
    private static final int TRIAL_CHAMBER_BORDER_MARGIN = 150;
    private static final int NETHER_FLOOR_SUPPORT = 3;
    private static final int DEPLOY_CONTESTED_AVOID = 40;
    private static final int DEPLOY_SAFE_ATTEMPTS = 12;
    private static final int DEPLOY_BORDER_MARGIN = 32;
    private static final int MIN_DEPLOY_HALF = 16;
    private static final int DEPLOY_BORDER_MIN = 15;
    private static final int DEPLOY_CENTER_MARGIN = 24;
    public static final int DEPLOY_GUARD_RADIUS = 48;
    private static final Set<String> FORCE_END_PENDING;
    private static final Map<String, int[]> FORCED_ORIGIN;
    public static final int END_CENTRAL_CLEAR_RADIUS = 200;
    private static final int DEPLOY_HOLD_LIMIT_TICKS = 200;
    private static final Map<UUID, PendingDeploy> PENDING_DEPLOYS;
    private static final Map<UUID, UUID> DEPLOYED_FROM_HOME;
    private static final Map<UUID, Long> DEPLOY_TICK;
    private static final int DEPLOY_WARM_RADIUS_CHUNKS = 6;
    private static final int ZONE_HARD_MIN_GAP = 16;
    private static final int PORTAL_SPAWN_MARGIN = 2;
    private static final int SUFFOCATION_EFFECT_TICKS = 100;
    private static final ExecutorService RESET_IO;
    private static final Map<String, PendingReset> PENDING_RESETS;
    private static final Set<String> FAILED_TEARDOWNS;
    private static final Map<String, Warmup> WARMUPS;
    private static final Set<String> WARMUP_BUILT;
    private static final Map<String, Long> WARMUP_QUIET_SINCE;
    private static final int WARMUP_SETTLE_TICKS = 5;
    private static final int WARMUP_CAP_TICKS = 600;
    private static final int WARMUP_TICKET_RENEW_TICKS = 200;
    private static final int WARMUP_COLD_DRAIN_PER_TICK = 2;
    private static final int WARMUP_DRAIN_LOG_TICKS = 100;
    private static final Set<String> PENDING_BOOT_WARMUP;
    private static final int BOOT_WARMUP_DELAY_TICKS = 100;
    private static final int NETHER_PROVISIONAL_Y = 64;
    private static final int DEEP_DARK_PROVISIONAL_Y = 40;
    private static final int DEEP_DARK_SCAN_TOP = 100;
    private static final int ZONE_FRAME_HEADROOM = 6;
    private static final Map<String, PendingPlan> PLANS;
    private static final ExecutorService PLAN_EXECUTOR;
    private static final int STAMP_REACH = 13;
    public static final int WATER_SITE_MIN_DEPTH = 3;
    /**
     * Sentinel column height that no real block height can reach. It has the same value as VOID.
     */
    private static final int WET = Integer.MIN_VALUE;
    private static final int VOID = Integer.MIN_VALUE;
    private static final int END_FOOTPRINT_FLATNESS_TOL = 8;
    private static final int END_ISLAND_FRACTION = 3;
    private static final int SPRAWL_WET_FRACTION = 4;
    public static final int OUTPOST_SPRAWL_REACH = 40;
    private static final int TRIAL_CHAMBER_BUNKER_CLEARANCE = 48;
    public static final int OUTPOST_SPRAWL_TOL = 16;
    private static final int CENTER_PROBE_SIZE = 64;
    private static final double CENTER_MAX_OCEAN = 0.1;
    private static final Map<UUID, Map<String, Long>> REENTRY_COOLDOWNS;
    private static final Map<String, List<BlockPos>> TRIAL_ELEVATORS;
    private static final Map<String, BlockPos> CENTER_CHEST;
    private static final Map<UUID, BlockPos> MARKERS;
    private static final int VILLAGE_PIN_MERGE = 128;
    private static final int BUNKER_ORDER_BASE = -1000000;
    private static final int DEPLOY_SHORTLIST = 6;
    private static final int DEPLOY_STRUCTURE_MARGIN = 8;
    private static final int FALLBACK_RING_STEPS = 64;
    private static final int END_DEPLOY_MIN_R = 25;
    private static final int END_DEPLOY_MAX_R = 90;
    private static final int END_ISLAND_WARM_MARGIN = 16;
    private static final int VEGETATION_DESCENT = 40;
    private static final int NATURAL_SLACK = 8;
    private static final int SKY_UNDERSIDE_GAP = 12;
    private static final int WATER_SEABED_PROBE = 64;
    private static final int SITE_NUDGE_RADIUS = 24;
    private static final int SITE_NUDGE_STEP = 4;
    private static final int SITE_NUDGE_HEADINGS = 16;
    private static final int NETHER_OPEN_PERCENT = 45;
    private static final int NETHER_OPEN_STRIDE = 3;
    private static final int NETHER_ELBOW_MIN_OPEN = 4;
    private static final int WATER_MIN_DEPTH = 3;
    private static final int LANDING_PAD_RADIUS = 2;
    private static final int LANDING_PAD_HEADROOM = 4;
    private static final int DEPLOY_MIN_HEADROOM = 4;
    private static final int DEPLOY_MIN_AIR_VOLUME = 35;
    private static final int END_PORTAL_CENTRE_OFFSET = 16;
    private static final int[][] END_PORTAL_BEARINGS;
    private static final int NETHER_LAVA_SEA_Y = 31;
    private static final int NETHER_SCAN_TOP = 120;
    private static final int NETHER_FLOATING_GAP = 5;
    private static final int NETHER_MIN_HEADROOM = 2;
    /**
     * Sentinel meaning there is no target height. Integer.MIN_VALUE is never a real block Y.
     */
    private static final int NO_TARGET_Y = Integer.MIN_VALUE;

    static {
        // Runs on class load, so PlacementPicker has its centre-reserve and claim providers before
        // any placement goes through this class.
        PlacementPicker.setCenterReserveProvider(CenterObjective::reserveAvoidFor);
        PlacementPicker.setClaimProvider(RaidClaims::all);
        FORCE_END_PENDING = ConcurrentHashMap.newKeySet();
        FORCED_ORIGIN = new ConcurrentHashMap<>();
        PENDING_DEPLOYS = new HashMap<>();
        DEPLOYED_FROM_HOME = new HashMap<>();
        DEPLOY_TICK = new HashMap<>();
        // Single daemon thread for reset file I/O.
        RESET_IO = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "exfilcraft-reset-io");
            t.setDaemon(true);
            return t;
        });
        PENDING_RESETS = new HashMap<>();
        FAILED_TEARDOWNS = new HashSet<>();
        WARMUPS = new HashMap<>();
        WARMUP_BUILT = new HashSet<>();
        WARMUP_QUIET_SINCE = new HashMap<>();
        PENDING_BOOT_WARMUP = new LinkedHashSet<>();
        PLANS = new HashMap<>();
        // Single daemon thread for placement planning.
        PLAN_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "exfilcraft-plan");
            t.setDaemon(true);
            return t;
        });
        REENTRY_COOLDOWNS = new HashMap<>();
        TRIAL_ELEVATORS = new ConcurrentHashMap<>();
        CENTER_CHEST = new ConcurrentHashMap<>();
        MARKERS = new ConcurrentHashMap<>();
        // The four axis-aligned unit steps (+X, -X, +Z, -Z) used as bearings.
        END_PORTAL_BEARINGS = new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    }

    private RaidManager() {}

    public static int deployLockoutTicks() { return ServerRules.i(ServerRules.Rule.DEPLOY_LOCKOUT_TICKS); }
    /**
     * Cutoff is the arming time plus the close buffer. For example, 100 activation ticks and 40
     * buffer ticks give a cutoff of 140.
     */
    private static int extractionCloseCutoff() {
        return ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get() + ExfilCraftConfig.EXTRACTION_CLOSE_BUFFER_TICKS.get();
    }

    /**
     * A player pressed an activator: starts arming the matching open portal (OFF → ARMING),
     * or the matching tunnel if the player can spend a Tunnel Key.
     */
    public static void requestActivation(ServerLevel raid, BlockPos activatorPos, ServerPlayer player) {
        RaidData data = RaidData.get(raid);
        List<RaidZone> zones = data.zones();
        // Zones are checked before tunnels. A matching open zone returns, so a tunnel behind the
        // same activator position is never reached.
        for (int i = 0; i < zones.size(); i++) {
            RaidZone z = zones.get(i);
            // A closed zone's activator is ignored here and can still match a tunnel below.
            if (!z.open()) continue;
            if (!PortalFrame.activatorPos(z.pos()).equals(activatorPos)) continue;
            // Pressing again while arming or armed does nothing, so the countdown is not
            // restarted.
            if (z.activation() != ActivationState.OFF) return;                 // already arming/armed
            int ticks = ExfilCraftConfig.PORTAL_ACTIVATION_TICKS.get();
            data.setZone(i, z.withActivation(ActivationState.ARMING, ticks));
            PortalFrame.setActivatorState(raid, z.pos(), ActivationState.ARMING, ticks, ticks);
            // The close tick covers the whole charge window: arming plus the active timeout.
            PortalFrame.setActivatorCloseTick(raid, z.pos(),
                    zoneCloseTick(raid, data, z, raid.getGameTime()
                            + ticks + ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20L));
            return;
        }
        List<Tunnel> tunnels = data.tunnels();
        for (int i = 0; i < tunnels.size(); i++) {
            Tunnel t = tunnels.get(i);
            if (!TunnelFrame.activatorPos(t.pos()).equals(activatorPos)) continue;
            if (t.activation() != ActivationState.OFF) return;
            // The key is spent only after the tunnel is confirmed OFF, so extra presses during
            // arming or active never cost another key.
            if (!ExtractionManager.consumeTunnelKey(player)) {
                player.sendSystemMessage(Component.literal("You need a Tunnel Key to activate this tunnel."), true);
                return;
            }
            int ticks = ExfilCraftConfig.TUNNEL_ACTIVATION_TICKS.get();
            data.setTunnel(i, t.withActivation(ActivationState.ARMING, ticks));
            TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.ARMING, ticks, ticks);
            // Warm the player's home spawn ahead of the tunnel extraction.
            MinecraftServer srv = raid.getServer();
            // getServer can return null here. Only the prewarm is skipped in that case, and the
            // arming above has already been recorded.
            if (srv != null) HomeDimensionManager.prewarmHomeSpawn(srv, SquadHome.effectiveHomeUuid(player));
            return;
        }
    }

    private static int footprintFlatnessTol() {
        return ExfilCraftConfig.FOOTPRINT_FLATNESS_TOLERANCE.get();
    }

    /** Server tick: drains pending boot warmups, then ticks every existing raid level. */
    public static void tick(MinecraftServer server) {
        // Boot warmups are drained before any raid level ticks in the same server tick.
        drainPendingBootWarmups(server);
        for (ServerLevel raid : RaidDimensionManager.existingRaidLevels(server)) tickRaid(server, raid);
    }

    /** On overworld-content maps, runs the overworld clock at the configured multiplier during
     *  night and at 1.0 otherwise. The rate is only written when it changes. */
    private static void tickNightSpeed(ServerLevel raid, RaidMap map) {
        if (!map.overworldContent()) return;
        MinecraftServer server = raid.getServer();
        if (server == null) return;
        // Position in the 24000-tick day. For example, a clock time of 36500 gives 12500, which is
        // night because night is 12000 to 23999.
        long day = raid.getDefaultClockTime() % 24000L;
        boolean night = day >= 12000L;
        float want = night && ExfilCraftConfig.NIGHT_SPEED_ENABLED.get()
                ? (float) ExfilCraftConfig.NIGHT_SPEED_MULTIPLIER.get().doubleValue() : 1f;
        Holder<WorldClock> clock = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        ServerClockManager clocks = server.clockManager();
        // This is an exact float compare. It is stable because want is always computed the same
        // way, so the rate is only set on a day/night edge or a config change.
        if (clocks.getRate(clock) != want) clocks.setRate(clock, want);
    }

    /** Maximum centre shift per axis: outer box half minus map half. */
    public static int shiftRange(RaidMap map) {
        // Each half is divided separately. For example, an outer box of 512 and a map of 256 give
        // 256 - 128 = 128 blocks of shift per axis.
        return outerBoxSizeFor(map) / 2 - map.mapSize() / 2;
    }

    /** Half of the outer box edge. */
    public static int outerBoxReach(RaidMap map) { return outerBoxSizeFor(map) / 2; }

    /** Forces the map's centre to this point, clamped to the shift range and snapped to the
     *  chunk grid. Returns the snapped origin. */
    public static int[] setForcedOrigin(RaidMap map, int x, int z) {
        // The point is clamped before it is snapped, so the clamp works on raw block coordinates.
        int r = shiftRange(map);
        x = Mth.clamp(x, map.originX() - r, map.originX() + r);
        z = Mth.clamp(z, map.originZ() - r, map.originZ() + r);
        int[] snapped = snapOriginToChunk(x, z, map);
        // The array returned to the caller is the same one stored as the forced origin.
        FORCED_ORIGIN.put(map.id(), snapped);
        return snapped;
    }
    public static void clearForcedOrigin(RaidMap map) { FORCED_ORIGIN.remove(map.id()); }

    /** Clears forced origins and pending force-end flags. */
    public static void clearSessionState() {
        // Only these two sets are cleared. Deploy, warmup, reset and cooldown state stay in place.
        FORCED_ORIGIN.clear();
        FORCE_END_PENDING.clear();
    }

    private static void tickRaid(MinecraftServer server, ServerLevel raid) {
        RaidData data = RaidData.get(raid);
        RaidMap map = mapForLevel(raid);
        int duration = map.durationTicks();
        // Marker and waypoint refresh runs every 4 game ticks, whatever the phase.
        if (raid.getGameTime() % 4 == 0) {
            MarkerTracking.retrack(raid);
            RaidWaypoints.rebuildLevel(server, raid, data);
        }
        // Game times with a remainder of 9 mod 60 are odd, so this never lands on the same tick as
        // the %4 or %20 work.
        if (raid.getGameTime() % 60 == 9) tickWantedPresence(raid, data);
        tickDemandBuilds(raid, data);
        tickNightSpeed(raid, map);
        tickTunnels(server, raid, data);
        RaidVillagerWander.tick(raid, data);
        // The End fight ticks in every phase, including after a forced end.
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            EndFight.tick(raid);
        }

        // A pending force end comes before the phase switch, so the raid goes straight to the
        // boundary step each tick. The flag is not removed here.
        if (map != null && FORCE_END_PENDING.contains(map.id())) {
            boundary(server, raid, data);
            return;
        }

        switch (data.phase()) {
            case OPEN -> {
                // Elapsed is raised and stored first, so every check below sees the new value.
                int elapsed = data.elapsedTicks() + 1;
                data.setElapsedTicks(elapsed);

                if (raid.getGameTime() % 20 == 0) {
                    // Remaining time is clamped at zero for the HUD once elapsed passes the
                    // duration.
                    broadcastHud(server, raid, Math.max(0, duration - elapsed));
                    RaidSpawnBooster.tick(server, raid, map);
                    if (map.id().equals("deepdark")) OrblingSpawner.tick(server, raid);
                    if (map.id().equals("deepdark")) EchosSpawner.tick(server, raid);
                    RaidPhantoms.tick(raid, map);
                    QuestPhantoms.tick(raid, map);
                    FlagGarrisons.tick(raid, data);
                    PillagerTowers.tick(raid, data);
                    VillageDefense.tick(raid, data);
                    PrisonerRescue.tick(raid, data);
                    GolemEscort.tick(raid, data);
                    RuinedPortals.tick(raid, data);
                    PortalLure.tick(raid, data);
                    BunkerGuardians.tick(raid, data);
                    RaidTraderManager.tick(raid, map);
                    ChestCollectorManager.tick(raid, map);
                    ArcheologistManager.tick(raid, map);
                    DefectorManager.tick(raid, data, map);
                    RaidTelemetry.tick(raid);
                    RaidDiscovery.tick(raid, data);
                    CenterObjective.tickAmbush(raid, data);
                }

                // Due zones are closed before entries are detected, so a zone that closes on this
                // tick no longer counts for entry.
                closeDueZones(raid, data, elapsed);
                detectPortalEntries(server, raid, data);
                detectCenterPortalEntry(server, raid, data);
                tickOutOfBoundsGas(server, raid, data, map);
                tickActivations(raid, data);
                AirDropManager.tick(raid, data, map, elapsed);
                // These cadences count raid elapsed ticks, not game time: every 16 ticks here and
                // every 64 for StructureClear.
                if ((elapsed & 15L) == 0) {
                    QuestNpcs.tickApproach(raid);
                }
                if ((elapsed & 63L) == 0) StructureClear.tick(raid);

                // The raid runs past its duration while any zone is still activating and ends on
                // the first tick after none are.
                if (elapsed >= duration && !anyZoneActivating(data)) {
                    deactivateUnoccupiedZones(raid, data);
                    // Suffocation starts only when players are left inside. An empty raid goes
                    // straight to the boundary step.
                    if (countPlayersIn(raid) > 0) {
                        data.setPhase(RaidPhase.SUFFOCATION);
                        data.setSuffocationTicks(ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.get());
                        prewarmRaiderHomes(server, raid);
                    } else {
                        boundary(server, raid, data);
                    }
                }
            }
            case SUFFOCATION -> {
                applySuffocationDrain(server, raid, data);
                // Drain is applied before the counter drops, so a count of N gives N drain ticks
                // unless the raid empties first.
                int left = data.suffocationTicks() - 1;
                data.setSuffocationTicks(left);
                if (left <= 0 || countPlayersIn(raid) == 0) {
                    // Players still inside are handled before the boundary step runs.
                    killLingerers(server, raid);
                    boundary(server, raid, data);
                }
            }
            // The boundary step is called again every tick while the phase stays TEARDOWN.
            case TEARDOWN -> {
                boundary(server, raid, data);
            }
            case WARMUP -> tickWarmup(raid, data);
            default -> {}
        }
    }

    private static void tickWantedPresence(ServerLevel raid, RaidData data) {
        // Once set, the flag is never cleared here. The presence scan runs only while it is false,
        // once every 60 ticks.
        if (data.wantedRaiderSeen()) return;
        if (WantedManager.anyMarkedIn(raid)) data.setWantedRaiderSeen(true);
    }

    /** Drive the tunnel stations: arm timing, activation upkeep with shaft-populated keepalive,
     *  and the fall-through launch check for descending players. */
    private static void tickTunnels(MinecraftServer server, ServerLevel raid, RaidData data) {
        List<Tunnel> tunnels = data.tunnels();
        if (tunnels.isEmpty()) return;
        // The timeout config is in seconds and is converted to ticks. For example, 60 seconds
        // becomes 1200.
        int timeout = ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20;
        for (int i = 0; i < tunnels.size(); i++) {
            Tunnel t = tunnels.get(i);
            switch (t.activation()) {
                case ARMING -> {
                    int left = t.activationTicks() - 1;
                    // A tunnel armed with N ticks turns active on the Nth tick after the press.
                    if (left <= 0) {
                        data.setTunnel(i, t.withActivation(ActivationState.ACTIVE, timeout));
                        TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.ACTIVE, timeout, timeout);
                        TunnelFrame.setPortalActive(raid, t.pos(), true);
                        TunnelFrame.setTrapdoorsOpen(raid, t.pos(), true);
                    } else {
                        data.setTunnel(i, t.withActivation(ActivationState.ARMING, left));
                    }
                }
                case ACTIVE -> {
                    // Stays active while anyone is in the shaft; otherwise shuts off on timeout.
                    int left = t.activationTicks() - 1;
                    // When the timer runs out with someone in the shaft, it is held at 1. The next
                    // tick then reaches zero and checks the shaft again.
                    if (left <= 0 && anyoneInShaft(server, raid, t.pos())) {
                        data.setTunnel(i, t.withActivation(ActivationState.ACTIVE, 1));
                    } else if (left <= 0) {
                        data.setTunnel(i, t.withActivation(ActivationState.OFF, 0));
                        TunnelFrame.setPortalActive(raid, t.pos(), false);
                        TunnelFrame.setTrapdoorsOpen(raid, t.pos(), false);
                        TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.OFF);
                    } else {
                        data.setTunnel(i, t.withActivation(ActivationState.ACTIVE, left));
                    }
                }
                // DISARMING lasts exactly one tick and turns the tunnel off with no countdown.
                case DISARMING -> {
                    data.setTunnel(i, t.withActivation(ActivationState.OFF, 0));
                    TunnelFrame.setPortalActive(raid, t.pos(), false);
                    TunnelFrame.setTrapdoorsOpen(raid, t.pos(), false);
                    TunnelFrame.setActivatorState(raid, t.pos(), ActivationState.OFF);
                }
                default -> {}
            }
        }
        // Fall-through: a descending player is extracted once past the trapdoor band or at the shaft floor.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players in other levels, or already extracting, are never checked against this
            // raid's shafts.
            if (p.level() != raid || ExtractionManager.isExtracting(p.getUUID())) continue;
            BlockPos falling = ExtractionManager.tunnelDescent(p.getUUID());
            if (falling != null) {
                // The descent is cleared as soon as the player leaves the shaft, so coming back
                // needs a fresh entry through an active tunnel.
                if (!TunnelFrame.inShaft(raid, falling, p)) {
                    ExtractionManager.clearTunnelDescent(p.getUUID()); // left the shaft
                } else if (TunnelFrame.fellThroughBand(raid, falling, p)
                        || TunnelFrame.atShaftFloor(raid, falling, p)) {
                    ExtractionManager.extractNow(p);
                }
                // A player mid-descent is never matched against another tunnel in the same tick.
                continue;
            }
            for (int i = 0; i < tunnels.size(); i++) {
                Tunnel t = tunnels.get(i);
                // Only ACTIVE tunnels start a descent. An ARMING tunnel's shaft does nothing.
                if (t.activation() != ActivationState.ACTIVE || !TunnelFrame.enteredShaft(t.pos(), p)) continue;
                ExtractionManager.beginTunnelDescent(p, t.pos());
                // A player already below the band or on the floor when entering is extracted at once.
                if (TunnelFrame.fellThroughBand(raid, t.pos(), p) || TunnelFrame.atShaftFloor(raid, t.pos(), p)) {
                    ExtractionManager.extractNow(p);
                }
                // Only the first active tunnel whose shaft the player entered is used.
                break;
            }
        }
    }

}
