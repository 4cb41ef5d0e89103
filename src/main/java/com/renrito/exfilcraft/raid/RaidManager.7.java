package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.DeepDarkStructures;
import com.renrito.exfilcraft.dimension.RaidSeedRegistry;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionScoreData;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RaidManager {
    /** One-shot origin overrides per map id, consumed by the next {@link #pickWindowOrigin}. */
    private static final Map<String, int[]> FORCED_ORIGIN;

    /** Running plan workers per map id, so a reset can wait for an unfinished one. */
    private static final Map<String, PendingPlan> PLANS;

    /** Trial-chamber elevator tops per dimension key. */
    private static final Map<String, List<BlockPos>> TRIAL_ELEVATORS;

    /** Centre chest position per dimension key. */
    private static final Map<String, BlockPos> CENTER_CHEST;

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

    /** A map's running plan worker; {@code firstWindow} marks a plan for the map's first window. */
    private record PendingPlan(CompletableFuture<Void> job,
                               boolean firstWindow) {}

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

}
