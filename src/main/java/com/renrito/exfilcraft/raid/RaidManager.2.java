package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.AbstractMiniEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.item.Contract;
import com.renrito.exfilcraft.network.RaidCountdownPayload;
import com.renrito.exfilcraft.network.RaidHudPayload;
import com.renrito.exfilcraft.network.RaidTerrainPayload;
import com.renrito.exfilcraft.network.RaidWindowBox;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.ResidentDeploy;
import com.renrito.exfilcraft.squad.SquadHome;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Raid deployment, first-deploy layout generation and the per-map geometry
 * helpers (origins, window boxes, world border).
 */
public final class RaidManager {
    /** Deploys still walking their join countdown, keyed by player. */
    private static final Map<UUID, PendingDeploy> PENDING_DEPLOYS;
    /** Home owner each player deployed from, keyed by player. */
    private static final Map<UUID, UUID> DEPLOYED_FROM_HOME;
    /** Overworld game time at which each player entered the raid. */
    private static final Map<UUID, Long> DEPLOY_TICK;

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

    /** Public accessor for {@link #mapForLevel}. */
    public static RaidMap mapForLevelPublic(ServerLevel raid) {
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
     * A deploy walking its join countdown. {@code raidDim} is re-resolved at
     * fire time. {@code awaiting} holds the residents still asleep and
     * {@code heldTicks} counts ticks held waiting for them.
     */
    private record PendingDeploy(ResourceKey<Level> raidDim, BlockPos target,
            int ticksLeft, Set<UUID> awaiting, int heldTicks) { }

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
}
