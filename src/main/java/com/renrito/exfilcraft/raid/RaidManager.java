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
import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.RaidWindowBox;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.squad.ResidentDeploy;
import java.util.ArrayList;
import java.util.Iterator;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.network.PacketDistributor;
import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.extraction.DeepDarkChannel;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import java.util.Collections;
import java.util.Random;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.jspecify.annotations.Nullable;
import java.nio.file.Path;
import net.minecraft.util.RandomSource;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.InventoryUtil;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedTracking;
import java.util.Comparator;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import com.renrito.exfilcraft.dimension.DeepDarkStructures;
import com.renrito.exfilcraft.dimension.RaidSeedRegistry;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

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


    /*
     * Raid deployment, first-deploy layout generation and the per-map geometry
     * helpers (origins, window boxes, world border).
     */

    /** True if any player in {@code raid} stands in the tunnel shaft at {@code anchor}. */
    private static boolean anyoneInShaft(MinecraftServer server, ServerLevel raid, BlockPos anchor) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == raid && TunnelFrame.inShaft(raid, anchor, player)) return true;
        }
        return false;
    }

    /** Resolves the map behind a raid level's dimension. */
    private static RaidMap mapForLevel(ServerLevel raid) {
        String path = raid.dimension().identifier().getPath();
        // Keeps only the part after the first '/', so a path "raid/phoenix" gives the id
        // "phoenix". A path with no '/' is used whole, because indexOf returns -1.
        String id = path.substring(path.indexOf('/') + 1);
        // An unregistered raid level throws rather than returning null, so every caller that
        // reaches this on such a level fails here.
        return RaidMapRegistry.get(id).orElseThrow(
                () -> new IllegalStateException("Raid level with no registered map: " + path));
    }

    /** Public accessor for {@link #mapForLevel}; null for a level outside the raid dimensions. */
    public static RaidMap mapForLevelPublic(ServerLevel raid) {
        // Its callers refuse politely on null when the player stands outside a raid.
        if (!ModDimensions.isRaidLevel(raid.dimension())) return null;
        return mapForLevel(raid);
    }

    /**
     * True on a raid-dimension level whose map takes the global server events.
     * Returns false for any level that isn't a raid level.
     */
    public static boolean hostsGlobalEvents(ServerLevel level) {
        // Any level outside the raid dimensions returns false before a map lookup is tried, so
        // mapForLevel cannot throw here.
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return false;
        RaidMap map = mapForLevel(level);
        // No resolved map = don't exempt.
        return map == null || map.globalEvents();
    }

    /**
     * True on a raid-dimension level whose map also hosts overworld content.
     */
    public static boolean isOverworldContentLevel(ServerLevel level) {
        if (level == null || !ModDimensions.isRaidLevel(level.dimension())) return false;
        RaidMap map = mapForLevel(level);
        return map != null && map.overworldContent();
    }

    /** Public accessor for {@link #effectiveOrigin(RaidMap, RaidData)}. */
    public static int[] originForPublic(RaidData data, RaidMap map) {
        return effectiveOrigin(map, data);
    }

    /**
     * True for the overworld, nether and end raid dimension types.
     */
    public static boolean isLitterDimension(RaidMap map) {
        ResourceKey<DimensionType> dimType = map.dimensionTypeKey();
        return dimType.equals(ModDimensions.RAID_TYPE)
            || dimType.equals(ModDimensions.RAID_NETHER_TYPE)
            || dimType.equals(ModDimensions.RAID_END_TYPE);
    }

    /**
     * True if this map gets bunkers: only the overworld raid dimension type.
     */
    public static boolean getsBunkers(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
    }

    /**
     * True if this map gets scattered litter: the litter dims plus the deep dark.
     */
    public static boolean getsScatterLitter(RaidMap map) {
        return isLitterDimension(map)
                || map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
    }

    /**
     * True for the maps whose origin can move per session: the overworld,
     * nether and deep-dark raid dimension types.
     */
    public static boolean isShiftableMap(RaidMap map) {
        ResourceKey<DimensionType> dimType = map.dimensionTypeKey();
        return dimType.equals(ModDimensions.RAID_TYPE)
                || dimType.equals(ModDimensions.RAID_NETHER_TYPE)
                || dimType.equals(ModDimensions.RAID_DEEPDARK_TYPE);
    }

    /**
     * Per-map outer box edge, in blocks. The deep dark uses
     * {@code DEEP_DARK_OUTER_BOX_SIZE}; everything else uses
     * {@code RAID_OUTER_BOX_SIZE}.
     */
    private static int outerBoxSizeFor(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                ? ExfilCraftConfig.DEEP_DARK_OUTER_BOX_SIZE.get()
                : ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get();
    }

    /**
     * Effective {@code [originX, originZ]} for a map. Shiftable maps use
     * the per-session origin stored in {@link RaidData} once one is set;
     * everything else returns the map's static origin.
     */
    public static int[] effectiveOrigin(RaidMap map, RaidData data) {
        // Non-shiftable maps always use the static origin, even if RaidData holds one. A null data
        // or an unset origin also falls back to the static origin.
        if (isShiftableMap(map) && data != null && data.hasOrigin()) {
            return new int[] { data.originX(), data.originZ() };
        }
        return new int[] { map.originX(), map.originZ() };
    }

    public static int[] effectiveOrigin(ServerLevel raid) {
        return effectiveOrigin(mapForLevel(raid), RaidData.get(raid));
    }

    /** Window box of the {@code overworld} map, or {@link RaidWindowBox#NONE}. */
    public static RaidWindowBox atlasWindowBox(MinecraftServer server) {
        return windowBoxFor(server, "overworld");
    }

    /** Window box of the {@code phoenix} map, or {@link RaidWindowBox#NONE}. */
    public static RaidWindowBox phoenixWindowBox(MinecraftServer server) {
        return windowBoxFor(server, "phoenix");
    }

    /**
     * The map's {@link RaidData#villagerWindow} serial, or -1 when the map
     * isn't registered or its raid level doesn't exist.
     */
    public static int windowSerial(MinecraftServer server, String mapId) {
        RaidMap map = RaidMapRegistry.get(mapId).orElse(null);
        if (map == null) return -1;
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(map.id()));
        if (raid == null) return -1;
        return RaidData.get(raid).villagerWindow();
    }

    /** A map's current window box by id, or {@link RaidWindowBox#NONE} when
     *  it has no size or no raid level. */
    private static RaidWindowBox windowBoxFor(MinecraftServer server, String mapId) {
        RaidMap map = RaidMapRegistry.get(mapId).orElse(null);
        if (map == null || map.mapSize() <= 0) return RaidWindowBox.NONE;
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(map.id()));
        if (raid == null) return RaidWindowBox.NONE;
        // Follow the current session origin, not the static one.
        int[] origin = effectiveOrigin(map, RaidData.get(raid));
        // The half-size uses integer division, so a mapSize of 257 gives 128.
        return new RaidWindowBox(origin[0], origin[1], map.mapSize() / 2);
    }

    /**
     * The raid level's play area as {@code [originX, originZ, halfSize]},
     * using the effective origin. On a non-raid {@code level} this returns
     * {@code {0, 0, 0}}.
     */
    public static int[] playAreaBounds(Level level) {
        // Non-raid levels get all zeros rather than an exception.
        if (!(level instanceof ServerLevel raid) || !ModDimensions.isRaidLevel(raid.dimension())) {
            return new int[] {0, 0, 0};
        }
        RaidMap map = mapForLevel(raid);
        if (map == null) return new int[] {0, 0, 0};
        int[] origin = effectiveOrigin(map, RaidData.get(raid));
        return new int[] {origin[0], origin[1], map.mapSize() / 2};
    }

    /**
     * True once the raid's layout has been placed: zones exist, or on the
     * deep dark the city portal has been set.
     */
    private static boolean layoutBuilt(RaidMap map, RaidData data) {
        // generateZones gives the deep dark zero zones, so its city portal is the second marker
        // that the layout exists.
        return data.hasZones()
                || (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                    && data.deepDarkCityPortal() != null);
    }

    /**
     * Called when a player arrives in a raid. Builds the layout if it isn't
     * there yet (or arms the warmup on warmable maps), spawns quest NPCs,
     * runs the per-dimension deploy hooks, applies the world border and sends
     * the terrain and HUD payloads.
     */
    public static void onPlayerDeployed(ServerLevel raid, ServerPlayer player) {
        Achievements.grant(player, "exfiltration/boots_on_the_ground");
        RaidRoundManager.begin(player);
        RaidData data = RaidData.get(raid);
        RaidMap map = mapForLevel(raid);
        if (!layoutBuilt(map, data)) {
            if (isWarmableMap(map)) {
                // Warmable maps build their layout after the warmup; the first
                // arrival arms it.
                if (!isWarming(map.id())) armWarmup(raid.getServer(), raid, data);
            } else {
                // Guard spot = this player's landing cell.
                BlockPos guard = player.blockPosition();
                // Zones go first, because generateZones fixes the session origin on shiftable maps
                // before the rest of the layout is placed.
                generateZones(raid, data);
                generateBunkers(raid, data, guard);
                generateTunnels(raid, data);
                generateWorldLitter(raid, data, guard);
                openWindow(raid, data, data.elapsedTicks());
            }
        }
        QuestNpcs.spawnForPlayer(raid, player);
        CenterObjective.onDeploy(raid, data);
        if (mapForLevel(raid).dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                && !AncientCitySites.isGuaranteed(raid)) {
            AncientCitySites.buildDeferred(raid, data);
        }
        if (mapForLevel(raid).dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE)) {
            EndFight.onFirstDeploy(raid, data);
        }

        // Set on every deploy, not only the first.
        data.setVisitedSinceReset(true);

        // Reapplied on every deploy so the border follows the current session origin.
        applyRaidWorldBorder(raid);
        var terrain = terrainFor(raid);
        if (terrain != null)
            PacketDistributor.sendToPlayer(player, terrain);
        // Raid HUD arms at deploy, sized to this map's clock.
        int remaining = Math.max(0, mapForLevel(raid).durationTicks() - data.elapsedTicks());
        PacketDistributor.sendToPlayer(player, new RaidHudPayload(true, remaining));
    }

    /**
     * Whole minutes since the player's recorded deploy tick, measured on the
     * overworld clock; removes the record. {@code 0} when no record exists.
     */
    public static long consumeRaidMinutes(ServerPlayer player) {
        // The record is removed, so a second call for the same deploy returns 0.
        Long deployTick = DEPLOY_TICK.remove(player.getUUID());
        if (deployTick == null) return 0L;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0L;
        long elapsedTicks = server.overworld().getGameTime() - deployTick;
        // 1200 ticks is one minute at 20 ticks per second, and whole minutes are floored: 2399
        // ticks gives 1. The max keeps the result from going negative.
        return Math.max(0L, elapsedTicks / 1200L);
    }

    /** Record the home owner of the level {@code player} deploys from, or the
     *  player themselves when not in a home. */
    public static void recordDeployFrom(ServerPlayer player) {
        UUID owner = ModDimensions.homeOwner(player.level().dimension());
        if (owner != null) {
            DEPLOYED_FROM_HOME.put(player.getUUID(), owner);
        } else {
            // Not in a home: the player is their own anchor.
            DEPLOYED_FROM_HOME.put(player.getUUID(), player.getUUID());
        }
    }

    /** Consume the deploy-from anchor: the recorded one, or the effective
     *  home as a fallback. */
    public static UUID consumeDeployFrom(ServerPlayer player) {
        // Removed on read so an old anchor can't carry over into the next deploy. Use
        // peekDeployFrom to read it without removing it.
        UUID from = DEPLOYED_FROM_HOME.remove(player.getUUID());
        return from != null ? from : SquadHome.effectiveHomeUuid(player);
    }

    /** Read-only variant of {@link #consumeDeployFrom}. */
    public static UUID peekDeployFrom(ServerPlayer player) {
        UUID from = DEPLOYED_FROM_HOME.get(player.getUUID());
        return from != null ? from : SquadHome.effectiveHomeUuid(player);
    }

    /** True while {@code uuid} is mid-countdown into a raid. */
    public static boolean hasPendingDeploy(UUID uuid) {
        return PENDING_DEPLOYS.containsKey(uuid);
    }

    /** Deploy a player into the raid, via the join countdown. */
    public static void beginDeploy(ServerPlayer player, ServerLevel raid, BlockPos target) {
        // Terrain is computed before the countdown starts, so it is ready when the player arrives
        // and terrainFor is sent.
        precomputeTerrain(raid);
        // Ticket the target chunk so it stays loaded through the countdown.
        raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
                ChunkPos.containing(target), 6);
        ResidentDeploy.wakeForDeploy(player);
        int seconds = ExfilCraftConfig.RAID_JOIN_COUNTDOWN_SECONDS.get();
        // The deploy holds while any awaited resident is asleep.
        Set<UUID> awaiting = ResidentDeploy.awaitedResidents(player);
        // With no countdown and no sleeping residents, the player goes in at once and no pending
        // entry is created.
        if (seconds <= 0 && awaiting.isEmpty()) {
            teleportIntoRaid(player, raid, target);
            return;
        }
        PENDING_DEPLOYS.put(player.getUUID(), new PendingDeploy(raid.dimension(), target,
                Math.max(0, seconds) * 20, awaiting, 0));
        // A hold-only deploy sends no countdown. The client first hears of it through the -1 hold
        // signal.
        if (seconds <= 0) return; // hold only, no countdown to show
        PacketDistributor.sendToPlayer(player, new RaidCountdownPayload(seconds));
    }

    /** The countdown fired: send the player and everyone riding with them. */
    private static void teleportIntoRaid(ServerPlayer player, ServerLevel raid, BlockPos target) {
        // Must run before teleportTo, because recordDeployFrom reads player.level(), which still
        // has to be the level the player is deploying from.
        recordDeployFrom(player);
        if (raid.getServer() != null) {
            // Stamped on the overworld clock, the same clock consumeRaidMinutes subtracts from, so
            // per-level time differences don't skew the minutes.
            DEPLOY_TICK.put(player.getUUID(), raid.getServer().overworld().getGameTime());
        }
        List<PetTravel.Companion> gathered = PetTravel.gatherLeashedOrRidden(player);
        int mobCap = ExfilCraftConfig.MAX_DEPLOY_MOBS.get();
        List<PetTravel.Companion> pets = PetTravel.capTo(gathered, mobCap);
        // The warning is sent only when the cap actually left some mobs behind.
        if (pets.size() < gathered.size()) {
            player.sendSystemMessage(Component.literal(
                    "Only " + mobCap + " of your mobs can deploy with you. The rest stayed behind."), true);
        }
        for (PetTravel.Companion companion : pets) {
            // Brought golems are adopted before the teleport.
            if (companion.entity() instanceof IronGolem bought) {
                GolemEscort.adoptBrought(player, bought);
            }
        }
        // Residents are gathered while the player is still in the old level and delivered only
        // after the teleport. Pets follow the same pattern.
        List<PlotVillagerEntity> residents = ResidentDeploy.gather(player);
        // The player lands on the block centre of target, with yaw and pitch reset to 0.
        player.teleportTo(raid, target.getX() + 0.5, target.getY(), target.getZ() + 0.5,
                Set.of(), 0f, 0f, false);
        PetTravel.deliver(player, pets);
        ResidentDeploy.deliver(player, residents);
        AbstractMiniEntity outMini =
                raid.getServer() == null ? null
                        : PetTravel.outMini(raid.getServer(), player.getUUID(), raid);
        for (PetTravel.Companion companion : pets) {
            CompanionTracker.note(player, companion.entity());
        }
        // The out mini is tracked only if it ended up in this raid level.
        if (outMini != null && outMini.level() == raid) {
            CompanionTracker.note(player, outMini);
        }
        for (PlotVillagerEntity resident : residents) {
            CompanionTracker.note(player, resident);
        }
        // Consume the signed contract (if any) and apply it.
        Contract signed = Contract.consumeAndApply(player);
        if (signed != null) {
            player.sendSystemMessage(Component.literal(
                    signed.displayName() + " signed. It lasts until you extract or die."), true);
        }
    }

    /**
     * Advances every pending deploy by one tick. Sends the countdown when the
     * shown second changes, holds up to 200 ticks for residents still asleep,
     * then teleports the player into the raid.
     */
    public static void tickPendingDeploys(MinecraftServer server) {
        if (PENDING_DEPLOYS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, PendingDeploy>> it = PENDING_DEPLOYS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingDeploy> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // Players who go offline mid-countdown lose their pending deploy.
            if (player == null) {
                it.remove();
                continue;
            }
            PendingDeploy pd = e.getValue();
            int left = pd.ticksLeft() - 1;
            if (left > 0) {
                // PendingDeploy is an immutable record, so each tick replaces the entry's value.
                e.setValue(new PendingDeploy(pd.raidDim(), pd.target(), left, pd.awaiting(), pd.heldTicks()));
                // Seconds shown are rounded up, so the payload goes out only when the displayed
                // second changes. For example, ticksLeft 41 becomes left 40: before is 3, after is
                // 2, so 2 is sent.
                int before = (int) Math.ceil(pd.ticksLeft() / 20.0);
                int after = (int) Math.ceil(left / 20.0);
                if (after != before) {
                    PacketDistributor.sendToPlayer(player, new RaidCountdownPayload(after));
                }
                continue;
            }
            Set<UUID> waiting = ResidentDeploy.stillAsleep(player, pd.awaiting());
            // The hold lasts at most 200 ticks (10 seconds at 20 ticks per second) after the
            // countdown ends. After that the deploy fires without the residents still asleep.
            if (!waiting.isEmpty() && pd.heldTicks() < 200) {
                // -1 tells the client the deploy is holding.
                if (pd.heldTicks() == 0) {
                    // -1 is sent only on the first held tick, not once per held tick.
                    PacketDistributor.sendToPlayer(player, new RaidCountdownPayload(-1));
                }
                // Held with ticksLeft 0, so the next tick computes left = -1 and comes straight
                // back to the asleep check instead of the countdown branch. The waiting set
                // shrinks as residents wake.
                e.setValue(new PendingDeploy(pd.raidDim(), pd.target(), 0, waiting, pd.heldTicks() + 1));
                continue;
            }
            if (!waiting.isEmpty()) {
                ExfilCraft.LOGGER.info("Deploy for {} went without {} resident(s) that never loaded",
                        player.getGameProfile().name(), waiting.size());
            }
            // The entry is removed before the teleport, so hasPendingDeploy is already false once
            // the player arrives.
            it.remove();
            PacketDistributor.sendToPlayer(player, new RaidCountdownPayload(0));
            ServerLevel raid = server.getLevel(pd.raidDim());
            // If the raid level no longer resolves, the deploy is dropped and no teleport happens.
            if (raid != null) {
                teleportIntoRaid(player, raid, pd.target());
            }
        }
    }

    /**
     * Centers the world border on the raid origin and sizes it to the map
     * (the deep dark via {@link AncientCitySites#borderHalfFor}). Damage and
     * passability follow {@code ALLOW_LEAVING_RAID_BOUNDS}.
     */
    public static void applyRaidWorldBorder(ServerLevel raid) {
        WorldBorder border = raid.getWorldBorder();
        RaidMap map = mapForLevel(raid);
        int[] o = effectiveOrigin(map, RaidData.get(raid));
        // +0.5 puts the border centre in the middle of the origin block.
        border.setCenter(o[0] + 0.5, o[1] + 0.5);
        int half = map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
                ? AncientCitySites.borderHalfFor(raid, map.mapSize() / 2) : map.mapSize() / 2;
        // setSize takes the full edge length, so the half-size is doubled.
        border.setSize(half * 2.0);
        boolean passable = ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get();
        // A passable border deals no damage. Otherwise it deals 0.2 damage per block.
        border.setDamagePerBlock(passable ? 0.0 : 0.2);
        ((PassableBorder) border).exfilcraft$setPassable(passable);
    }

    /**
     * Places the extraction zones. Picks a session origin first on shiftable
     * maps when {@code NEW_SEED_PER_RESET} is on. The end gets one zone at
     * its center, the overworld-style maps surface zones, the nether and deep
     * dark zones in clear open space.
     */
    private static void generateZones(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        // The origin is picked only while none is set, so one session keeps one origin.
        if (isShiftableMap(map) && ExfilCraftConfig.NEW_SEED_PER_RESET.get() && !data.hasOrigin()) {
            int[] init = pickWindowOrigin(raid.getServer(), raid.getChunkSource().getGenerator(), map, data);
            data.setOrigin(init[0], init[1]);
        }
        // The deep dark places no extraction zones here.
        int count = map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE) ? 0
                : Math.min(ExfilCraftConfig.EXTRACTION_ZONE_COUNT.get(), map.durationTicks());
        int half = map.mapSize() / 2;
        // Zones stay 5 blocks inside the edge, with at least 1. A mapSize of 256 gives 123, and a
        // mapSize of 10 gives 1.
        int zoneHalf = Math.max(1, half - 5);
        int[] o = effectiveOrigin(map, data);
        boolean isEnd = map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE);
        boolean isNether = map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE);
        boolean isDeepDark = map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
        List<RaidZone> zones = new ArrayList<>();
        if (isEnd) {
            // The end always gets exactly one zone, at its center, whatever the configured count.
            BlockPos anchor = endCenterZone(raid, o[0], o[1]);
            PortalFrame.openFrame(raid, anchor);
            zones.add(new RaidZone(anchor.getX(), anchor.getY(), anchor.getZ(), 0, true));
        } else if (!isNether && !isDeepDark) {
            int gap = ExfilCraftConfig.EXTRACTION_PORTAL_MIN_GAP.get();
            for (BlockPos surface : PlacementPicker.place(raid, o[0], o[1], zoneHalf, count, gap, List.of(), 16,
                    RaidManager::surfacePos, 0, null, 4)) {
                PortalFrame.openFrame(raid, surface);
                zones.add(new RaidZone(surface.getX(), surface.getY(), surface.getZ(), 0, true));
            }
        } else {
            int gap = ExfilCraftConfig.EXTRACTION_PORTAL_MIN_GAP.get();
            // Nether and deep-dark spots are accepted only where NetherOpenSpace reports a clear
            // footprint.
            PlacementPicker.SurfaceFinder finder = (lvl, ox, oz, h) -> surfaceFor(map, lvl, ox, oz, h, 6,
                    feet -> NetherOpenSpace.footprintClear(lvl, feet));
            for (BlockPos surface : PlacementPicker.place(raid, o[0], o[1], zoneHalf, count, gap, List.of(), 16, finder,
                    0, null, 4)) {
                openZoneFrame(raid, map, surface);
                zones.add(new RaidZone(surface.getX(), surface.getY(), surface.getZ(), 0, true));
            }
        }
        data.setZones(zones);
        ExfilCraft.LOGGER.info("Raid points generated for {}: {} zones at origin ({},{})",
                map.id(), count, o[0], o[1]);
    }

    /** One entry per configured bunker, holding its tier (1, 2 or 3). */
    static List<Integer> bunkerTierList() {
        // Tiers are listed in order: all tier 1, then tier 2, then tier 3. A count of zero or less
        // adds no entries.
        List<Integer> tiers = new ArrayList<>();
        for (int i = 0; i < ExfilCraftConfig.BUNKER_COUNT_TIER1.get(); i++) {
            tiers.add(1);
        }
        for (int i = 0; i < ExfilCraftConfig.BUNKER_COUNT_TIER2.get(); i++) {
            tiers.add(2);
        }
        for (int i = 0; i < ExfilCraftConfig.BUNKER_COUNT_TIER3.get(); i++) {
            tiers.add(3);
        }
        return tiers;
    }

    /*
     * Orchestrates the raid lifecycle.
     */

    private static void generateBunkers(ServerLevel raid, RaidData data, @Nullable BlockPos guard) {
        RaidMap map = mapForLevel(raid);
        if (!getsBunkers(map)) { data.setBunkers(List.of()); return; }
        // One bunker per difficulty tier.
        List<Integer> tierList = bunkerTierList();
        int count = tierList.size();
        if (count <= 0) { data.setBunkers(List.of()); return; }
        int half = map.mapSize() / 2;
        int radius = ExfilCraftConfig.BUNKER_RADIUS.get();
        int minGap = ExfilCraftConfig.BUNKER_MIN_GAP.get();
        int[] o = effectiveOrigin(map, data);

        List<Bunker> bunkers = new ArrayList<>();
        // The bunker radius is subtracted so a whole bunker fits inside the border. For example,
        // mapSize 1000 with radius 40 gives half 500 and placeHalf 460. The floor of 1 keeps the
        // range positive when the radius reaches the half-size.
        int placeHalf = Math.max(1, half - radius);
        // Keep bunkers two radii apart edge-to-edge, and clear of a ring around the guard position.
        int separation = 2 * radius + 8;
        java.util.List<PlacementPicker.Avoid> avoid = guard == null
                ? java.util.List.<PlacementPicker.Avoid>of()
                : java.util.List.of(new PlacementPicker.Avoid(guard.getX(), guard.getZ(), radius + 40));
        List<BlockPos> centers = PlacementPicker.place(raid, o[0], o[1], placeHalf, count,
                Math.max(minGap, separation), avoid, separation, litterSurfaceFinder(map), 0, null,
                // The full structure footprint must stand on the land.
                bunkerFootprint(tierList));
        if (centers.size() < count) {
            ExfilCraft.LOGGER.info("Placed {}/{} difficulty bunkers for {} (others skipped: no safe surface)",
                centers.size(), count, map.id());
        }
        // Fewer centers than tiers may be found. Tiers are matched to centers by list order, so
        // the tiers at the end of the list are the ones dropped.
        for (int i = 0; i < centers.size(); i++) {
            BlockPos c = centers.get(i);
            int tier = tierList.get(i);
            bunkers.add(new Bunker(c.getX(), c.getZ(), c.getY(), radius, tier));
        }
        data.setBunkers(bunkers);
        ExfilCraft.LOGGER.info("Generated {} difficulty bunkers for {}", bunkers.size(), map.id());

        if (ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) {
            for (int i = 0; i < bunkers.size(); i++) {
                Bunker b = bunkers.get(i);
                // Content RNG keyed to the bunker's POSITION, not its list index.
                ZoneStructures.buildForBunker(raid, b,
                    RaidRng.forPos(raid, -4417276706812531889L, b.centerX(), b.centerZ()),
                    data.isDefeatedBunker(i));
            }
        }
    }

    private static void generateTunnels(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        if (!isLitterDimension(map)) { data.setTunnels(List.of()); return; }
        int count = ExfilCraftConfig.TUNNEL_COUNT.get();
        if (count <= 0) { data.setTunnels(List.of()); return; }
        int half = map.mapSize() / 2;
        int[] o = effectiveOrigin(map, data);

        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        // Tunnels stay at least 32 blocks apart.
        int gap = Math.max(32, ExfilCraftConfig.BUNKER_MIN_GAP.get());
        List<Tunnel> tunnels = new ArrayList<>();
        // A 3-block margin keeps tunnel picks inside the border.
        int placeHalf = Math.max(1, half - 3);
        List<BlockPos> picks = PlacementPicker.place(raid, o[0], o[1], placeHalf, count, gap, avoid,
                0, litterSurfaceFinder(map), 0, null, 2);
        for (BlockPos p : picks) {
            // The tunnel frame is built before the tunnel is recorded, so every recorded tunnel
            // has a frame.
            TunnelFrame.open(raid, p);
            tunnels.add(new Tunnel(p.getX(), p.getY(), p.getZ()));
        }
        data.setTunnels(tunnels);
        if (tunnels.size() < count) {
            ExfilCraft.LOGGER.info("Placed {}/{} extraction tunnels for {} (others skipped: no safe surface)",
                tunnels.size(), count, map.id());
        } else {
            ExfilCraft.LOGGER.info("Generated {} extraction tunnels for {}", tunnels.size(), map.id());
        }
    }

    /**
     * Auto-spawn one Trial Chamber per raid. No-op when disabled; a missed placement just
     * skips the chamber.
     */
    private static void generateTrialChamber(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        // Overworld-content maps only.
        if (map == null || !map.overworldContent()) return;
        // Clear stale elevator spots so a disabled chamber can't keep a live waypoint.
        setTrialElevator(raid, null);
        if (!ExfilCraftConfig.TRIAL_CHAMBER_ENABLED.get()) return;

        int half = map.mapSize() / 2;
        int[] o = effectiveOrigin(map, data);
        // Keep the chamber's sprawl well inside the border.
        int placeHalf = Math.max(1, half - 150);
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        // Keep the trial chamber out of bunker territory.
        avoid.addAll(RaidClaims.bunkers(data, 48));
        // Size each candidate by the chamber's bounding box at that chunk.
        List<PlacementPicker.Sized<BlockPos>> picks = PlacementPicker.placeSized(raid,
            o[0], o[1], placeHalf, 1, 96, avoid, litterSurfaceFinder(map), 0, null, (level, p) -> {
                BoundingBox b = TrialChamberSite.boxAt(raid, ChunkPos.containing(p));
                // A chunk where no chamber box can be computed yields no sized candidate.
                if (b == null) return null;
                // Half-spans are rounded up by one block. The depth below and the height above the
                // pick are clamped at zero.
                return new PlacementPicker.Sized<>(p, p, b.getXSpan() / 2 + 1, b.getZSpan() / 2 + 1,
                    Math.max(0, p.getY() - b.minY()), Math.max(0, b.maxY() - p.getY()));
            });
        if (picks.isEmpty()) { ExfilCraft.LOGGER.info("Trial chamber: no placement found (map full?)"); return; }
        BlockPos pick = picks.get(0).value();

        TrialChamberSite.generate(raid, ChunkPos.containing(pick), tc -> {
            // When generation gives no chamber, nothing is logged and the elevator spot stays
            // cleared.
            if (tc == null) return;
            // Safety check: anything past the half-extent crossed the border.
            BoundingBox bb = tc.box();
            // Each box edge is measured against the map origin, not against the pick.
            if (Math.abs(bb.minX() - o[0]) > half || Math.abs(bb.maxX() - o[0]) > half
                    || Math.abs(bb.minZ() - o[1]) > half || Math.abs(bb.maxZ() - o[1]) > half) {
                ExfilCraft.LOGGER.warn("Trial chamber bbox {},{}..{},{} crossed the border (origin {},{}, half {}) — widen TRIAL_CHAMBER_BORDER_MARGIN",
                    bb.minX(), bb.minZ(), bb.maxX(), bb.maxZ(), o[0], o[1], half);
            }
            ExfilCraft.LOGGER.info("Trial chamber auto-spawned near {}, {} entrance(s)",
                pick, tc.entrances().size());
            // The trial chamber is an elevator spot too: connect a tower to its first entrance.
            if (!tc.entrances().isEmpty()) {
                TrialChamberSite.Entrance entrance = tc.entrances().get(0);
                BlockPos towerTop = WaterElevatorTower.connectToEntrance(
                    raid, entrance.mouth(), entrance.facing());
                addTrialElevator(raid, towerTop);
                if (towerTop != null) {
                    ExfilCraft.LOGGER.info("Elevator tower placed onto trial entrance at {}", towerTop);
                } else {
                    ExfilCraft.LOGGER.info("Trial entrance too shallow for an elevator tower — skipped");
                }
            }
        });
    }

    /**
     * Scatter the world with litter: the site passes are queued as deferred work, then the
     * center arena, patrols and the golem are set up.
     */
    private static void generateWorldLitter(ServerLevel raid, RaidData data, @Nullable BlockPos guard) {
        if (!isLitterDimension(mapForLevel(raid))) {
            // Non-litter maps that get scatter litter only run the world-structure pass.
            if (getsScatterLitter(mapForLevel(raid))) {
                DeferredWork.submit(raid, () -> WorldStructures.generate(raid, data, guard));
            }
            return;
        }
        // Each site is its own queued item.
        DeferredWork.submit(raid, () -> StrongholdSite.generate(raid, data));
        DeferredWork.submit(raid, () -> generateTrialChamber(raid, data));
        DeferredWork.submit(raid, () -> NaturalSites.decorate(raid, data));
        DeferredWork.submit(raid, () -> MonumentSite.generate(raid, data));
        DeferredWork.submit(raid, () -> WorldStructures.generate(raid, data, guard));
        DeferredWork.submit(raid, () -> RuinedPortals.generate(raid, data));
        DeferredWork.submit(raid, () -> WorldSchematics.generate(raid, data, guard));
        DeferredWork.submit(raid, () -> BuriedCaches.generate(raid, data));
        DeferredWork.submit(raid, () -> RaidVillagers.generate(raid, data));
        DeferredWork.submit(raid, () -> PrisonerRescue.generate(raid, data));
        DeferredWork.submit(raid, () -> FlagStands.generate(raid, data));
        DeferredWork.submit(raid, () -> QuestNpcs.generate(raid, data));
        DeferredWork.submit(raid, () -> ScatterLitter.generate(raid, data));
        // The sites above only run later from the queue. The arena is queued behind them, while
        // patrols and the golem are set up right away on this call.
        prepareCenterArena(raid, data);
        OverworldPatrols.generate(raid, data);
        AngryGolem.arm(raid, data);
    }

    /** Queues the center-reward arena on raid-type maps when the center reward is enabled. */
    private static void prepareCenterArena(ServerLevel raid, RaidData data) {
        RaidMap map = mapForLevel(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return;
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return;
        // The origin is read now, and the queued arena work uses these captured values.
        int[] o = effectiveOrigin(map, data);
        DeferredWork.submit(raid, () -> CenterArena.prepareIfNeeded(raid, o[0], o[1]));
    }

    private static void openWindow(ServerLevel raid, RaidData data, int fromElapsed) {
        openWindow(raid, data, fromElapsed, true);
    }

    /**
     * Opens every zone with a staggered deadline: all but one close at even steps before the
     * close cutoff, one stays open until the end; the order is shuffled.
     */
    private static void openWindow(ServerLevel raid, RaidData data, int fromElapsed, boolean openFrames) {
        int count = data.zones().size();
        // With no zones, air drops are not scheduled either.
        if (count == 0) return;
        RaidMap map = mapForLevel(raid);
        int duration = map.durationTicks();
        int closeBy = duration - extractionCloseCutoff();
        // When the cutoff falls at or before fromElapsed, the window runs to the full duration
        // instead, so the span can never be zero or negative.
        if (closeBy <= fromElapsed) closeBy = duration;
        int span = Math.max(1, closeBy - fromElapsed);
        // Worked example: duration 24000, cutoff 2400, fromElapsed 0 and 4 zones give closeBy
        // 21600 and interval 5400. The deadlines are then 5400, 10800, 16200 and 24000. The floor
        // of 1 keeps deadlines rising when there are more zones than ticks in the span.
        int interval = Math.max(1, span / count);
        List<Integer> deadlines = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            deadlines.add(fromElapsed + i * interval);
        }
        // Exactly one deadline is the full duration, so one zone stays open until the raid ends.
        deadlines.add(duration);
        // Shuffling decides which zone gets the late deadline; without it, the last zone in the
        // list would always be the one that stays open.
        Collections.shuffle(deadlines, new Random(raid.getRandom().nextLong()));
        for (int i = 0; i < count; i++) {
            RaidZone z = data.zones().get(i);
            // Every zone is reopened, replacing its record by index with the new deadline.
            data.setZone(i, new RaidZone(z.x(), z.y(), z.z(), deadlines.get(i), true));
            if (openFrames) {
                openZoneFrame(raid, map, z.pos());
                PortalFrame.setActivatorCloseTick(raid, z.pos(),
                    raid.getGameTime() + (deadlines.get(i) - fromElapsed));
            }
        }
        AirDropManager.scheduleWindow(raid, data, map, duration);
    }

    /**
     * Deep Dark only: closes the regular zones and fills the center-city frame with the one
     * extraction portal.
     */
    public static void placeDeepDarkCityPortal(ServerLevel raid, StructureStart centerStart) {
        RaidMap map = mapForLevel(raid);
        if (!map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
        RaidData data = RaidData.get(raid);
        for (RaidZone z : data.zones()) {
            PortalFrame.closeFrame(raid, z.pos());
        }
        // After this only the city portal can extract. A null centerStart leaves the window with
        // no extraction portal at all.
        data.setZones(List.of());
        DeepDarkCityPortal.CityPortal portal = centerStart == null ? null
            : DeepDarkCityPortal.placeAt(raid, centerStart);
        data.setDeepDarkCityPortal(portal);
        if (portal != null) {
            ExfilCraft.LOGGER.info("DeepDark: giant extraction portal filled in the center-city frame at {}",
                portal.center());
        } else {
            ExfilCraft.LOGGER.warn("DeepDark: center-city extraction frame not found — NO extraction portal this window!");
        }
    }

    /** Game tick at which the zone closes: its deadline, or the end of its activation if later. */
    private static long zoneCloseTick(ServerLevel raid, RaidData data, RaidZone z, long activationEndTick) {
        // Same elapsed-to-game-time conversion. With game time 100000, deadline 6000 and elapsed
        // 4000, this gives 102000. A deadline that has already passed yields a tick in the past.
        long deadline = raid.getGameTime() + (z.deadlineTicks() - data.elapsedTicks());
        // Callers pass -1 when no activation is running, so the deadline alone decides.
        return Math.max(deadline, activationEndTick);
    }

    /** Closes open zones past their deadline, unless they are mid-activation. */
    private static void closeDueZones(ServerLevel raid, RaidData data, int elapsed) {
        List<RaidZone> zones = data.zones();
        for (int i = 0; i < zones.size(); i++) {
            RaidZone z = zones.get(i);
            // A zone whose deadline passes mid-activation stays open. It closes on the first tick
            // after its activation returns to OFF.
            if (z.open() && elapsed >= z.deadlineTicks() && z.activation() == ActivationState.OFF) {
                data.setZone(i, z.withOpen(false).withActivation(ActivationState.OFF, 0));
                PortalFrame.closeFrame(raid, z.pos());
            }
        }
    }

    public static boolean isOverExtractionPortal(ServerLevel raid, BlockPos pos) {
        RaidData data = RaidData.get(raid);
        DeepDarkCityPortal.CityPortal cp = data.deepDarkCityPortal();
        // The city portal box is padded by 2 blocks horizontally and above, and by 1 block below.
        if (cp != null && pos.getX() >= cp.minX() - 2 && pos.getX() <= cp.maxX() + 2 && pos.getY() >= cp.minY() - 1
                && pos.getY() <= cp.maxY() + 2 && pos.getZ() >= cp.minZ() - 2 && pos.getZ() <= cp.maxZ() + 2) {
            return true;
        }
        for (RaidZone z : new ArrayList<>(data.zones())) {
            if (PortalFrame.containsWithin(z.pos(), pos, 2)) return true;
        }
        return false;
    }

    private static boolean anyZoneActivating(RaidData data) {
        for (RaidZone z : data.zones()) {
            if (z.open() && z.activation() != ActivationState.OFF) return true;
        }
        return false;
    }

    /**
     * Advances each open zone's activation: ARMING counts down to ACTIVE, ACTIVE counts down
     * to OFF once nobody stands in the plane, DISARMING drops straight to OFF.
     */
    private static void tickActivations(ServerLevel raid, RaidData data) {
        // Config is in seconds; the server runs 20 ticks per second, so 30 seconds becomes 600
        // ticks.
        int timeout = ExfilCraftConfig.EXTRACTION_ACTIVE_TIMEOUT_SECONDS.get() * 20;
        List<RaidZone> zones = data.zones();
        for (int i = 0; i < zones.size(); i++) {
            RaidZone z = zones.get(i);
            if (!z.open()) continue;
            switch (z.activation()) {
                case ARMING: {
                    int left = z.activationTicks() - 1;
                    // On reaching ACTIVE, the timer restarts at the full timeout and the plane
                    // opens. The close tick is pushed back to at least the end of that timeout.
                    if (left <= 0) {
                        data.setZone(i, z.withActivation(ActivationState.ACTIVE, timeout));
                        PortalFrame.setActivatorState(raid, z.pos(), ActivationState.ACTIVE, timeout, timeout);
                        PortalFrame.setActivatorCloseTick(raid, z.pos(),
                            zoneCloseTick(raid, data, z, raid.getGameTime() + timeout));
                        PortalFrame.setPlane(raid, z.pos(), true);
                        break;
                    }
                    data.setZone(i, z.withActivation(ActivationState.ARMING, left));
                    break;
                }
                case ACTIVE: {
                    // The countdown holds at 0 while anyone stands in the plane, so the portal
                    // never shuts under a player.
                    int left = Math.max(0, z.activationTicks() - 1);
                    if (left <= 0 && !anyPlayerInPlane(raid, z)) {
                        data.setZone(i, z.withActivation(ActivationState.OFF, 0));
                        PortalFrame.setPlane(raid, z.pos(), false);
                        PortalFrame.setActivatorState(raid, z.pos(), ActivationState.OFF);
                        PortalFrame.setActivatorCloseTick(raid, z.pos(), zoneCloseTick(raid, data, z, -1L));
                        break;
                    }
                    data.setZone(i, z.withActivation(ActivationState.ACTIVE, left));
                    break;
                }
                // Disarming takes effect within a single tick, with no countdown.
                case DISARMING:
                    data.setZone(i, z.withActivation(ActivationState.OFF, 0));
                    PortalFrame.setPlane(raid, z.pos(), false);
                    PortalFrame.setActivatorState(raid, z.pos(), ActivationState.OFF);
                    PortalFrame.setActivatorCloseTick(raid, z.pos(), zoneCloseTick(raid, data, z, -1L));
                    break;
                default:
                    break;
            }
        }
    }

    /** Starts extraction for players standing in an active zone's portal or the city portal. */
    private static void detectPortalEntries(MinecraftServer server, ServerLevel raid, RaidData data) {
        DeepDarkCityPortal.CityPortal cityPortal = data.deepDarkCityPortal();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players already extracting are skipped, so begin is not called again on every tick
            // they stay in the portal.
            if (p.level() != raid || ExtractionManager.isExtracting(p.getUUID())) continue;
            BlockPos feet = p.blockPosition();
            if (!(raid.getBlockState(feet).getBlock() instanceof ExtractionPortalBlock)) continue;
            RaidZone z = zoneContaining(data, feet);
            // Zone portals only start extraction while ACTIVE; the city portal needs no
            // activation.
            if (z != null && z.activation() == ActivationState.ACTIVE) {
                ExtractionManager.begin(p);
                continue;
            }
            if (cityPortal != null && cityPortal.contains(feet)) {
                ExtractionManager.begin(p);
            }
        }
    }

    /** Starts the Deep Dark channel for players standing in the center portal on raid-type maps. */
    private static void detectCenterPortalEntry(MinecraftServer server, ServerLevel raid, RaidData data) {
        if (!ExfilCraftConfig.CENTER_REWARD_ENABLED.get()) return;
        RaidMap map = mapForLevel(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)) return;
        for (ServerPlayer p : raid.players()) {
            if (DeepDarkChannel.isChanneling(p.getUUID())
                    || !(raid.getBlockState(p.blockPosition()).getBlock() instanceof DeepDarkPortalBlock)) {
                continue;
            }
            DeepDarkChannel.begin(p);
        }
    }

    public static void deployToDeepDark(MinecraftServer server, ServerPlayer player) {
        // A map that is mid-reset refuses to deploy before its level is even fetched.
        if (isResetting("deepdark")) {
            player.sendSystemMessage(Component.literal("The Deep Dark is regenerating — try again in a moment."), true);
            return;
        }
        ServerLevel dd = RaidDimensionManager.getOrCreateRaidLevel(server, "deepdark");
        if (armWarmupIfLayoutMissing(server, dd)) {
            player.sendSystemMessage(Component.literal("The Deep Dark is preparing — try again in a moment."), true);
            return;
        }
        // A keyless deploy needs both the earned-open flag and an OPEN phase. Otherwise the player
        // is told the Deep Dark is sealed.
        if (DeepDarkState.get(server).earnedOpen() && RaidData.get(dd).phase() == RaidPhase.OPEN) {
            BlockPos target = pickDeployTarget(dd);
            // A portal ticket loads chunks within radius 3 of the target before the teleport.
            dd.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(target), 3);
            teleportIntoRaid(player, dd, target);
            Achievements.grant(player, "exfiltration/the_long_dark");
            ExfilCraft.LOGGER.info("Centre portal: keyless DD deploy for {}", player.getGameProfile().name());
            return;
        }
        player.sendSystemMessage(Component.literal("The Deep Dark is sealed right now."), true);
    }

    public static void openOrQueueDeepDark(MinecraftServer server, ServerLevel owLevel, RaidData owData, boolean feedback) {
        DeepDarkState st = DeepDarkState.get(server);
        ServerLevel dd = RaidDimensionManager.getOrCreateRaidLevel(server, "deepdark");
        RaidData ddData = RaidData.get(dd);
        RaidMap ddMap = mapForLevel(dd);
        if (!st.earnedOpen()) {
            // Open immediately if the Deep Dark is already OPEN, else queue it as pending.
            st.setRestartQueued(false);
            if (ddData.phase() == RaidPhase.OPEN) {
                st.setEarnedOpen(true);
                st.setPendingOpen(false);
                // The clock is reset only when the Deep Dark is already OPEN. A pending open gets
                // its clock when the window actually starts.
                ddData.setElapsedTicks(0); // a brand-new open window gets a full clock
            } else {
                st.setPendingOpen(true);
            }
            ExfilCraft.LOGGER.info("Deep Dark OPENED by centre objective (dd phase {})", ddData.phase());
            if (feedback) announceToRaid(owLevel, "The Deep Dark portal has opened. It closes in "
                + formatDuration(ddMap.durationTicks()) + ".");
        } else if ((mapForLevel(owLevel).durationTicks() - owData.elapsedTicks()) >= 1200) {
            // Already open and the host raid has at least a minute left: queue a restart.
            st.setRestartQueued(true);
            // Clamped so an overrun clock announces zero rather than a negative time.
            int ddRemaining = Math.max(0, ddMap.durationTicks() - ddData.elapsedTicks());
            ExfilCraft.LOGGER.info("Deep Dark reopen QUEUED (already open)");
            if (feedback) announceToRaid(owLevel, "The Deep Dark will restart in ~"
                + formatDuration(ddRemaining) + ".");
        }
    }

	private static String deepDarkPortalStatus(MinecraftServer server) {
		DeepDarkState st = DeepDarkState.get(server);
		net.minecraft.server.level.ServerLevel dd = server.getLevel(com.renrito.exfilcraft.registry.ModDimensions.raidLevelKey("deepdark"));
		if (dd == null || !st.earnedOpen()) return "Sealed";
		RaidData ddData = RaidData.get(dd);
		RaidMap ddMap = mapForLevel(dd);
		if (ddData.phase() != RaidPhase.OPEN || ddMap == null) return "Sealed";
		int remaining = Math.max(0, ddMap.durationTicks() - ddData.elapsedTicks());
		return st.restartQueued() ? "Restarts in ~" + formatDuration(remaining) : "Ends in " + formatDuration(remaining);
	}

	private static String formatDuration(int ticks) {
		// 1200 ticks is one minute at 20 ticks per second, and partial minutes are dropped.
		// Example: 90000 ticks gives "1h 15m", 72000 gives "1h", and under 1200 gives "0m".
		int mins = Math.max(0, ticks) / 1200;
		if (mins >= 60) {
			int h = mins / 60;
			int m = mins % 60;
			return m == 0 ? (h + "h") : (h + "h " + m + "m");
		}
		return mins + "m";
	}

	private static void announceToRaid(ServerLevel raid, String msg) {
		Component c = Component.literal(msg);
		for (net.minecraft.server.level.ServerPlayer p : raid.players()) p.sendSystemMessage(c, false);
	}

	private static void reconcileDeepDarkAfterReopen(ServerLevel raid) {
		RaidMap map = mapForLevel(raid);
		if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
		MinecraftServer server = raid.getServer();
		if (server == null) return;
		DeepDarkState st = DeepDarkState.get(server);
		// Each call consumes both flags: earnedOpen is recomputed from them, and a later call with
		// neither flag set leaves it false.
		st.setEarnedOpen(st.pendingOpen() || st.restartQueued());
		st.setPendingOpen(false);
		st.setRestartQueued(false);
	}

	// The opening inside the frame: two blocks wide, three tall, on the frame's z.
	private static boolean inPlane(RaidZone z, BlockPos feet) {
		return feet.getZ() == z.z()
			&& feet.getX() >= z.x() + 1 && feet.getX() <= z.x() + 2
			&& feet.getY() >= z.y() + 1 && feet.getY() <= z.y() + 3;
	}

	private static RaidZone zoneContaining(RaidData data, BlockPos feet) {
		for (RaidZone z : data.zones()) {
			if (inPlane(z, feet)) return z;
		}
		return null;
	}

	private static boolean anyPlayerInPlane(ServerLevel raid, RaidZone z) {
		for (net.minecraft.server.level.ServerPlayer p : raid.getServer().getPlayerList().getPlayers()) {
			if (p.level() == raid && inPlane(z, p.blockPosition())) return true;
		}
		return false;
	}

	private static void deactivateUnoccupiedZones(ServerLevel raid, RaidData data) {
		java.util.List<RaidZone> zones = data.zones();
		for (int i = 0; i < zones.size(); i++) {
			RaidZone z = zones.get(i);
			if (z.activation() == ActivationState.OFF) continue;
			// Zones in any state other than ACTIVE are turned off even when occupied. ACTIVE ones
			// survive only while someone stands in the opening.
			boolean keepActive = z.activation() == ActivationState.ACTIVE
				&& anyPlayerInPlane(raid, z);
			if (!keepActive) {
				data.setZone(i, z.withActivation(ActivationState.OFF, 0));
				PortalFrame.setPlane(raid, z.pos(), false);
				PortalFrame.setActivatorState(raid, z.pos(), ActivationState.OFF);
				PortalFrame.setActivatorCloseTick(raid, z.pos(),
					zoneCloseTick(raid, data, z, -1L));
			}
		}
	}

	private static void markSuffocating(net.minecraft.server.level.ServerPlayer p) {
		net.minecraft.world.effect.MobEffectInstance cur = p.getEffect(
			com.renrito.exfilcraft.registry.ModEffects.SUFFOCATING);
		// Re-added only when 20 or fewer ticks remain, so calling this every tick keeps a 100-tick
		// effect running without resetting it.
		if (cur != null && cur.getDuration() > 20) return;
		p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
			com.renrito.exfilcraft.registry.ModEffects.SUFFOCATING, 100, 0, true, false, true));
	}

	public static void clearSuffocating(net.minecraft.server.level.ServerPlayer p) {
		if (!p.hasEffect(com.renrito.exfilcraft.registry.ModEffects.SUFFOCATING)) return;
		com.renrito.exfilcraft.events.SuffocatingEventHandler.allowRemoval(
			() -> p.removeEffect(com.renrito.exfilcraft.registry.ModEffects.SUFFOCATING));
	}

	private static void damageSuffocation(ServerLevel raid, net.minecraft.server.level.ServerPlayer p) {
		int durTicks = Math.max(1, com.renrito.exfilcraft.config.ExfilCraftConfig.SUFFOCATION_DURATION_TICKS.get());
		// The drain is scaled so that a full-health player dies in about durTicks. Example: 20 max
		// health and 600 ticks gives 0.67 damage per second, for 30 hits. The duration is clamped
		// to 1 to avoid dividing by zero.
		float perSecond = p.getMaxHealth() * 20f / durTicks;
		p.hurtServer(raid,
			raid.damageSources().source(com.renrito.exfilcraft.registry.ModDamageTypes.RAID_SUFFOCATION),
			perSecond);
	}

	private static void applySuffocationDrain(MinecraftServer server, ServerLevel raid, RaidData data) {
		// Seconds are counted from the raid's own suffocation counter, not from game time as the
		// out-of-bounds gas does.
		boolean secondTick = (data.suffocationTicks() % 20) == 0;
		// Iterates a copy, because damage can kill players and change the list.
		for (net.minecraft.server.level.ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
			if (p.level() != raid) continue;
			if (ExtractionManager.isExtracting(p.getUUID())) {
				clearSuffocating(p);
				continue;
			}
			markSuffocating(p);
			if (secondTick) {
				damageSuffocation(raid, p);
				p.sendSystemMessage(Component.literal("You missed the extraction. The gas has flooded in!"), true);
			}
		}
	}

	private static void tickOutOfBoundsGas(MinecraftServer server, ServerLevel raid, RaidData data, RaidMap map) {
		if (!com.renrito.exfilcraft.config.ExfilCraftConfig.ALLOW_LEAVING_RAID_BOUNDS.get()) return;
		if (!com.renrito.exfilcraft.config.ExfilCraftConfig.SUFFOCATE_OUTSIDE_BOUNDS.get()) return;
		int[] o = effectiveOrigin(map, data);
		int half = map.mapSize() / 2;
		boolean secondTick = (raid.getGameTime() % 20L) == 0L;
		for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (p.level() != raid) continue;
			if (p.isCreative() || p.isSpectator() || ExtractionManager.isExtracting(p.getUUID())) {
				clearSuffocating(p);
				continue;
			}
			// Chebyshev distance, so the allowed area is a square. With mapSize 512, half is 256,
			// and a player exactly 256 blocks out still counts as inside.
			int cheby = Math.max(Math.abs(p.blockPosition().getX() - o[0]),
				Math.abs(p.blockPosition().getZ() - o[1]));
			if (cheby > half) {
				markSuffocating(p);
				if (secondTick) {
					damageSuffocation(raid, p);
					p.sendSystemMessage(Component.literal(
						"You left the raid area. Get back inside before the gas kills you!"), true);
				}
			} else {
				clearSuffocating(p);
			}
		}
	}

	private static void prewarmRaiderHomes(MinecraftServer server, ServerLevel raid) {
		for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (p.level() != raid) continue;
			com.renrito.exfilcraft.dimension.HomeDimensionManager.prewarmHomeSpawn(
				server, com.renrito.exfilcraft.squad.SquadHome.effectiveHomeUuid(p));
		}
	}

	public static int remainingTicks(ServerLevel raid) {
		// Assumes the level has a RaidMap, because there is no null check.
		return Math.max(0, mapForLevel(raid).durationTicks() - RaidData.get(raid).elapsedTicks());
	}

	public static int windowTicks(ServerLevel raid) {
		return mapForLevel(raid).durationTicks();
	}

	public static int setRemainingTicks(MinecraftServer server, ServerLevel raid, int remainingTicks) {
		RaidData data = RaidData.get(raid);
		if (data.phase() != RaidPhase.OPEN) return -1;
		int left = Math.max(0, remainingTicks);
		// Moves the elapsed counter so the requested time remains. Example: duration 36000 and
		// 1200 left gives elapsed 34800. Negative input is clamped to 0.
		data.setElapsedTicks(mapForLevel(raid).durationTicks() - left);
		broadcastHud(server, raid, left);
		return left;
	}

	public static int forceEndRaid(MinecraftServer server, ServerLevel raid) {
		RaidData data = RaidData.get(raid);
		if (data.phase() == RaidPhase.RESETTING || data.phase() == RaidPhase.WARMUP) return -1;
		// Counted before the eviction, so the return value is how many players were inside.
		// Returns -1 if a reset or warmup is already under way.
		int inRaid = countPlayersIn(raid);
		sendSurvivorsHome(server, raid);
		RaidMap ending = RaidManager.mapForLevel(raid);
		// Flagged before boundary(). The flag is cleared only once evacuation is ready.
		if (ending != null) FORCE_END_PENDING.add(ending.id());
		boundary(server, raid, data);
		return inRaid;
	}

	private static void killLingerers(MinecraftServer server, ServerLevel raid) {
		for (net.minecraft.server.level.ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
			// Float.MAX_VALUE damage kills regardless of armour. Dead and extracting players are
			// skipped.
			if (p.level() != raid || !p.isAlive()) continue;
			if (ExtractionManager.isExtracting(p.getUUID())) continue;
			p.hurtServer(raid,
				raid.damageSources().source(com.renrito.exfilcraft.registry.ModDamageTypes.RAID_SUFFOCATION),
				Float.MAX_VALUE);
		}
	}

	private static void sendSurvivorsHome(MinecraftServer server, ServerLevel raid) {
		for (net.minecraft.server.level.ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
			if (p.level() != raid) continue;
			if (ExtractionManager.isExtracting(p.getUUID())) continue;
			CompanionTracker.markOwed(raid, p.getUUID());
			CompanionTracker.ensureLoaded(raid, p.getUUID());
			java.util.List<PetTravel.Companion> pets = PetTravel.gather(p);
			java.util.List<com.renrito.exfilcraft.entity.PlotVillagerEntity> residents =
				com.renrito.exfilcraft.squad.ResidentDeploy.gather(p);
			// Pets and residents are gathered before the teleport, while the player is still in
			// the raid, and delivered after it. Owed companions are marked and loaded before
			// gathering.
			SquadHome.teleportToHome(p, consumeDeployFrom(p));
			PetTravel.deliver(p, pets);
			com.renrito.exfilcraft.squad.ResidentDeploy.deliver(p, residents);
			net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
				new com.renrito.exfilcraft.network.RaidHudPayload(false, 0));
		}
	}

	/**
	 * Runs again on each call until evacuation is ready. TEARDOWN is entered and the build timer
	 * marked only once; after that, calls just return until RaidEvacuation.ready passes.
	 */
	private static void boundary(MinecraftServer server, ServerLevel raid, RaidData data) {
		reconcileDeepDarkAfterReopen(raid);
		RaidMap endedMap = mapForLevel(raid);
		if (endedMap != null
			&& !RaidEvacuation.ready(server, raid, endedMap.id())) {
			if (data.phase() != RaidPhase.TEARDOWN) {
				data.setPhase(RaidPhase.TEARDOWN);
				BuildTimer.mark(endedMap.id(),
					BuildTimer.Mark.EVACUATE);
			}
			return;
		}
		if (endedMap != null) FORCE_END_PENDING.remove(endedMap.id());
		if (endedMap != null) {
			RaidLimbo.forfeitAll(server, endedMap.id());
			CompanionTracker.clearMap(server, endedMap.id());
		}
		data.incrementVillagerWindow();
		data.clearResidentDeaths();
		if (endedMap != null && endedMap.overworldContent()) {
			for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
				RaidVillagerQuests.expireForWindow(p, endedMap.id(), data.villagerWindow());
			}
			// Quests from the previous window are expired for every online player before
			// registration for the new one.
			RaidVillagerQuests.ensureRegistered(raid, data);
		}
		boolean empty = countPlayersIn(raid) == 0;

		if (empty) {
			RaidMap map = mapForLevel(raid);
			// Nobody entered since the last reset, so the terrain is still fresh. The window is
			// reopened without a rebuild.
			if (!data.visitedSinceReset()) {
				if (map.overworldContent()) AirDropManager.clearIdleArtifacts(raid, data);
				data.setElapsedTicks(0);
				openWindow(raid, data, 0);
				data.setPhase(RaidPhase.OPEN);
				return;
			}

			String mapId = map.id();
			int mapSize = map.mapSize();

			if (ExfilCraftConfig.FLAG_REWARD_ENABLED.get() && map.overworldContent()) {
				FlagStands.tallyAndAward(raid, data);
			}

			Path dimPath = beginReset(server, raid, data, true);
			// A null path means the level did not close. The map stays in FAILED_TEARDOWNS, and
			// isResetting reports it as resetting from then on.
			if (dimPath == null) {
				markTeardownFailed(mapId);
				return;
			}

			// The copy plan is prepared here on the server thread, and only when an origin exists
			// and the template is not being pregenerated. Otherwise the reset just deletes chunks
			// and the terrain regenerates.
			CopyStamp.CopyPlan plan = (data.hasOrigin() && !BoxPregen.pregenningTemplate(mapId))
				? CopyStamp.prepareTemplate(server, mapId, data.originX(), data.originZ(), mapSize)
				: null;

			// Chunk deletion and region copying run on RESET_IO, off the tick thread.
			// tickPendingResets polls the future and recreates the level once it is done.
			CompletableFuture<Void> io = CompletableFuture.runAsync(() -> {
				RegenReset.deleteChunkData(dimPath);
				if (plan != null) CopyStamp.copyRegions(plan);
			}, RESET_IO);
			PENDING_RESETS.put(mapId, new PendingReset(mapId, io));
		} else {
			data.setElapsedTicks(0);
			openWindow(raid, data, 0);
			data.setPhase(RaidPhase.OPEN);
		}
	}

	public static boolean isResetting(String mapId) {
		return PENDING_RESETS.containsKey(mapId) || FAILED_TEARDOWNS.contains(mapId);
	}

	private static void markTeardownFailed(String mapId) {
		FAILED_TEARDOWNS.add(mapId);
		ExfilCraft.LOGGER.error(
			"Raid dimension raid/{} could not be torn down (the level would not close). It is left DOWN and unavailable, with its terrain intact and its phase RESETTING; restart the server to bring it back — boot recovery rebuilds it pristine.",
			mapId);
	}

	public static void tickPendingResets(MinecraftServer server) {
		if (PENDING_RESETS.isEmpty()) return;
		// Uses the iterator to remove finished entries while walking the map. Unfinished resets
		// stay queued for a later tick.
		java.util.Iterator<Map.Entry<String, PendingReset>> it = PENDING_RESETS.entrySet().iterator();
		while (it.hasNext()) {
			PendingReset pr = it.next().getValue();
			if (!pr.io().isDone()) continue;
			it.remove();
			// A failed copy still recreates the level, because leaving the map in limbo would
			// block it entirely.
			if (pr.io().isCompletedExceptionally()) {
				ExfilCraft.LOGGER.error(
					"Async raid-reset I/O for {} failed; recreating anyway (terrain will live-generate where the copy didn't land)",
					pr.mapId());
			}
			RaidDimensionManager.getOrCreateRaidLevel(server, pr.mapId());
		}
	}

	private static void drainColdFootprint(ServerLevel raid, RaidMap map, List<ChunkPos> cold) {
		// Loads at most two chunks synchronously per tick. The log fires only when game time is a
		// multiple of 100, which is every 5 seconds.
		int n = Math.min(2, cold.size());
		for (int i = 0; i < n; i++) {
			ChunkPos cp = cold.get(i);
			raid.getChunk(cp.x(), cp.z());
		}
		if (raid.getGameTime() % 100L == 0L) {
			ExfilCraft.LOGGER.info(
				"Raid {} WARMUP: async pre-gen fell behind past the {}s mark -> generating the last {} footprint chunk(s) here, {}/tick (still 'Preparing')",
				map.id(), 30, cold.size(), 2);
		}
	}

	public static boolean isWarming(String mapId) {
		return WARMUPS.containsKey(mapId) || PLANS.containsKey(mapId);
	}

	private static boolean isOverworldMap(RaidMap map) {
		return map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
	}

	private static boolean isWarmableMap(RaidMap map) {
		return isOverworldMap(map)
			|| map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)
			|| map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)
			|| map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE);
	}

	private static boolean isEndMap(RaidMap map) {
		return map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE);
	}

	public static boolean armWarmupIfLayoutMissing(MinecraftServer server, ServerLevel raid) {
		RaidData data = RaidData.get(raid);
		RaidMap map = mapForLevel(raid);
		if (!isWarmableMap(map)) return false;
		if (isWarming(map.id())) return true;
		// The warming check comes first, so a map already warming reports true even if its layout
		// is now built. If the phase is not OPEN, this returns true without arming.
		if (layoutBuilt(map, data)) return false;
		if (data.phase() != RaidPhase.OPEN) return true;
		armWarmup(server, raid, data);
		ExfilCraft.LOGGER.info(
			"Raid {} deploy requested before its layout was ready -> armed async WARMUP (pre-generating off-tick instead of freezing the deploy tick)",
			map.id());
		return true;
	}

	private static PlacementPicker.SurfaceFinder planSurfaceFinder(ServerLevel raid, RaidMap map, RandomSource rng) {
		if (isEndMap(map)) return endNoiseSurfaceFinder(raid, rng);
		if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE)) return netherBlindFinder(rng);
		if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
			return (level, ox, oz, half) -> {
				// Picks a uniform offset in [-half, half]. Example: half 100 gives 201 possible
				// values. Height is fixed at 40.
				int x = ox + rng.nextInt(half * 2 + 1) - half;
				int z = oz + rng.nextInt(half * 2 + 1) - half;
				return new net.minecraft.core.BlockPos(x, 40, z);
			};
		}
		return noiseSurfaceFinder(raid, false, rng);
	}

	private static PlacementPicker.SurfaceFinder netherBlindFinder(RandomSource rng) {
		return (level, ox, oz, half) -> {
			int x = ox + rng.nextInt(half * 2 + 1) - half;
			int z = oz + rng.nextInt(half * 2 + 1) - half;
			return new net.minecraft.core.BlockPos(x, 64, z);
		};
	}

	private static PlacementPicker.SurfaceFinder netherOpenFinder(ServerLevel raid, RandomSource rng, int clearPercent) {
		net.minecraft.world.level.chunk.ChunkGenerator gen = raid.getChunkSource().getGenerator();
		net.minecraft.world.level.levelgen.RandomState rs = raid.getChunkSource().randomState();
		return (level, ox, oz, half) -> {
			int x = ox + rng.nextInt(half * 2 + 1) - half;
			int z = oz + rng.nextInt(half * 2 + 1) - half;
			// Anchors are searched between y 31 and 120.
			return NetherOpenSpace.planAnchor(gen, rs, level, x, z, 31, 120, clearPercent);
		};
	}

	private static java.util.List<RaidZone> planNetherZones(ServerLevel raid, int originX, int originZ,
			int zoneHalf, int count, int gap, RandomSource planRng) {
		java.util.List<RaidZone> zones = new java.util.ArrayList<>();
		java.util.List<PlacementPicker.Avoid> placed = new java.util.ArrayList<>();
		int[] tally = new int[3];
		// Three rungs, from strict to blind: 80% clear, then any clear pocket, then unchecked.
		// Each rung asks only for the zones still missing, so fewer than count can come back.
		for (int rung = 0; rung < 3 && zones.size() < count; rung++) {
			PlacementPicker.SurfaceFinder finder = switch (rung) {
				case 0 -> netherOpenFinder(raid, planRng, 80);
				case 1 -> netherOpenFinder(raid, planRng, 0);
				default -> netherBlindFinder(planRng);
			};
			for (net.minecraft.core.BlockPos p : PlacementPicker.place(
					raid, originX, originZ, zoneHalf, count - zones.size(), gap, List.copyOf(placed), 16,
					finder, 0, null, 4)) {
				zones.add(new RaidZone(p.getX(), p.getY(), p.getZ(), 0, true));
				// Placed zones become avoid areas for later rungs, which keeps spacing across
				// rungs. The list is copied so the picker gets a snapshot.
				placed.add(new PlacementPicker.Avoid(p.getX(), p.getZ(), 16));
				tally[rung]++;
			}
		}
		ExfilCraft.LOGGER.info(
			"Nether extraction zones planned: {} in open cavern, {} in a clear pocket, {} unchecked (of {} asked)",
			tally[0], tally[1], tally[2], count);
		return zones;
	}


    /*
     * Drives each raid map's warmup from arming to OPEN. All state is static and keyed by map id, so
     * only one warmup per map can be active.
     */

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

    /**
     * Builds the layout once the warmup has its footprint loaded. A fresh plan is resolved against
     * the generated terrain: each planned zone and tunnel is seated on the real surface, bunkers
     * re-resolve their height when built, and the content no planner picks (trial chamber, natural
     * sites, raid villagers, prisoners, quest NPCs) is generated. A layout already on record is
     * rebuilt as a recreated level rebuilds it. Both register the planned sites as demand builds,
     * set up the centre arena, patrols and golem, and open the window.
     */
    private static void buildLayout(ServerLevel raid, RaidData data, boolean planFresh) {
        RaidMap map = mapForLevel(raid);
        if (planFresh) {
            // Planned heights came from noise; seat each zone where its frame will really stand.
            List<RaidZone> seated = new ArrayList<>();
            for (RaidZone z : data.zones()) {
                BlockPos anchor = isEndMap(map) ? endCenterZone(raid, z.x(), z.z())
                        : zoneSurfaceAt(map, raid, z.x(), z.z(), z.y());
                seated.add(new RaidZone(anchor.getX(), anchor.getY(), anchor.getZ(), 0, true));
            }
            data.setZones(seated);
            List<Tunnel> tunnels = new ArrayList<>();
            for (Tunnel t : data.tunnels()) {
                BlockPos p = buildSurfaceAt(map, raid, t.x(), t.z(), t.y());
                TunnelFrame.open(raid, p);
                tunnels.add(new Tunnel(p.getX(), p.getY(), p.getZ()));
            }
            data.setTunnels(tunnels);
        } else {
            rebuildTunnels(raid, data);
        }
        // Opens every zone's frame at its seated anchor and schedules the window's air drops.
        openWindow(raid, data, 0);
        registerBunkerBuilds(raid, data, map, planFresh);
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            // The cities place the Deep Dark's one extraction portal, which marks the layout built.
            AncientCitySites.buildDeferred(raid, data);
        }
        if (!isLitterDimension(map)) {
            if (getsScatterLitter(map)) {
                WorldStructures.rebuildDeferred(raid, data);
                ScatterLitter.submitRebuild(raid, data);
            }
            return;
        }
        StrongholdSite.submitRebuild(raid, data);
        MonumentSite.submitRebuild(raid, data);
        WorldStructures.rebuildDeferred(raid, data);
        WorldSchematics.rebuildDeferred(raid, data);
        // Freshly planned portals are snapped to the surface; recorded ones are replayed as built.
        if (!planFresh) RuinedPortals.markAllUnbuilt(data);
        RuinedPortals.submitRebuild(raid, data, !planFresh);
        BuriedCaches.submitRebuild(raid, data);
        FlagStands.submitRebuild(raid, data);
        ScatterLitter.submitRebuild(raid, data);
        if (planFresh) {
            DeferredWork.submit(raid, () -> generateTrialChamber(raid, data));
            DeferredWork.submit(raid, () -> NaturalSites.decorate(raid, data));
            DeferredWork.submit(raid, () -> RaidVillagers.generate(raid, data));
            DeferredWork.submit(raid, () -> PrisonerRescue.generate(raid, data));
            DeferredWork.submit(raid, () -> QuestNpcs.generate(raid, data));
        } else {
            DeferredWork.submit(raid, () -> RaidVillagers.rebuild(raid, data));
            DeferredWork.submit(raid, () -> PrisonerRescue.rebuild(raid, data));
            DeferredWork.submit(raid, () -> QuestNpcs.rebuild(raid, data));
        }
        prepareCenterArena(raid, data);
        OverworldPatrols.generate(raid, data);
        AngryGolem.arm(raid, data);
    }

    /**
     * The chunks {@link #buildLayout} works in at once, in a stable order without repeats: the
     * chunk around each planned zone and its neighbours (the End's zone probes bearings a chunk
     * out), each tunnel mouth with its frame margin, and each bunker's extent.
     */
    private static List<ChunkPos> footprintChunks(ServerLevel raid, RaidData data) {
        LinkedHashSet<ChunkPos> out = new LinkedHashSet<>();
        for (RaidZone z : data.zones()) {
            addChunks(out, z.x() - 16, z.z() - 16, z.x() + 16, z.z() + 16);
        }
        for (Tunnel t : data.tunnels()) {
            addChunks(out, t.x() - TUNNEL_FRAME_MARGIN, t.z() - TUNNEL_FRAME_MARGIN,
                    t.x() + TUNNEL_FRAME_MARGIN, t.z() + TUNNEL_FRAME_MARGIN);
        }
        for (Bunker b : data.bunkers()) {
            int[] e = ZoneStructures.bunkerExtent(b.tier());
            addChunks(out, b.centerX() - e[0], b.centerZ() - e[1], b.centerX() + e[0], b.centerZ() + e[1]);
        }
        return new ArrayList<>(out);
    }

    /** Adds every chunk the inclusive block box touches. */
    private static void addChunks(Set<ChunkPos> out, int minX, int minZ, int maxX, int maxZ) {
        // >> 4 floors, so negative block coordinates land in the right chunk.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) out.add(new ChunkPos(cx, cz));
        }
    }

    /** The widest half-extent among the bunkers of {@code tiers} (0 for none), so every bunker's
     *  footprint, whichever tier lands on a spot, keeps clear of the avoid regions. */
    private static int bunkerFootprint(List<Integer> tiers) {
        int widest = 0;
        for (int tier : tiers) {
            int[] e = ZoneStructures.bunkerExtent(tier);
            widest = Math.max(widest, Math.max(e[0], e[1]));
        }
        return widest;
    }

    /**
     * 100 ticks is 5 seconds at the standard 20 ticks per second.
     */
    private static final int BOOT_WARMUP_GAP_TICKS = 100;

    /**
     * Builds a footprint validator for island terrain over the void. The generator, noise state
     * and minimum y are taken once from this raid level; each call samples the level it is given.
     */
    public static PlacementPicker.FootprintValidator endIslandValidator(ServerLevel raid) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        int minY = raid.getMinY();
        return new PlacementPicker.FootprintValidator() {
            @Override public boolean acceptable(ServerLevel level, int x, int z, int extent) {
                // min and max start at opposite extremes so the first ground sample sets both;
                // void samples count only towards total.
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, island = 0, total = 0;
                // Samples a 3x3 grid spanning the footprint (a single point when extent is 0).
                for (int dx = -extent; dx <= extent; dx += Math.max(1, extent)) {
                    for (int dz = -extent; dz <= extent; dz += Math.max(1, extent)) {
                        total++;
                        int h = endSampleHeight(level, x + dx, z + dz);
                        if (h == Integer.MIN_VALUE) continue;
                        island++;
                        if (h < min) min = h;
                        if (h > max) max = h;
                    }
                }
                // At least two thirds of the samples must hit ground. With 9 samples, 9 - 3 = 6
                // must be non-void; with a single sample (extent 0) that one must be. A negative
                // extent runs no samples and is rejected here.
                if (island == 0 || island < total - total / 3) return false; // open void
                // Example: ground heights from 64 to 72 pass, 64 to 73 do not.
                return (max - min) <= 8; // keep only a reasonably flat island top
            }
            // Checks the center column alone, not the whole footprint.
            @Override public boolean dry(ServerLevel level, int x, int z, int extent) {
                return endSampleHeight(level, x, z) != Integer.MIN_VALUE;
            }
            /** Ground y, or MIN_VALUE for void. Live ground height if the chunk is loaded,
             *  else the generator's OCEAN_FLOOR_WG base height. */
            private int endSampleHeight(ServerLevel level, int px, int pz) {
                // The level is read only on the server thread and only when the chunk is already
                // loaded, so sampling never loads a chunk. Here a column counts as void when its
                // height is at or below minY or the block just below it is air.
                if (level.getServer().isSameThread() && level.hasChunk(px >> 4, pz >> 4)) {
                    int h = groundY(level, px, pz);
                    return (h <= minY || level.getBlockState(new BlockPos(px, h - 1, pz)).isAir()) ? Integer.MIN_VALUE : h;
                }
                // On this path only the minY test applies; there is no air check below the
                // surface.
                int h = gen.getBaseHeight(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
                return h <= minY ? Integer.MIN_VALUE : h;
            }
        };
    }

    /**
     * Queues a boot-time warmup for an OPEN, warmable raid map whose layout is not
     * built yet and that is not already warming.
     */
    public static void onRaidLevelCreatedAtBoot(ServerLevel raid) {
        // Only queues the map; drainPendingBootWarmups starts the warmup later. Queuing a map id
        // that is already queued changes nothing.
        if (!ExfilCraftConfig.RAID_BOOT_WARMUP.get()) return;
        RaidData data = RaidData.get(raid);
        if (data.phase() != RaidPhase.OPEN) return;
        RaidMap map = mapForLevel(raid);
        if (!isWarmableMap(map)) return;
        if (WARMUPS.containsKey(map.id())) return;
        if (layoutBuilt(map, data)) return;
        PENDING_BOOT_WARMUP.add(map.id());
    }

    /**
     * Starts at most one queued boot warmup per call, and only once nothing else is
     * warming.
     */
    private static void drainPendingBootWarmups(MinecraftServer server) {
        // Wait until the server has run for BOOT_WARMUP_GAP_TICKS ticks; the maps stay queued until then.
        if (PENDING_BOOT_WARMUP.isEmpty() || server.getTickCount() < BOOT_WARMUP_GAP_TICKS) return;
        if (!WARMUPS.isEmpty() || !PLANS.isEmpty()) return; // one boot warmup at a time, planning included
        // Iterates over a copy because entries are removed inside the loop. Each map leaves the
        // queue as soon as it is examined, so one that fails the re-check below is dropped for
        // good and not retried.
        for (String mapId : java.util.List.copyOf(PENDING_BOOT_WARMUP)) {
            PENDING_BOOT_WARMUP.remove(mapId);
            ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
            if (raid == null) continue; // no level for this map
            RaidData data = RaidData.get(raid);
            // Re-check: the state may have changed since the map was queued.
            if (data.phase() != RaidPhase.OPEN || WARMUPS.containsKey(mapId)
                    || layoutBuilt(mapForLevel(raid), data)) continue;
            armWarmup(server, raid, data);
            return; // one per call
        }
    }

    /**
     * Builds one player's map snapshot. Every x and z sent is relative to the effective origin
     * (ox, oz), while y stays absolute. Entries more than half the map size from the origin on
     * either axis are left out.
     */
    public static RaidSnapshotPayload snapshotFor(ServerLevel raid, ServerPlayer player) {
        RaidData data = RaidData.get(raid);
        RaidMap map = mapForLevel(raid);
        int[] o = effectiveOrigin(map, data);
        int ox = o[0], oz = o[1];
        BlockPos at = player.blockPosition();

        List<RaidSnapshotPayload.Zone> zones = new ArrayList<>();
        for (RaidZone z : data.zones())
            zones.add(new RaidSnapshotPayload.Zone(z.x() - ox, z.z() - oz, z.y(), z.deadlineTicks(), z.open()));
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            DeepDarkCityPortal.CityPortal cp = data.deepDarkCityPortal();
            // The origin fallback sits at offset 0 and always passes the frame check below; a real
            // city portal outside the frame is left out. Its deadline is the map duration.
            BlockPos pc = cp != null ? cp.center() : new BlockPos(ox, raid.getMinY() + 1, oz); // city portal, else the origin
            // Only added as an open zone when it lies inside the map frame.
            if (Math.abs(pc.getX() - ox) <= map.mapSize() / 2 && Math.abs(pc.getZ() - oz) <= map.mapSize() / 2)
                zones.add(new RaidSnapshotPayload.Zone(pc.getX() - ox, pc.getZ() - oz, pc.getY(), map.durationTicks(), true));
        }

        // One entry per air drop not in status 0 or 3: its ring (radius only in status 2)
        // and the live courier position when there is one.
        List<RaidSnapshotPayload.AirDropView> airDrops = new ArrayList<>();
        List<AirDrop> dropList = data.airDrops();
        for (int di = 0; di < dropList.size(); di++) {
            AirDrop a = dropList.get(di);
            if (a.status() == 0 || a.status() == 3) continue;
            // Integer.MIN_VALUE coordinates and an empty track id stand for a drop with no courier
            // position.
            int cx = Integer.MIN_VALUE, cz = Integer.MIN_VALUE;
            // Couriers and their track ids are looked up by the drop's list index, which is why
            // this loop walks indices rather than elements.
            int[] courier = AirDropManager.courierPos(raid, di);
            String courierTrack = "";
            if (courier != null) {
                cx = courier[0] - ox;
                cz = courier[1] - oz;
                courierTrack = MarkerTracking.courier(di);
            }
            // A non-zero ring radius is sent only in status 2.
            int radius = a.status() == 2
                    ? a.radius() : 0;
            airDrops.add(new RaidSnapshotPayload.AirDropView(a.ringX() - ox, a.ringZ() - oz,
                    radius, a.tierIndex(), cx, cz, courierTrack));
        }
        List<RaidSnapshotPayload.TunnelView> tunnels = new ArrayList<>();
        for (Tunnel t : data.tunnels())
            tunnels.add(new RaidSnapshotPayload.TunnelView(t.x() - ox, t.z() - oz, t.y(),
                    t.activation() == ActivationState.ACTIVE));
        // Map access depends on a held raid map, unless the config waives it.
        boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                || InventoryUtil.playerHasItem(player, ModItems.RAID_MAP.get());
        // The compass gates the live markers and the squad view, unless the rule waives it.
        boolean hasCompass = !ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)
                || InventoryUtil.playerHasItem(player, ModItems.RAID_COMPASS.get());

        // Bunker structures, shown only with a map.
        List<RaidSnapshotPayload.StructureView> structures = new ArrayList<>();
        if (hasMap && ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) {
            List<Bunker> secs = data.bunkers();
            for (int i = 0; i < secs.size(); i++) {
                Bunker s = secs.get(i);
                // Marker kind 4 = cleared: cleared by key or defeated.
                boolean cleared = data.isBunkerCleared(RaidData.bunkerKey(s.centerX(), s.centerZ()))
                        || data.isDefeatedBunker(i);
                int markerKind = cleared ? 4 : 0;
                // A stored y of Integer.MIN_VALUE is replaced by the surface height looked up at
                // the bunker center.
                int bunkerY = s.y() != Integer.MIN_VALUE ? s.y()
                        : loadedSurfaceY(raid, map, s.centerX(), s.centerZ());
                structures.add(new RaidSnapshotPayload.StructureView(s.centerX() - ox,
                        s.centerZ() - oz, bunkerY, s.tier(), 0, markerKind));
            }
            // World structures are not added here; they go through the fog block below.
        }
        // Minimap points of interest.
        List<RaidSnapshotPayload.PoiView> pois = new ArrayList<>();
        List<RaidSnapshotPayload.WantedPinView> wantedPins = new ArrayList<>();
        // Fog-of-war: world structures and POIs collected here pass through the
        // per-player discovery gate further down.
        List<RaidSnapshotPayload.StructureView> fogStructures = new ArrayList<>();
        WorldStructures.appendMarkers(
                raid, data, ox, oz, fogStructures);
        List<RaidSnapshotPayload.PoiView> fogPois = new ArrayList<>();
        if (ExfilCraftConfig.VANILLA_STRUCTURES_ENABLED.get())
            fogPois.addAll(PoiScanner.collect(raid, ox, oz));
        PoiScanner.appendSweptPois(raid, data, ox, oz, fogPois);
        RuinedPortals.appendPois(data, ox, oz, fogPois);
        FlagStands.appendPois(data, ox, oz, fogPois);
        StrongholdSite.appendPois(data, ox, oz, fogPois);
        WorldSchematics.appendPois(data, ox, oz, fogPois);
        // Trial Chamber elevators, fog-gated like the other world structures.
        if (ExfilCraftConfig.SHOW_TRIALS_ON_MAP.get()) {
            for (BlockPos trialTop : trialElevators(raid))
                fogPois.add(new RaidSnapshotPayload.PoiView(trialTop.getX() - ox, trialTop.getZ() - oz,
                        trialTop.getY(), "Trial Chamber", 0xFF5CD6C4));
        }
        // Quest NPCs that are meant to show on the map.
        for (QuestNpc n : data.questNpcs()) {
            NpcSpawnDef def = NpcSpawnDef.byId(n.id());
            if (def == null || !def.showOnMap()) continue;
            // Gate the marker on the quest groups it requires, if any.
            if (def != null) {
                // A new list is built because requiresQuest is appended to it. The marker shows
                // when the player has an active quest in any listed group; with no groups listed
                // it always shows.
                List<String> markerGate = new ArrayList<>(def.mapRequiresQuest());
                def.requiresQuest().ifPresent(markerGate::add);
                if (!markerGate.isEmpty()
                        && markerGate.stream().noneMatch(q -> QuestManager.hasActiveInGroup(player, q))) {
                    continue;
                }
            }
            String label = QuestActors.nameOf(n.id());
            int px = n.x(), pz = n.z(), py = n.y(), ring = 0;
            if (def != null && def.tracked()) {
                // Tracked NPCs: pin the live position when available instead of the spawn spot.
                BlockPos live = QuestNpcs.livePos(raid, n.id());
                if (live != null) { px = live.getX(); pz = live.getZ(); py = live.getY(); }
            } else if (def != null && def.area()) {
                // A negative marker radius is clamped to 0.
                ring = Math.max(0, def.markerRadius()); // area NPCs get a ring
            }
            pois.add(new RaidSnapshotPayload.PoiView(px - ox, pz - oz, py, label,
                    0xFF9B59B6, ring));
        }
        // Overworld contract villagers — pinned while their contract is active.
        if (map.overworldContent()) {
            List<RaidVillager> rvs = data.raidVillagers();
            int vw = data.villagerWindow();
            for (int i = 0; i < rvs.size(); i++) {
                // Contract quest ids depend on the map id, the villager's list index and the
                // current villager window.
                String qid = RaidVillagerQuests.questId(map.id(), i, vw);
                if (!QuestManager.hasActive(player, qid)) continue;
                RaidVillager rv = rvs.get(i);
                QuestDef qdef = QuestDefinitions.get(qid);
                String label = qdef != null ? qdef.displayName() : "Contract";
                pois.add(new RaidSnapshotPayload.PoiView(rv.x() - ox, rv.z() - oz, rv.y(),
                        label, 0xFF9B59B6, 0));
            }
        }

        // This viewer's own death markers.
        List<RaidSnapshotPayload.DeathView> residentDeaths = new ArrayList<>();
        for (ResidentDeath rd : data.residentDeaths()) {
            if (!player.getUUID().equals(rd.owner())) continue;
            residentDeaths.add(new RaidSnapshotPayload.DeathView(rd.x() - ox, rd.z() - oz, rd.y(), rd.name()));
        }
        // Drop everything outside the map frame.
        int half = Math.max(1, map.mapSize() / 2);
        zones.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        airDrops.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        tunnels.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        structures.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        pois.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        fogStructures.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        fogPois.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        residentDeaths.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        // While a village battle is unresolved, hide the plain village POIs near it.
        for (VillageSite vs : data.villageSites()) {
            if (vs.resolved() != 0) continue;
            int vx = vs.x() - ox, vz = vs.z() - oz;
            // Runs on fogPois before the fog gate, so a hidden village POI is sent neither as a
            // real marker nor as fog. The area is a square reaching 128 blocks each way from the
            // site on both axes.
            fogPois.removeIf(e -> isVillagePoi(e.label()) && Math.abs(e.x() - vx) <= 128 && Math.abs(e.z() - vz) <= 128);
        }

        // Without a map, withhold tunnels, points of interest and death markers.
        if (!hasMap) {
            tunnels.clear();
            pois.clear();
            residentDeaths.clear();
        }
        // Fog-of-war: discovered entries are sent as real markers, undiscovered ones
        // as a fog marker at the same spot (only with a map).
        UUID viewer = player.getUUID();
        for (RaidSnapshotPayload.StructureView sv : fogStructures) {
            // Discovery is looked up in absolute world coordinates, so the origin is added back.
            if (RaidDiscovery.isDiscovered(data, viewer, sv.x() + ox, sv.z() + oz))
                structures.add(sv);
            else if (hasMap)
                pois.add(fogMarker(sv.x(), sv.z(), sv.y()));
        }
        for (RaidSnapshotPayload.PoiView pv : fogPois) {
            if (RaidDiscovery.isDiscovered(data, viewer, pv.x() + ox, pv.z() + oz))
                pois.add(pv);
            else if (hasMap)
                pois.add(fogMarker(pv.x(), pv.z(), pv.y()));
        }
        // Temporary schematic markers.
        WorldSchematics.appendTempMarkers(
                data, ox, oz, half, pois);
        // Debug markers.
        for (DebugMarkers.Marker dm :
                DebugMarkers.all()) {
            int tx = dm.x() - ox, tz = dm.z() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, dm.y(), dm.label(), 0xFFFFFF00));
        }
        // Held treasure map: pin its target.
        BlockPos treasure = heldTreasureTarget(player);
        if (treasure != null) {
            int tx = treasure.getX() - ox, tz = treasure.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, treasure.getY(), "Treasure", 0xFFFF0000));
        }
        // Live trader marker, compass only.
        BlockPos trader = hasCompass ? RaidTraderManager.traderPos(raid) : null;
        if (trader != null) {
            int tx = trader.getX() - ox, tz = trader.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, trader.getY(), "Trader",
                        0xFF2ECC71, 0, "trader"));
        }
        // Live archeologist marker — same compass gate as the trader.
        BlockPos digger = hasCompass ? ArcheologistManager.archeologistPos(raid) : null;
        if (digger != null) {
            int tx = digger.getX() - ox, tz = digger.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, digger.getY(), "Archeologist",
                        0xFFC2894B, 0, "archeologist"));
        }
        // The Chest Merchant — same compass gate.
        BlockPos collector = hasCompass ? ChestCollectorManager.collectorPos(raid) : null;
        if (collector != null) {
            int tx = collector.getX() - ox, tz = collector.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, collector.getY(), "Chest Merchant",
                        0xFFE0A030, 0, "collector"));
        }
        // The Defector — same compass gate.
        BlockPos defector = hasCompass ? DefectorManager.defectorPos(raid) : null;
        if (defector != null) {
            int tx = defector.getX() - ox, tz = defector.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, defector.getY(), "Defector",
                        0xFF9B59B6, 0, "defector"));
        }
        // Monument markers, compass only.
        if (hasCompass)
            MonumentSite.appendPois(data, raid, player, ox, oz, pois);
        // Village battles — a marker while the battle is unresolved.
        for (VillageSite vs : data.villageSites()) {
            if (vs.resolved() != 0) continue;
            int vx = vs.x() - ox, vz = vs.z() - oz;
            if (Math.abs(vx) <= half && Math.abs(vz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(vx, vz, vs.y(), "Village Under Attack", 0xFFE74C3C));
        }
        // Wanted contracts in the inventory, one marker per target, inside the map frame.
        // Not gated by the compass.
        if (WantedManager.enabled()) {
            // A target is recorded before the binding check, so only the first contract item per
            // target, in slot order, is looked at. A later copy of the same target is skipped even
            // when the first one no longer binds.
            Set<UUID> ringed = new HashSet<>();
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                WantedContract.Info c =
                        WantedContract.infoOf(
                                player.getInventory().getItem(i));
                if (c == null || !ringed.add(c.target())) continue;
                // A contract that no longer binds stops being tracked.
                if (!WantedManager.contractBinds(
                        raid.getServer(), c)) {
                    // Building the snapshot also drops this target from the player's tracking.
                    WantedTracking.drop(player, c.target());
                    continue;
                }
                int wanteds = WantedManager.trackingLevelOf(
                        raid.getServer(), c.target());
                WantedTracking.Sample s =
                        WantedTracking.sampleFor(
                                player, c.target(), raid, wanteds);
                if (s == null) continue; // no sample available
                int wx = s.x() - ox, wz = s.z() - oz;
                if (Math.abs(wx) > half || Math.abs(wz) > half) continue; // outside the map frame
                // Exact tracking: a wanted pin at the target.
                if (WantedManager.tracksExactly(wanteds))
                    wantedPins.add(new RaidSnapshotPayload.WantedPinView(wx, wz, c.target(),
                            c.targetName()));
                // Otherwise an area ring of the tracking radius.
                else pois.add(new RaidSnapshotPayload.PoiView(wx, wz, Integer.MIN_VALUE,
                        "Wanted: " + c.targetName(), 0xFFFF3B30,
                        WantedManager.trackRadius(wanteds)));
            }
        }

        // The center chest: the portal marker with its status once discovered, a fog marker otherwise.
        BlockPos centerChest = centerChest(raid);
        if (centerChest != null) {
            int cx2 = centerChest.getX() - ox, cz2 = centerChest.getZ() - oz;
            if (Math.abs(cx2) <= half && Math.abs(cz2) <= half) {
                if (RaidDiscovery.isDiscovered(data, viewer, centerChest.getX(), centerChest.getZ()))
                    pois.add(new RaidSnapshotPayload.PoiView(cx2, cz2, centerChest.getY(),
                            "Deep Dark Portal\n" + deepDarkPortalStatus(raid.getServer()), 0xFF1FB2A6));
                else
                    pois.add(fogMarker(cx2, cz2, centerChest.getY()));
            }
        }
        // Terrain key — changes with each reset; 0 when terrain is disabled or no map is held.
        int terrainKey = terrainEnabled(raid) && hasMap ? (data.resetSalt() + 1) : 0;
        // Squadmates and placed markers.
        List<RaidSnapshotPayload.Mate> mates = new ArrayList<>();
        List<RaidSnapshotPayload.MarkerView> markerViews = new ArrayList<>();
        if (hasCompass) {
            List<ServerPlayer> matePlayers = new ArrayList<>();
            for (ServerPlayer p : raid.getServer().getPlayerList().getPlayers()) {
                // Only other players in this same raid level are candidates; the viewer is skipped
                // by reference.
                if (p == player || p.level() != raid) continue;
                if (!SquadManager.sameSquad(player.getUUID(), p.getUUID())) continue;
                matePlayers.add(p);
            }
            // Sort by UUID for a stable order.
            matePlayers.sort(Comparator.comparing(Entity::getUUID));

            // Placed markers, the viewer's own included, are sent only with the compass.
            BlockPos ownMarker = MARKERS.get(player.getUUID());
            // The viewer's own marker uses color -1.
            if (ownMarker != null)
                markerViews.add(new RaidSnapshotPayload.MarkerView(ownMarker.getX() - ox, ownMarker.getZ() - oz, -1));

            for (ServerPlayer p : matePlayers) {
                BlockPos mp = p.blockPosition();
                mates.add(new RaidSnapshotPayload.Mate(mp.getX() - ox, mp.getZ() - oz,
                        mp.getY(), p.getYRot(), SquadManager.colorOf(p.getUUID())));
                // A squadmate's placed marker, in their squad color.
                BlockPos mk = MARKERS.get(p.getUUID());
                if (mk != null) markerViews.add(new RaidSnapshotPayload.MarkerView(
                        mk.getX() - ox, mk.getZ() - oz, SquadManager.colorOf(p.getUUID())));
            }
        }

        // The player entry carries the absolute origin (ox, oz) next to its relative position.
        return new RaidSnapshotPayload(map.mapSize(), map.durationTicks(), data.elapsedTicks(),
                new RaidSnapshotPayload.Player(at.getX() - ox, at.getZ() - oz, at.getY(),
                        player.getYRot(), ox, oz),
                zones,
                new RaidSnapshotPayload.Extras(airDrops, tunnels, structures, pois,
                        terrainKey,
                        new RaidSnapshotPayload.Markers(ExfilCraftConfig.MAP_MARKER_SIZE.get(), mates, markerViews, residentDeaths),
                        wantedPins));
    }

    /**
     * The treasure target of the first filled map carrying one, searched in the player's
     * inventory first and then in their pocket; null if none does.
     */
    private static BlockPos heldTreasureTarget(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (!st.is(Items.FILLED_MAP)) continue;
            BlockPos pos = st.get(ModDataComponents.TREASURE_TARGET.get());
            if (pos != null) return pos;
        }
        for (ItemStack st : ModAttachments.getPocket(player).items) {
            if (st.is(Items.FILLED_MAP)) {
                BlockPos pos = st.get(ModDataComponents.TREASURE_TARGET.get());
                if (pos != null) return pos;
            }
        }
        return null;
    }

    /** The terrain-map payload for this raid level, keyed to the grid's reset salt + 1. Null when
     *  terrain mapping is off or the grid for the current salt is not cached yet. */
    public static RaidTerrainPayload terrainFor(ServerLevel raid) {
        if (!terrainEnabled(raid)) return null;
        RaidData data = RaidData.get(raid);
        // Makes sure a precompute is requested; the grid stays absent until it lands.
        precomputeTerrain(raid);
        RaidTerrainSampler.Grid grid =
                RaidTerrainSampler.cached(raid, data.resetSalt());
        if (grid == null) return null;
        return RaidTerrainPayload.fromGrid(
                data.resetSalt() + 1, grid);
    }

    private static boolean terrainEnabled(ServerLevel raid) {
        return ModDimensions.isRaidLevel(raid.dimension())
                && ExfilCraftConfig.TERRAIN_MAP_ENABLED.get();
    }

    private static RaidTerrainSampler.Theme terrainTheme(RaidMap map) {
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE))     return RaidTerrainSampler.Theme.NETHER;
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_END_TYPE))        return RaidTerrainSampler.Theme.END;
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE))   return RaidTerrainSampler.Theme.DEEP_DARK;
        return RaidTerrainSampler.Theme.OVERWORLD;
    }

    /**
     * Samples the generator's base height once on a background executor, so the noise router's
     * first-use initialisation is paid there rather than by the plan. Failures are only logged.
     */
    public static void warmNoiseRouter(ServerLevel raid) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        Identifier id = raid.dimension().identifier();
        // Generator and random state are captured on the calling thread. Only the sampling runs on
        // the background executor, and its result is discarded.
        Util.backgroundExecutor().execute(() -> {
            try {
                long t0 = System.nanoTime();
                gen.getBaseHeight(0, 0, Heightmap.Types.OCEAN_FLOOR_WG, raid, rs);
                ExfilCraft.LOGGER.info("Raid {}: terrain noise router warmed in {}ms, off the plan's critical path",
                        id, (System.nanoTime() - t0) / 1_000_000);
            } catch (Exception e) {
                ExfilCraft.LOGGER.warn("Raid {}: noise-router warm-up failed \u2014 the plan pays for it instead", id, e);
            }
        });
    }

    /**
     * Requests the terrain grid for this dimension's current reset salt, sampled over the window
     * at its effective origin with the map's size and the configured resolution. No-op when
     * terrain mapping is off.
     */
    public static void precomputeTerrain(ServerLevel raid) {
        if (!terrainEnabled(raid)) return;
        RaidData data = RaidData.get(raid);
        RaidMap map = mapForLevel(raid);
        int[] o = effectiveOrigin(map, data);
        RaidTerrainSampler.precompute(raid, data.resetSalt(),
                terrainTheme(map), o[0], o[1],
                map.mapSize(), ExfilCraftConfig.TERRAIN_MAP_RESOLUTION.get());
    }

    /** Advances the demand-driven builds of this dimension. */
    private static void tickDemandBuilds(ServerLevel raid, RaidData data) {
        DemandBuilds.tick(raid, data);
    }

    private static void broadcastHud(MinecraftServer server, ServerLevel raid, int remainingTicks) {
        // Negative remaining time is sent as 0.
        RaidHudPayload payload = new RaidHudPayload(true, Math.max(0, remainingTicks));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only players whose level is this very raid level receive it.
            if (p.level() == raid) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /**
     * The defeated bunker slot with the lowest tier (ties go to the lower slot); slots without a
     * known bunker rank last. Falls back to the lowest slot; -1 when nothing is defeated.
     */
    private static int lowestTierDefeatedBunker(RaidData data) {
        List<Bunker> bunkers = data.bunkers();
        int best = -1;
        int bestTier = Integer.MAX_VALUE;
        for (Integer integer : data.defeatedBunkers()) {
            int slot = integer;
            // Slots outside the current bunker list rank as Integer.MAX_VALUE, behind every known
            // tier.
            int tier = slot >= 0 && slot < bunkers.size() ? bunkers.get(slot).tier() : Integer.MAX_VALUE;
            // Ties go to the lower slot. When best is still -1, the tie clause also admits a slot
            // with an unknown bunker, so the first defeated slot is always taken. Example: slots 3
            // and 1 both at tier 2 give 1.
            if (tier < bestTier || (tier == bestTier && (best < 0 || slot < best))) {
                bestTier = tier;
                best = slot;
            }
        }
        if (best < 0) {
            for (Integer integer : data.defeatedBunkers()) {
                int slot = integer;
                if (best < 0 || slot < best) best = slot;
            }
        }
        return best;
    }

    /**
     * Tears the raid dimension down for a reset: waits for an unfinished plan worker, settles
     * window-end bookkeeping (telemetry, faction bounties, bunker progress), clears the per-raid
     * managers and, depending on the map, shifts the origin or bumps the seed salt while dropping
     * the planned content. Leaves the phase at RESETTING and returns the detached dimension's path.
     */
    private static Path beginReset(MinecraftServer server, ServerLevel raid, RaidData data, boolean windowEnded) {
        data.setElapsedTicks(0);
        RaidMap map = mapForLevel(raid);
        BuildTimer.abandon(map.id());
        BuildTimer.mark(map.id(), BuildTimer.Mark.RESET);
        // The entry is removed before waiting, so no later reset finds this worker again. The join
        // happens before any manager is cleared or the dimension detached, so the worker cannot
        // write into state that is being torn down.
        PendingPlan stale = PLANS.remove(map.id());
        if (stale != null && !stale.job().isDone()) {
            ExfilCraft.LOGGER.warn("Raid {} reset requested mid-plan \u2014 waiting for the plan worker so its writes cannot outlive the teardown",
                    map.id());
            try {
                stale.job().join();
            } catch (Exception e) {
                // Only waiting for the worker to stop; its outcome does not matter here.
            }
        }
        TemplateWarmup.cancel(server, map.id());
        if (windowEnded) {
            RaidTelemetry.onWindowEnd(raid, data, map);
            // Bounties are re-rolled only when an overworld-id map ends its window, so they change
            // once per such window rather than once per raid map.
            if (ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get() && "overworld".equals(map.id())) {
                FactionScoreData scores = FactionScoreData.get(server);
                FactionBountyData.get(server)
                        .reroll(server.overworld().getRandom(), server.overworld().getGameTime(),
                                f -> FactionBountyData.bountyChanceFor(f, scores));
            }
        }
        boolean shiftable = isShiftableMap(map);
        RaidTraderManager.clear(raid);
        ChestCollectorManager.clear(raid);
        ArcheologistManager.clear(raid);
        DefectorManager.clear(raid);
        DefectorTradeUses.clear(raid);
        RaidDiscovery.clear(raid);
        PoiScanner.clearSweepCache(raid);
        VanillaClaims.clear(raid);
        WorldSchematics.clearPlannedAssemblies(raid);
        // These per-dimension caches sit outside RaidData, so they are cleared explicitly.
        setTrialElevator(raid, null);
        setCenterChest(raid, null);
        data.setClearedBunkers(List.of());
        data.setDeferredBossChests(List.of());
        boolean centreMap = map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
        // Only a window that actually ran out settles bunker progress. A reset mid-window leaves
        // defeated bunkers as they are.
        if (windowEnded) {
            // Centre map with every boss down: grace raids count down one per window, and only
            // when none are left are all bunkers restored and the mother reset.
            if (centreMap && CenterObjective.allBossesDefeated(data)) {
                if (data.centerGraceRaids() > 0) {
                    data.setCenterGraceRaids(data.centerGraceRaids() - 1);
                    data.setBunkersRebuiltByFailure(false);
                } else {
                    data.setDefeatedBunkers(List.of());
                    data.setCenterMotherDefeated(false);
                    data.setBunkersRebuiltByFailure(false);
                }
            } else if (!data.bunkerProgressThisWindow()) {
                // No bunker progress this window: one defeated bunker is rebuilt.
                boolean repaid = false;
                // With nothing defeated there is nothing to rebuild, and the flag records false.
                if (!data.defeatedBunkers().isEmpty()) {
                    data.removeDefeatedBunker(lowestTierDefeatedBunker(data));
                    repaid = true;
                }
                data.setBunkersRebuiltByFailure(repaid);
            } else {
                data.setBunkersRebuiltByFailure(false);
            }
        }
        // Cleared on every reset, including ones where the window did not end, so the next window
        // starts with no progress.
        data.setBunkerProgressThisWindow(false);
        data.setWantedRaiderSeen(false);
        // A shiftable map with new-seed-per-reset off takes neither branch below. It keeps its
        // origin, reset salt and planned content.
        boolean reshift = shiftable && ExfilCraftConfig.NEW_SEED_PER_RESET.get();
        if (reshift) {
            // Must run before setOrigin: a Deep Dark pick reads the current origin from data to
            // avoid repeating it.
            int[] o1 = pickWindowOrigin(server, raid.getChunkSource().getGenerator(), map, data);
            data.setOrigin(o1[0], o1[1]);
            // The salt keys the terrain grid cache, so after this the grid sampled for the old
            // window is no longer returned by terrainFor.
            data.incrementResetSalt();
            data.setZones(List.of());
            data.setBunkers(List.of());
            data.setTunnels(List.of());
            data.setWorldStructures(List.of());
            data.setRuinedPortals(List.of());
            data.setWorldSchematics(List.of());
            data.setStrongholds(List.of());
            data.setMonuments(List.of());
            data.setScatterContainers(List.of());
            data.setBuriedCaches(List.of());
            data.setRescuePrisoners(List.of());
            data.setQuestNpcs(List.of());
            data.setVillageSites(List.of());
            data.setRaidVillagers(List.of());
            ContractSiteData.get(raid).clearAll();
            GolemEscort.onReset(raid);
        } else if (!shiftable) {
            // Non-shiftable maps cannot move their origin, so they get a fresh seed salt in the
            // registry instead, as well as the per-raid salt.
            RaidSeedRegistry.get(server).bumpSalt(map.id());
            data.incrementResetSalt();
            data.setZones(List.of());
            data.setBunkers(List.of());
            data.setTunnels(List.of());
            data.setWorldStructures(List.of());
            data.setRuinedPortals(List.of());
            data.setWorldSchematics(List.of());
            data.setStrongholds(List.of());
            data.setMonuments(List.of());
            data.setScatterContainers(List.of());
            data.setBuriedCaches(List.of());
            data.setRescuePrisoners(List.of());
            data.setQuestNpcs(List.of());
            data.setVillageSites(List.of());
            data.setFlagStands(List.of());
            GolemJailData.get(raid).clearAll();
            ContractSiteData.get(raid).clearAll();
        }
        // The phase is set before deferred and demand work are dropped and the level is detached.
        // The caller gets the detached path back to recreate the dimension.
        data.setPhase(RaidPhase.RESETTING);
        DeferredWork.clear(raid.dimension());
        DemandBuilds.clear(raid.dimension());
        Path dimPath = RaidReset.INSTANCE.detachAndClose(server, raid);
        ExfilCraft.LOGGER.info("Raid dimension {} torn down -> RESETTING (awaits recreate)",
                raid.dimension().identifier());
        return dimPath;
    }

    /** The next window's origin: a pending forced origin first, then a Deep Dark grid cell, else a shifted origin. */
    public static int[] pickWindowOrigin(MinecraftServer server, ChunkGenerator gen, RaidMap map, RaidData data) {
        // Removing the entry consumes it, so it applies to exactly one window. The array is
        // returned as given, without chunk snapping.
        int[] forced = FORCED_ORIGIN.remove(map.id());
        if (forced != null) {
            ExfilCraft.LOGGER.info("Region-shift: forced origin ({},{}) for map {} (one-shot, consumed)",
                    forced[0], forced[1], map.id());
            return forced;
        }
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            return pickDeepDarkCell(map, data);
        }
        return pickShiftOrigin(server, gen, map);
    }

    /** A random Deep Dark cell centre, re-rolled up to 16 times to avoid repeating the current origin. */
    private static int[] pickDeepDarkCell(RaidMap map, RaidData data) {
        int[][] cells = DeepDarkStructures.cellCenters(map.originX(), map.originZ());
        // With one cell or none there is nothing to choose between, so the map's own origin is
        // used.
        if (cells.length <= 1) {
            return new int[]{map.originX(), map.originZ()};
        }
        // With no current origin, MIN_VALUE matches no cell, so the first pick is kept.
        int lastX = data != null && data.hasOrigin() ? data.originX() : Integer.MIN_VALUE;
        int lastZ = data != null && data.hasOrigin() ? data.originZ() : Integer.MIN_VALUE;
        RandomSource rng = RandomSource.create();
        int[] pick = cells[rng.nextInt(cells.length)];
        // At most 16 re-rolls, so the current origin can still be picked again when cells are few.
        for (int t = 0; t < 16 && pick[0] == lastX && pick[1] == lastZ; t++) {
            pick = cells[rng.nextInt(cells.length)];
        }
        ExfilCraft.LOGGER.info("Deep Dark grid: next window origin -> cell ({},{}) of {}",
                pick[0], pick[1], cells.length);
        return pick;
    }

    /**
     * A random origin inside the map's outer box, snapped toward the map origin in chunk steps.
     * On the overworld with ocean avoidance enabled, candidates are tried until one stays within
     * the allowed ocean fraction (and, with the centre reward on, has a dry centre); otherwise the
     * driest candidate is used.
     */
    public static int[] pickShiftOrigin(MinecraftServer server, ChunkGenerator gen, RaidMap map) {
        int box = outerBoxSizeFor(map);
        // Keeps the whole map inside the outer box. Example: box 4096 and map size 1024 give range
        // 1536, so offsets fall in [-1536, 1536].
        int range = box / 2 - map.mapSize() / 2;
        if (range <= 0) {
            return new int[]{map.originX(), map.originZ()};
        }
        RandomSource rng = RandomSource.create();
        boolean overworld = map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
        boolean avoidOcean = overworld && ExfilCraftConfig.RAID_AVOID_OCEAN.get()
                && gen instanceof NoiseBasedChunkGenerator;
        if (!avoidOcean) {
            int dx = rng.nextInt(range * 2 + 1) - range;
            int dz = rng.nextInt(range * 2 + 1) - range;
            return snapOriginToChunk(map.originX() + dx, map.originZ() + dz, map);
        }
        NoiseBasedChunkGenerator noiseGen = (NoiseBasedChunkGenerator) gen;
        NoiseGeneratorSettings settings = noiseGen.generatorSettings().value();
        HolderGetter<NormalNoise.NoiseParameters> noiseLookup = server.registryAccess().lookupOrThrow(Registries.NOISE);
        long worldSeed = server.overworld().getSeed();
        // A separate random state built from the overworld seed and the generator settings, not
        // the raid level's own state.
        RandomState rand = RandomState.create(settings, noiseLookup, worldSeed);
        BiomeSource bs = gen.getBiomeSource();
        int sea = settings.seaLevel();
        double maxOcean = ExfilCraftConfig.RAID_MAX_OCEAN_FRACTION.get();
        int tries = 24;
        int res = 12;
        boolean needCenterDry = ExfilCraftConfig.CENTER_REWARD_ENABLED.get();
        int bx = map.originX();
        int bz = map.originZ();
        // Starts above the largest possible fraction of 1.0, so the first candidate sampled always
        // becomes the fallback.
        double best = 2.0;
        for (int i = 0; i < tries; i++) {
            int ox = map.originX() + rng.nextInt(range * 2 + 1) - range;
            int oz = map.originZ() + rng.nextInt(range * 2 + 1) - range;
            double frac = RaidTerrainSampler.oceanFraction(gen, rand, bs, sea, ox, oz, map.mapSize(), res);
            // The dry-centre test runs only after the cheaper ocean-fraction test passes.
            if (frac <= maxOcean && (!needCenterDry || centerIsDry(gen, rand, bs, sea, ox, oz, server.overworld()))) {
                ExfilCraft.LOGGER.info("Region-shift: origin ({},{}) -> {}% ocean (<= {}%){} after {} tries",
                        ox, oz, Math.round(frac * 100.0), Math.round(maxOcean * 100.0),
                        needCenterDry ? " + dry centre" : "", i + 1);
                return snapOriginToChunk(ox, oz, map);
            }
            if (frac < best) {
                best = frac;
                bx = ox;
                bz = oz;
            }
        }
        ExfilCraft.LOGGER.info("Region-shift: no origin <= {}% ocean in {} tries; driest ({},{}) at {}%",
                Math.round(maxOcean * 100.0), tries, bx, bz, Math.round(best * 100.0));
        return snapOriginToChunk(bx, bz, map);
    }

    private static int[] snapOriginToChunk(int ox, int oz, RaidMap map) {
        return new int[]{snapTowardCenter(ox, map.originX()), snapTowardCenter(oz, map.originZ())};
    }

    /** Rounds the offset from {@code center} to a multiple of 16, truncating toward the centre. */
    private static int snapTowardCenter(int coord, int center) {
        int off = coord - center;
        // Integer division truncates toward zero, so the offset moves toward the centre and the
        // result stays inside the range. Example: -37 becomes -32 and 37 becomes 32. The result is
        // chunk-aligned only if the centre is.
        off = off / 16 * 16;
        return center + off;
    }

    /**
     * True when the 64-block area around the origin is at most 10% ocean and the centre column
     * plus eight columns on each of two rings (radius 16 and 34) lie above sea level.
     */
    private static boolean centerIsDry(ChunkGenerator gen, RandomState rand, BiomeSource bs, int sea, int ox, int oz,
            LevelHeightAccessor heightAccessor) {
        if (RaidTerrainSampler.oceanFraction(gen, rand, bs, sea, ox, oz, 64, 6) > 0.1) {
            return false;
        }
        if (!dryColumn(gen, rand, heightAccessor, sea, ox, oz)) {
            return false;
        }
        for (int r : new int[]{16, 34}) {
            for (int a = 0; a < 8; a++) {
                // Eight points 45 degrees apart. Example: radius 34 at a=1 gives round(24.04) = 24
                // on both axes.
                int x = ox + (int) Math.round(Math.cos(a * Math.PI / 4.0) * r);
                int z = oz + (int) Math.round(Math.sin(a * Math.PI / 4.0) * r);
                if (!dryColumn(gen, rand, heightAccessor, sea, x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean dryColumn(ChunkGenerator gen, RandomState rand, LevelHeightAccessor ha, int sea, int x,
            int z) {
        // Strictly above sea level: a column whose base height equals the sea level counts as wet.
        return gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, ha, rand) > sea;
    }

    /** A light-grey "?" marker for a fogged spot. */
    static RaidSnapshotPayload.PoiView fogMarker(int relX, int relZ, int y) {
        return new RaidSnapshotPayload.PoiView(relX, relZ, y, "?", -3355444);
    }

    /** Replaces this dimension's elevator tops with {@code top}, or clears them when null. */
    static void setTrialElevator(ServerLevel raid, BlockPos top) {
        if (top == null) TRIAL_ELEVATORS.remove(dimKey(raid));
        else TRIAL_ELEVATORS.put(dimKey(raid), new CopyOnWriteArrayList<>(List.of(top)));
    }

    /** Adds one elevator top for this dimension, skipping duplicates. */
    static void addTrialElevator(ServerLevel raid, BlockPos top) {
        if (top == null) return;
        List<BlockPos> list = TRIAL_ELEVATORS.computeIfAbsent(dimKey(raid),
                k -> new CopyOnWriteArrayList<>());
        if (!list.contains(top)) list.add(top);
    }

    /** Trial-chamber elevator tops in this dimension. */
    static List<BlockPos> trialElevators(ServerLevel raid) {
        // The live list is returned, not a copy. Callers get an empty immutable list when none was
        // recorded.
        return TRIAL_ELEVATORS.getOrDefault(dimKey(raid), List.of());
    }

    /** Keyed per dimension; null clears it. */
    public static void setCenterChest(ServerLevel raid, BlockPos pos) {
        if (pos == null) CENTER_CHEST.remove(dimKey(raid));
        else CENTER_CHEST.put(dimKey(raid), pos);
    }

    static BlockPos centerChest(ServerLevel raid) {
        return CENTER_CHEST.get(dimKey(raid));
    }

    private static String dimKey(ServerLevel raid) {
        // The full namespaced identifier, so levels that share a path in different namespaces keep
        // separate entries.
        return raid.dimension().identifier().toString();
    }

    public static List<BlockPos> allFogPositions(ServerLevel raid, RaidData data) {
        List<BlockPos> out = new ArrayList<>();
        for (RaidDiscovery.FogSpot s : fogEligiblePositions(raid, data)) out.add(s.pos());
        return out;
    }

    /** Every fog-eligible spot whose {@link RaidDiscovery.FogSpot} kind equals {@code kind}. */
    public static List<BlockPos> fogPositionsOfKind(ServerLevel raid, RaidData data, String kind) {
        List<BlockPos> out = new ArrayList<>();
        for (RaidDiscovery.FogSpot s : fogEligiblePositions(raid, data))
            if (kind.equals(s.kind())) out.add(s.pos());
        return out;
    }


    /*
     * Raid state is kept in static maps that last for the life of the process. A restart or
     * resetSessionState empties them.
     */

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
                if (getsBunkers(mapForLevel(raid))) registerBunkerBuilds(raid, data, mapForLevel(raid), false);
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
        RaidMap map = mapForLevelPublic(level);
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

  /**
   * Plan-time finder: a random column in the play square seated on the generator's noise ground,
   * so no chunk is generated. A column under water is skipped, or with {@code overWaterOk} seated
   * on the water's surface.
   */
  public static PlacementPicker.SurfaceFinder noiseSurfaceFinder(ServerLevel raid, boolean overWaterOk,
      RandomSource rng) {
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    return (level, ox, oz, half) -> {
      int x = ox + rng.nextInt(half * 2 + 1) - half;
      int z = oz + rng.nextInt(half * 2 + 1) - half;
      int floor = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
      if (floor <= level.getMinY()) {
        return null;
      }
      // Noise terrain holds only stone, fluid and air, so a surface above the floor is fluid.
      int surface = gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
      if (surface > floor) {
        return overWaterOk ? new BlockPos(x, surface, z) : null;
      }
      return new BlockPos(x, floor, z);
    };
  }

  /** Plan-time End finder: a random column's noise ground, skipping the void and the central
   *  island (within 200 blocks of the world origin), as {@link #endColumnSurface} does live. */
  public static PlacementPicker.SurfaceFinder endNoiseSurfaceFinder(ServerLevel raid, RandomSource rng) {
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    return (level, ox, oz, half) -> {
      int x = ox + rng.nextInt(half * 2 + 1) - half;
      int z = oz + rng.nextInt(half * 2 + 1) - half;
      if ((long) x * x + (long) z * z < (long) END_CENTRAL_CLEAR_RADIUS * END_CENTRAL_CLEAR_RADIUS) {
        return null;
      }
      int h = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
      return h <= level.getMinY() ? null : new BlockPos(x, h, z);
    };
  }

  /** Plan-time finder for the schematic scatter: on the Overworld water columns are kept (water
   *  builds take them), elsewhere the map's plan finder. */
  public static PlacementPicker.SurfaceFinder scatterNoiseSurfaceFinder(ServerLevel raid, RaidMap map,
      RandomSource rng) {
    if (isOverworldMap(map)) {
      return noiseSurfaceFinder(raid, true, rng);
    }
    return planSurfaceFinder(raid, map, rng);
  }

  /** Build-time finder for the schematic scatter: on the Overworld a surface that may be open
   *  water, elsewhere the map's litter finder. */
  public static PlacementPicker.SurfaceFinder scatterSurfaceFinder(RaidMap map) {
    if (isOverworldMap(map)) {
      return (level, ox, oz, half) -> surfacePos(level, ox, oz, half, true);
    }
    return litterSurfaceFinder(map);
  }

  /** Whether the column can be read from the live level: on the server thread with its chunk
   *  loaded. Elsewhere (the plan worker, an absent chunk) the generator's noise is read, so a
   *  check never loads a chunk. */
  private static boolean readsLive(ServerLevel level, int x, int z) {
    return level.getServer().isSameThread() && level.hasChunk(x >> 4, z >> 4);
  }

  /** Ground height of a column for the footprint checks, or {@link #WET} when fluid covers it or
   *  {@link #VOID} when it has no ground. */
  private static int footprintColumnY(ServerLevel level, ChunkGenerator gen, RandomState rs, int x, int z) {
    if (readsLive(level, x, z)) {
      int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
      if (floor <= level.getMinY()) {
        return VOID;
      }
      if (!level.getFluidState(new BlockPos(x, floor, z)).isEmpty()) {
        return WET;
      }
      return groundY(level, x, z);
    }
    int floor = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
    if (floor <= level.getMinY()) {
      return VOID;
    }
    return gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs) > floor ? WET : floor;
  }

  /** Whether a 3x3 grid over the footprint is all dry ground within {@code tol} of itself, or
   *  with {@code wetOk} whether its dry samples are (wet ones are skipped). */
  private static boolean flatFootprint(ServerLevel level, ChunkGenerator gen, RandomState rs, int x, int z,
      int extent, int tol, boolean wetOk) {
    int reach = Math.max(0, extent);
    int step = Math.max(1, reach);
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int dx = -reach; dx <= reach; dx += step) {
      for (int dz = -reach; dz <= reach; dz += step) {
        int h = footprintColumnY(level, gen, rs, x + dx, z + dz);
        if (h == WET) {
          if (wetOk) {
            continue;
          }
          return false;
        }
        min = Math.min(min, h);
        max = Math.max(max, h);
      }
    }
    // With every sample wet (only possible with wetOk) nothing is uneven.
    return min > max || max - min <= tol;
  }

  /**
   * Footprint gate for builds that need flat, dry ground: a 3x3 grid over the footprint must be
   * dry and within the configured flatness (a wider tolerance on End islands); the lighter check
   * looks only at the centre column.
   */
  public static PlacementPicker.FootprintValidator flatDryValidator(ServerLevel raid) {
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    int tol = isEndMap(mapForLevel(raid)) ? END_FOOTPRINT_FLATNESS_TOL : footprintFlatnessTol();
    return new PlacementPicker.FootprintValidator() {
      @Override public boolean acceptable(ServerLevel level, int x, int z, int extent) {
        return flatFootprint(level, gen, rs, x, z, extent, tol, false);
      }
      @Override public boolean dry(ServerLevel level, int x, int z, int extent) {
        return footprintColumnY(level, gen, rs, x, z) != WET;
      }
    };
  }

  /**
   * {@link #flatDryValidator(ServerLevel)} plus the sprawl around it (an outpost's camp and
   * fences): on eight bearings {@code reach} blocks out the ground must sit within {@code tol} of
   * the centre, and at most one sample in {@link #SPRAWL_WET_FRACTION} may be wet.
   */
  public static PlacementPicker.FootprintValidator flatDryValidator(ServerLevel raid, int reach, int tol) {
    PlacementPicker.FootprintValidator footprint = flatDryValidator(raid);
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    return new PlacementPicker.FootprintValidator() {
      @Override public boolean acceptable(ServerLevel level, int x, int z, int extent) {
        if (!footprint.acceptable(level, x, z, extent)) {
          return false;
        }
        // The footprint check passed, so the centre is dry.
        int centre = footprintColumnY(level, gen, rs, x, z);
        int wet = 0;
        int samples = 8;
        for (int i = 0; i < samples; i++) {
          double a = 2 * Math.PI * i / samples;
          int h = footprintColumnY(level, gen, rs,
              x + (int) Math.round(Math.cos(a) * reach), z + (int) Math.round(Math.sin(a) * reach));
          if (h == WET) {
            wet++;
          } else if (Math.abs(h - centre) > tol) {
            return false;
          }
        }
        // With 8 samples and a fraction of 4, two wet samples pass and three do not.
        return wet * SPRAWL_WET_FRACTION <= samples;
      }
      @Override public boolean dry(ServerLevel level, int x, int z, int extent) {
        return footprint.dry(level, x, z, extent);
      }
    };
  }

  /**
   * Footprint gate for the Overworld schematic scatter: a submerged centre passes (water builds
   * take it and check their own depth), any other footprint must be flat and dry.
   */
  public static PlacementPicker.FootprintValidator scatterValidator(ServerLevel raid) {
    PlacementPicker.FootprintValidator land = flatDryValidator(raid);
    return new PlacementPicker.FootprintValidator() {
      @Override public boolean acceptable(ServerLevel level, int x, int z, int extent) {
        return isSubmergedColumn(level, x, z) || land.acceptable(level, x, z, extent);
      }
    };
  }

  /**
   * Footprint gate for builds that may stand over water (ruins): the dry part of the footprint
   * must be flat, wet columns are tolerated. End islands keep the island check, since their void
   * columns read like wet ones.
   */
  public static PlacementPicker.FootprintValidator waterTolerantValidator(ServerLevel raid) {
    if (isEndMap(mapForLevel(raid))) {
      return endIslandValidator(raid);
    }
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    int tol = footprintFlatnessTol();
    return (level, x, z, extent) -> flatFootprint(level, gen, rs, x, z, extent, tol, true);
  }

  /** Blocks of water over the column's bed, 0 for a dry column. Live where the chunk is loaded on
   *  the server thread, else from the generator's noise (safe on the plan worker). */
  public static int waterDepthAt(ServerLevel raid, int x, int z) {
    if (readsLive(raid, x, z)) {
      int floor = raid.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
      if (floor <= raid.getMinY() || !raid.getFluidState(new BlockPos(x, floor, z)).is(FluidTags.WATER)) {
        return 0;
      }
      return raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - floor;
    }
    ChunkGenerator gen = raid.getChunkSource().getGenerator();
    RandomState rs = raid.getChunkSource().randomState();
    int floor = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, raid, rs);
    if (floor <= raid.getMinY()) {
      return 0;
    }
    return Math.max(0, gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, raid, rs) - floor);
  }

  /** Whether the column stands under at least {@link #WATER_MIN_DEPTH} blocks of water. */
  public static boolean isSubmergedColumn(ServerLevel raid, int x, int z) {
    return waterDepthAt(raid, x, z) >= WATER_MIN_DEPTH;
  }

  /**
   * Stamp-time seat of a water build near (x, z): the column itself, else the first fit on rings
   * every 4 blocks out to 24 on 16 bearings. A surface seat is the first air above the water, a
   * sunk one the lowest water block on the bed. Null when no column nearby is deep enough.
   */
  public static @Nullable BlockPos waterSiteColumn(ServerLevel raid, int x, int z, boolean surfaceSeat) {
    BlockPos at = waterSeatAt(raid, x, z, surfaceSeat);
    if (at != null) {
      return at;
    }
    for (int r = SITE_NUDGE_STEP; r <= SITE_NUDGE_RADIUS; r += SITE_NUDGE_STEP) {
      for (int i = 0; i < SITE_NUDGE_HEADINGS; i++) {
        double a = 2 * Math.PI * i / SITE_NUDGE_HEADINGS;
        BlockPos p = waterSeatAt(raid, x + (int) Math.round(Math.cos(a) * r),
            z + (int) Math.round(Math.sin(a) * r), surfaceSeat);
        if (p != null) {
          return p;
        }
      }
    }
    return null;
  }

  /** The seat of one column (see {@link #waterSiteColumn}), or null when it is dry, shallower than
   *  {@link #WATER_MIN_DEPTH} or has no bed within {@link #WATER_SEABED_PROBE} blocks. */
  private static @Nullable BlockPos waterSeatAt(ServerLevel level, int x, int z, boolean surfaceSeat) {
    level.getChunk(x >> 4, z >> 4);   // must be loaded before the heightmap query
    // The heightmap counts fluid, so its top is the first block above the water.
    int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, top - 1, z);
    if (!level.getFluidState(m).is(FluidTags.WATER)) {
      return null;
    }
    int limit = Math.max(level.getMinY() + 1, top - WATER_SEABED_PROBE);
    int y = top - 1;
    // Waterlogged plants carry water too, so kelp and seagrass count as water here.
    while (y > limit && level.getFluidState(m.set(x, y - 1, z)).is(FluidTags.WATER)) {
      y--;
    }
    if (y <= limit || top - y < WATER_MIN_DEPTH) {
      return null;
    }
    return surfaceSeat ? new BlockPos(x, top, z) : new BlockPos(x, y, z);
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
      // Counts only living players whose current level is this raid level: a dead player stays in
      // the level until they respawn.
      if (p.level() == raid && p.isAlive()) {
        n++;
      }
    }
    return n;
  }
}
