package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.extraction.PortalFrame;
import com.renrito.exfilcraft.pet.CompanionTracker;
import com.renrito.exfilcraft.pet.PetTravel;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

public final class RaidManager {
	private static final Set<String> FORCE_END_PENDING;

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

	private record PendingReset(String mapId, CompletableFuture<Void> io) {}

	private static final ExecutorService RESET_IO;
	private static final Map<String, PendingReset> PENDING_RESETS;
	private static final Set<String> FAILED_TEARDOWNS;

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

	private record Warmup(List<ChunkPos> chunks, long deadlineGameTime, boolean planFresh) { }

	private static final Map<String, Warmup> WARMUPS;
	private static final Map<String, PendingPlan> PLANS;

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

}
