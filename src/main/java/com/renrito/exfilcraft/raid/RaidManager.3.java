package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.block.DeepDarkPortalBlock;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.DeepDarkChannel;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.extraction.ExtractionPortalBlock;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jspecify.annotations.Nullable;

/**
 * Orchestrates the raid lifecycle.
 */
public final class RaidManager {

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
}
