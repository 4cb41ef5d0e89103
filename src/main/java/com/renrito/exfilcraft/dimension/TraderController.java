package com.renrito.exfilcraft.dimension;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.entity.ResidentRaidGoals;
import com.renrito.exfilcraft.events.TraitAttributeHandler;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.ResidentSquad;
import com.renrito.exfilcraft.util.NpcWater;
import com.renrito.exfilcraft.villager.ButcherWork;
import com.renrito.exfilcraft.villager.CartographerWork;
import com.renrito.exfilcraft.villager.FarmerWork;
import com.renrito.exfilcraft.villager.FishermanWork;
import com.renrito.exfilcraft.villager.GatherWork;
import com.renrito.exfilcraft.villager.ShepherdWork;
import com.renrito.exfilcraft.villager.WorkSite;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the trader villagers and the plot residents of the home levels doing
 * something. Once a second it walks each trader through a short list of priorities:
 *
 * <ol>
 *   <li>A player is talking to it: stand still and look at them.</li>
 *   <li>It has been summoned by a player or called to a bell: walk there and stand close.</li>
 *   <li>Otherwise stroll around its anchor inside its plot.</li>
 * </ol>
 *
 * Residents get a longer list:
 *
 * <ul>
 *   <li>Eating or fighting: leave it be.</li>
 *   <li>Answer a summons or a bell.</li>
 *   <li>Stand still for a player talking to it.</li>
 *   <li>At night: stow its cargo, eat, then walk to a free bed and sleep, unless a
 *       monster is near the bed or the plot was disturbed recently.</li>
 *   <li>Walk to food on the ground, or take a meal.</li>
 *   <li>Hungry with nothing to eat: beg beside a player on the plot.</li>
 *   <li>Too tired: stroll instead of working.</li>
 *   <li>Otherwise work: farming, butchering, shepherding, fishing, gathering or
 *       cartography, then stowing idle cargo.</li>
 *   <li>Otherwise stroll within its plot, or around its job station.</li>
 * </ul>
 */
public final class TraderController {

	private static final int INTERVAL = 20; // once every 20 ticks = once a second
	/** Walk speed for ambling between spots. */
	private static final double SPEED = 0.5;
	private static final double FOOD_SPEED = 0.65;
	private static final double BED_SPEED = 0.65;
	private static final double GATHER_SPEED = 0.75;
	private static final double SUMMON_SPEED = 0.75;
	/** How close (squared, horizontal) to the bell counts as having arrived. */
	private static final double GATHER_REACH_SQR = 3.0 * 3.0;
	/** How close (squared, horizontal) to the summoning player counts as having arrived. */
	private static final double SUMMON_ARRIVED_SQR = 4.0 * 4.0;
	/** How close (squared) a begging resident stands to the player. */
	private static final double BEG_STANDOFF_SQR = 3.0 * 3.0;
	/** Vertical tolerance for counting as arrived at a bell, a player or a caller. */
	private static final double SAME_LEVEL = 3.0;
	/**
	 * Resting begins at 12,000 ticks into the day and ends at 10, read against the time of day.
	 */
	private static final long REST_FROM = 12_000L;
	private static final long REST_UNTIL = 10L;
	private static final long DAY_LENGTH_TICKS = 24_000L;
	/** How close counts as "on the bed" before the villager lies down. */
	private static final double BED_REACH_SQR = 2.5 * 2.5;
	/** A hostile within this many blocks of the bed keeps the resident up. */
	private static final double MONSTER_NEAR = 6.0;

	/**
	 * How long a plot has to stay quiet, in game ticks, after a disturbance before a resident
	 * goes to sleep.
	 */
	private static final int MONSTER_SETTLE_TICKS = 5 * 20;

	// --- Strolling ------------------------------------------------------------------
	/** Random spots tried per stroll decision before waiting out the cooldown. */
	private static final int STROLL_TRIES = 3;
	/** How long to wait before trying again after a round of failed stroll attempts. */
	private static final int STROLL_RETRY_TICKS = 3 * 20;
	/** How close to a stroll target counts as having arrived. */
	private static final double STROLL_ARRIVED = 2.0;
	/** Vertical reach when looking for a standable spot in a stroll target's column. */
	private static final int STROLL_Y_REACH = 6;
	/** Idle gap between strolls, randomized so the plot does not sway in lockstep. */
	private static final int IDLE_MIN = 10 * 20;
	private static final int IDLE_MAX = 30 * 20;

	private static final String K_MIN_X = "exfilcraft:plotMinX";
	private static final String K_MAX_X = "exfilcraft:plotMaxX";
	private static final String K_MIN_Z = "exfilcraft:plotMinZ";
	private static final String K_MAX_Z = "exfilcraft:plotMaxZ";
	/** The column a trader's roaming is centred on. */
	public static final String K_ANCHOR_X = "exfilcraft:traderAnchorX";
	public static final String K_ANCHOR_Z = "exfilcraft:traderAnchorZ";
	private static final String K_NEXT_STROLL = "exfilcraft:nextStroll";

	/** A villager's roam radius from its anchor, clamped to the plot box. A resident with a
	 * job station is leashed to the station instead (see clampToJob). */
	public static final int WANDER_RADIUS = 10;

	/** How far a talking player may be from the villager before the talk ends. */
	private static final double TALK_RANGE_SQR = 8.0 * 8.0;
	/** The longest a talk lasts, in ticks. */
	private static final int TALK_MAX_TICKS = 5 * 60 * 20;

	private record Talk(UUID villager, long expiresAt) {
	}

	/**
	 * One entry per player UUID. Entries are removed by stopTalking or swept by talkingPlayer once
	 * the player leaves, walks more than 8 blocks away or the talk expires.
	 */
	private static final Map<UUID, Talk> TALKING = new ConcurrentHashMap<>();
	/** The overworld's game time at the last tick, read by {@link #startTalking}. */
	private static volatile long clock = 0L;
	private static int counter = 0;

	private TraderController() {
	}

	/** The player is talking to the villager: it stays still facing them until they walk away, the talk expires, or {@link #stopTalking}. */
	public static void startTalking(UUID player, UUID villager) {
		// Keyed by player, so each player talks to one villager at a time and a second call
		// replaces the first. Expiry is TALK_MAX_TICKS = 6,000 ticks (five minutes) after the
		// call.
		TALKING.put(player, new Talk(villager, clock + TALK_MAX_TICKS));
	}

	public static void stopTalking(UUID player) {
		TALKING.remove(player);
	}

	public static void tick(MinecraftServer server) {
		clock = server.overworld().getGameTime();
		// The clock is refreshed on every server tick, before the once-a-second gate, so
		// startTalking always stamps expiry against the current game time.
		if (++counter % INTERVAL != 0) {
			return;
		}
		for (ServerLevel level : server.getAllLevels()) {
			if (!ModDimensions.isHomeLevel(level.dimension()))
				continue;
			PlotResidents.upgradeLegacyPlotVillagers(level);
			PlotResidents.adoptStrays(server, level);
			List<? extends Villager> traders = level.getEntities(EntityTypeTest.forClass(Villager.class),
					HomeDimensionManager::isTrader);
			// Discard duplicate traders: keep the first one found per plot (keyed by the plot's
			// corner), or per 256-block cell for traders not yet stamped with plot bounds.
			Map<String, Villager> kept = new HashMap<>();
			for (Villager v : traders) {
				if (!v.isAlive())
					continue;
				CompoundTag tag = v.getPersistentData();
				// A stamped trader is keyed by its plot's min corner. An unstamped one is keyed by
				// its 256-block cell: x = 300 gives 300 >> 8 = 1, and x = -1 gives -1 because the
				// shift rounds down.
				String key = tag.contains(K_MIN_X)
						? tag.getIntOr(K_MIN_X, 0) + ":" + tag.getIntOr(K_MIN_Z, 0)
						: "u:" + (v.getBlockX() >> 8) + ":" + (v.getBlockZ() >> 8);
				// putIfAbsent keeps the first villager found for a key. Every later one with the
				// same key is discarded, so at most one trader per plot or cell reaches the loop
				// below.
				Villager prev = kept.putIfAbsent(key, v);
				if (prev != null)
					v.discard();
			}
			for (Villager v : kept.values()) {
				HomeDimensionManager.healTraderAi(v);
				if (v instanceof PlotVillagerEntity traderPv)
					traderPv.setTraderLook(true);
				// talkingPlayer also sweeps finished talks out of TALKING.
				ServerPlayer talker = talkingPlayer(server, level, v);
				if (talker != null) {
					// Stand still and look at the talker while they are talking.
					v.getNavigation().stop();
					faceToward(v, talker.getX(), talker.getZ());
					continue;
				}
				// A summons or a bell call takes precedence over wandering.
				if (v instanceof PlotVillagerEntity worker && (answerSummons(level, worker) || gather(level, worker)))
					continue;
				wander(level, v);
			}
			for (Villager v : level.getEntities(EntityTypeTest.forClass(Villager.class), PlotResidents::isResident)) {
				if (!v.isAlive())
					continue;
				boolean turningIn = false; // bedding down: no work tick
				HomeDimensionManager.healTraderAi(v);
				if (v instanceof PlotVillagerEntity enlisted) {
					enlisted.setTraderLook(false);
					ResidentSquad.healEnlistment(server, enlisted);
					if (enlisted.isEating()) {
						v.getNavigation().stop();
						enlisted.note("eating");
						continue;
					}
					// A resident in a fight is left to finish it.
					if (enlisted.inCombat()) {
						enlisted.note("fighting off a monster");
						continue;
					}
				}
				if (v instanceof PlotVillagerEntity called && answerSummons(level, called))
					continue;
				if (v instanceof PlotVillagerEntity caller && gather(level, caller)) {
					caller.note("gathering at the bell");
					continue;
				}
				// Asleep residents do not converse.
				ServerPlayer talker = v.isSleeping() ? null : talkingPlayer(server, level, v);
				if (talker != null) {
					// Freeze the movement and look at the talker.
					v.getNavigation().stop();
					faceToward(v, talker.getX(), talker.getZ());
					TraitAttributeHandler.refreshResident(v);
					if (v instanceof PlotVillagerEntity talkee)
						talkee.note("being talked to");
					continue;
				}
				if (v instanceof PlotVillagerEntity turner) {
					// A bed is looked up only at night for an awake resident. By day, or while
					// asleep, the night bed is set to null. turningIn, which blocks the work tick
					// further down, is true for a sleeper or for anyone with a bed to go to.
					BlockPos bed = isRestTime(level) && !turner.isSleeping() ? bedFor(level, turner) : null;
					turningIn = turner.isSleeping() || bed != null;
					turner.setNightBed(bed);
					// Before bed: stow the cargo and eat supper. By day the supper state is reset.
					if (!isRestTime(level))
						turner.supperSettled();
					else if (turningIn && !turner.isSleeping()
							&& (WorkSite.stow(level, turner) || bedtimeMeal(level, turner)))
						continue; // storing the cargo, or going for a meal
					// This runs by day as well, so a resident still asleep after daybreak is woken
					// here.
					if (handleSleep(level, turner, bed))
						continue;
				}
				TraitAttributeHandler.refreshResident(v);
				if (seekFood(v)) {
					if (v instanceof PlotVillagerEntity pvf)
						pvf.note("going for food on the ground");
					continue;
				}
				if (v instanceof PlotVillagerEntity eater && WorkSite.takeMeal(level, eater))
					continue;
				// Hungry with no food found and nothing carried: beg beside a player on the plot.
				if (v instanceof PlotVillagerEntity beggar
						&& (beggar.cannotFindFood() && WorkSite.carrying(beggar).isEmpty())) {
					beggar.note("hungry: nothing to eat, begging");
					if (begForFood(level, beggar))
						continue;
					wander(level, v);
					continue;
				}
				{
					if (v instanceof PlotVillagerEntity tired && tired.tooTiredToWork()) {
						tired.note("too tired to work");
						wander(level, v);
						continue;
					}
				}
				// Jobs are tried in this fixed order. A resident with something to do for an
				// earlier job never gets to a later one in the same pass.
				if (!turningIn && v instanceof PlotVillagerEntity pv) {
					// The first job with something to do wins.
					if (FarmerWork.tick(level, pv) || ButcherWork.tick(level, pv) || ShepherdWork.tick(level, pv)
							|| FishermanWork.tick(level, pv) || GatherWork.tick(level, pv)
							|| CartographerWork.tick(level, pv))
						continue;
					// Whatever the hands came home with is stored when there is no work.
					else if (WorkSite.stowIdleCargo(level, pv))
						continue;
				}
				if (v instanceof PlotVillagerEntity idler)
					idler.note(turningIn ? "turning in for the night" : "wandering, no work to do");
				wander(level, v);
			}
		}
	}

	/** The player talking to this villager, if one is present and close. Expired, walked-away
	 * and left-the-level talks are swept out as they are found. */
	public static ServerPlayer talkingPlayer(MinecraftServer server, ServerLevel level, Villager trader) {
		UUID tid = trader.getUUID();
		ServerPlayer talker = null;
		long now = level.getGameTime();
		// Every entry for this villager is checked. If several players are talking to it, the last
		// valid one iterated is returned, and all stale entries for it are removed along the way.
		var it = TALKING.entrySet().iterator();
		while (it.hasNext()) {
			var e = it.next();
			if (!tid.equals(e.getValue().villager()))
				continue;
			ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
			// Range is a 3D squared distance: 8 blocks, or 64.
			if (p == null || p.level() != level || now > e.getValue().expiresAt()
					|| p.distanceToSqr(trader.getX(), trader.getY(), trader.getZ()) > TALK_RANGE_SQR) {
				it.remove();
				continue;
			}
			talker = p;
		}
		return talker;
	}

	/**
	 * Clamps the roam box to {@link #WANDER_RADIUS} around the villager's anchor, if it has
	 * one. Returns the plot box otherwise.
	 */
	public static int[] clampToAnchor(CompoundTag tag, int minX, int maxX, int minZ, int maxZ) {
		if (!tag.contains(K_ANCHOR_X) || !tag.contains(K_ANCHOR_Z))
			return new int[]{minX, maxX, minZ, maxZ};
		// The midpoint fallback is never used, because both keys were checked above. Example:
		// anchor x = 100 on a plot spanning 95..120 gives 95..110.
		int ax = tag.getIntOr(K_ANCHOR_X, (minX + maxX) / 2);
		int az = tag.getIntOr(K_ANCHOR_Z, (minZ + maxZ) / 2);
		int tMinX = Math.max(minX, ax - WANDER_RADIUS);
		int tMaxX = Math.min(maxX, ax + WANDER_RADIUS);
		int tMinZ = Math.max(minZ, az - WANDER_RADIUS);
		int tMaxZ = Math.min(maxZ, az + WANDER_RADIUS);
		// Degrade to the plot box if the clamp leaves nothing.
		if (tMinX > tMaxX || tMinZ > tMaxZ)
			return new int[]{minX, maxX, minZ, maxZ};
		return new int[]{tMinX, tMaxX, tMinZ, tMaxZ};
	}

	/**
	 * Clamps a resident's box to the configured radius around its job station. Returns
	 * {@code box} itself when the radius is off, it is not a resident, it has no station,
	 * or the clamp would leave nothing; the caller tells the cases apart by identity.
	 */
	private static int[] clampToJob(PlotVillagerEntity pv, int[] box) {
		int radius = ExfilCraftConfig.RESIDENT_JOB_WANDER_RADIUS.get();
		if (radius <= 0 || !PlotResidents.isResident(pv))
			return box;
		WorkSite.Kind kind = WorkSite.kindFor(pv);
		if (kind == null)
			return box;
		WorkSite.Station site = pv.getStation(kind);
		if (site == null)
			return box;
		var at = site.marker();
		// Same clamp as clampToAnchor, centred on the station marker and taken against the
		// already-clamped box.
		int tMinX = Math.max(box[0], at.getX() - radius);
		int tMaxX = Math.min(box[1], at.getX() + radius);
		int tMinZ = Math.max(box[2], at.getZ() - radius);
		int tMaxZ = Math.min(box[3], at.getZ() + radius);
		if (tMinX > tMaxX || tMinZ > tMaxZ)
			return box; // the clamp leaves nothing: keep the whole box
		return new int[]{tMinX, tMaxX, tMinZ, tMaxZ};
	}

	/** Points the villager at a horizontal spot, head and body both. */
	public static void faceToward(Villager trader, double x, double z) {
		double dx = x - trader.getX();
		double dz = z - trader.getZ();
		// atan2 is measured from +X, while Minecraft yaw 0 faces +Z, hence the 90° shift. A target
		// due +Z gives atan2 = 90°, so yaw = 0. A target due +X gives yaw = -90.
		float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
		trader.setYRot(yaw);
		trader.setYBodyRot(yaw);
		trader.setYHeadRot(yaw);
	}

	/**
	 * Walks a resident on its own plot to the food on the ground it has targeted. Returns
	 * false for villagers that are not plot villagers, are stranded in water, are off their
	 * plot or have no food target.
	 */
	private static boolean seekFood(Villager v) {
		if (!(v instanceof PlotVillagerEntity pv))
			return false;
		if (NpcWater.stranded(v))
			return false;
		CompoundTag tag = v.getPersistentData();
		if (!tag.contains(K_MIN_X))
			return false;
		int bx = v.getBlockX();
		int bz = v.getBlockZ();
		// A missing bound defaults to the villager's own coordinate, so that side never counts as
		// off the plot.
		if (bx < tag.getIntOr(K_MIN_X, bx) || bx > tag.getIntOr(K_MAX_X, bx) || bz < tag.getIntOr(K_MIN_Z, bz)
				|| bz > tag.getIntOr(K_MAX_Z, bz))
			return false; // off its own plot
		ItemEntity food = pv.foodTarget();
		if (food == null)
			return false;
		// Returning true without a path keeps later priorities, such as meals and work, from
		// overriding the errand.
		if (!pv.canAcceptPath())
			return true; // cannot path right now: keep the errand
		if (v.level() instanceof ServerLevel level)
			WorkSite.watchWalkOrder(level, pv, food.getX(), food.getY(), food.getZ());
		// When no path to the food is found, this returns false and the caller moves on to
		// takeMeal.
		return v.getNavigation().moveTo(food, FOOD_SPEED);
	}

	/**
	 * Walks a resident to the bell it was called to and stands still once close; a sleeper is
	 * woken. Returns false when there is no gather order, falling through to the rest of the
	 * branch.
	 */
	private static boolean gather(ServerLevel level, PlotVillagerEntity pv) {
		BlockPos bell = pv.gatherTarget(level.getGameTime());
		if (bell == null)
			return false;
		// Taking a bell down ends the summons.
		if (!(level.getBlockState(bell).getBlock() instanceof BellBlock)) {
			pv.clearGather();
			return false;
		}
		if (pv.isSleeping())
			pv.stopSleeping();
		double x = bell.getX() + 0.5;
		double z = bell.getZ() + 0.5;
		// Arrived: within a horizontal radius of the bell and a vertical band around it.
		double distSqr = pv.distanceToSqr(x, pv.getY(), z);
		if (distSqr <= GATHER_REACH_SQR && Math.abs(pv.getY() - bell.getY()) <= SAME_LEVEL) {
			pv.getNavigation().stop();
			pv.walkOrderCleared();
			faceToward(pv, x, z);
			pv.note("gathering at the bell");
			return true;
		}
		pv.note("walking to the bell");
		if (!pv.canAcceptPath())
			return true; // cannot path right now: hold the order
		WorkSite.watchWalkOrder(level, pv, x, bell.getY(), z);
		return pv.getNavigation().moveTo(x, bell.getY(), z, GATHER_SPEED);
	}

	/**
	 * Walks a hungry resident with nothing to eat to the nearest player on its plot and
	 * stands beside them. Returns false when it has no plot, no such player is there, or it
	 * is asleep.
	 */
	private static boolean begForFood(ServerLevel level, PlotVillagerEntity pv) {
		int[] bounds = plotBounds(pv);
		if (bounds == null)
			return false;
		ServerPlayer nearest = null;
		double bestSqr = Double.MAX_VALUE;
		for (ServerPlayer player : level.players()) {
			if (!player.isAlive() || player.isSpectator())
				continue;
			int px = player.getBlockX();
			int pz = player.getBlockZ();
			if (px < bounds[0] || px > bounds[1] || pz < bounds[2] || pz > bounds[3])
				continue;
			double distSqr = pv.distanceToSqr(player.getX(), player.getY(), player.getZ());
			if (distSqr < bestSqr) {
				bestSqr = distSqr;
				nearest = player;
			}
		}
		if (nearest == null)
			return false;
		// A sleeper does not beg, but the player search above still runs first.
		if (pv.isSleeping())
			return false;
		if (bestSqr <= BEG_STANDOFF_SQR && Math.abs(pv.getY() - nearest.getY()) <= SAME_LEVEL) {
			pv.getNavigation().stop();
			pv.walkOrderCleared();
			faceToward(pv, nearest.getX(), nearest.getZ());
			return true;
		}
		if (!pv.canAcceptPath())
			return true; // cannot path right now: see gather above
		WorkSite.watchWalkOrder(level, pv, nearest.getX(), nearest.getY(), nearest.getZ());
		return pv.getNavigation().moveTo(nearest.getX(), nearest.getY(), nearest.getZ(), GATHER_SPEED);
	}

	/**
	 * Answers a player's summons: walks to the caller and stands still once close. The
	 * summons is dropped when the caller is gone, dead or off the resident's plot. Returns
	 * false when there is no summons pending, falling through to the rest of the branch.
	 */
	private static boolean answerSummons(ServerLevel level, PlotVillagerEntity pv) {
		UUID callerId = pv.summoner(level.getGameTime());
		if (callerId == null)
			return false;
		Entity caller = level.getEntity(callerId);
		if (!(caller instanceof ServerPlayer player) || !player.isAlive()) {
			pv.clearSummon();
			return false;
		}
		int[] bounds = plotBounds(pv);
		if (bounds != null) {
			int px = player.getBlockX();
			int pz = player.getBlockZ();
			if (px < bounds[0] || px > bounds[1] || pz < bounds[2] || pz > bounds[3]) {
				pv.clearSummon(); // the caller left the plot
				return false;
			}
		}
		if (pv.isSleeping())
			pv.stopSleeping(); // a summons beats the bed
		// Arriving clears the summons. After that, the resident only stands still for the one pass
		// that arrived.
		if (pv.distanceToSqr(player.getX(), pv.getY(), player.getZ()) <= SUMMON_ARRIVED_SQR
				&& Math.abs(pv.getY() - player.getY()) <= SAME_LEVEL) {
			pv.clearSummon();
			pv.getNavigation().stop();
			pv.walkOrderCleared();
			faceToward(pv, player.getX(), player.getZ());
			pv.note("answering a summons");
			return true;
		}
		pv.note("running to a summons");
		// Like gather above: cannot path right now, hold the call.
		if (!pv.canAcceptPath())
			return true;
		WorkSite.watchWalkOrder(level, pv, player.getX(), player.getY(), player.getZ());
		return pv.getNavigation().moveTo(player.getX(), player.getY(), player.getZ(), SUMMON_SPEED);
	}

	/**
	 * Supper before bed: a hungry resident goes for food on the ground or takes a meal.
	 * Returns true when it did something worth skipping the rest of this pass for.
	 */
	private static boolean bedtimeMeal(ServerLevel level, PlotVillagerEntity pv) {
		if (!pv.isHungry()) {
			pv.supperSettled();
			return false;
		}
		// It has given up on supper for tonight: bed down hungry.
		if (pv.supperGivingUp())
			return false;
		return seekFood(pv) || WorkSite.takeMeal(level, pv);
	}

	/**
	 * The villager's own plot rectangle as {@code {minX, maxX, minZ, maxZ}},
	 * or null if it has no recorded plot yet.
	 */
	public static int @Nullable [] plotBounds(Villager v) {
		CompoundTag tag = v.getPersistentData();
		if (!tag.contains(K_MIN_X))
			return null;
		return new int[]{tag.getIntOr(K_MIN_X, v.getBlockX()), tag.getIntOr(K_MAX_X, v.getBlockX()),
				tag.getIntOr(K_MIN_Z, v.getBlockZ()), tag.getIntOr(K_MAX_Z, v.getBlockZ())};
	}

	/** Whether it is rest time (night) by this level's clock. */
	public static boolean isRestTime(ServerLevel level) {
		// floorMod gives the time of day in [0, DAY_LENGTH_TICKS) regardless of sign.
		long timeOfDay = Math.floorMod(level.getDefaultClockTime(), DAY_LENGTH_TICKS);
		// The rest window covers 12,000..23,999 and 0..9. For example, 23,990 and 5 are rest, and
		// 10 is not. floorMod maps a negative clock such as -100 to 23,900.
		return timeOfDay >= REST_FROM || timeOfDay < REST_UNTIL;
	}

	/**
	 * Sleep management: a sleeping resident stays asleep while it is night, it is in a bed and
	 * no monster is near, and wakes otherwise. An awake resident with a bed at night walks to it
	 * and lies down once there, unless a monster is near the bed or the plot was disturbed
	 * recently, in which case it stands by the bed. Returns true when the rest of this pass
	 * should yield.
	 */
	private static boolean handleSleep(ServerLevel level, PlotVillagerEntity pv, @Nullable BlockPos bed) {
		boolean night = isRestTime(level);
		if (pv.isSleeping()) {
			BlockPos inBed = pv.getSleepingPos().orElse(null);
			// A sleeper stays down only if it is night, its sleeping position is still a bed, and
			// nothing it would fight is near that bed.
			if (night && inBed != null && isBed(level.getBlockState(inBed)) && !monsterNear(level, pv, inBed)) {
				pv.getNavigation().stop(); // asleep; hold position
				pv.note("asleep");
				return true;
			}
			pv.stopSleeping(); // daybreak, no bed, or a monster near
			return false;
		}
		if (!night)
			return false;
		if (bed == null)
			return false; // no free bed in reach
		// A monster near the bed keeps the resident up, and marks the plot disturbed so it
		// waits MONSTER_SETTLE_TICKS of quiet before lying down.
		boolean prowler = monsterNear(level, pv, bed);
		// Marking comes before the recentlyDisturbed check, so a prowler restarts the quiet
		// window. The resident then needs MONSTER_SETTLE_TICKS (100 ticks) without a prowler
		// before lying down. Because checks run every 20 ticks, that is at least five passes.
		if (prowler)
			pv.markDisturbed(level);
		boolean unsettled = prowler || pv.recentlyDisturbed(level, MONSTER_SETTLE_TICKS);
		double distSqr = pv.distanceToSqr(bed.getX() + 0.5, pv.getY(), bed.getZ() + 0.5);
		if (distSqr <= BED_REACH_SQR) {
			pv.getNavigation().stop();
			pv.walkOrderCleared();
			if (unsettled) {
				// Stand guard at the bed.
				pv.note(prowler ? "staying up, a monster is near the bed" : "waiting for the plot to settle before bed");
				return true;
			}
			pv.startSleeping(bed);
			pv.note("asleep");
			return true;
		}
		pv.note(prowler ? "walking to bed, a monster is near it" : "walking to bed");
		// Land first, then walk.
		if (!pv.canAcceptPath())
			return true;
		WorkSite.watchWalkOrder(level, pv, bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5);
		return pv.getNavigation().moveTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, BED_SPEED);
	}

	/** Whether a creature this resident would fight at the bed is within {@link #MONSTER_NEAR} of it. */
	private static boolean monsterNear(ServerLevel level, PlotVillagerEntity pv, BlockPos bed) {
		// The bed's block box grown by 6 on every side: a 13×13×13 cube around the bed.
		AABB box = new AABB(bed).inflate(MONSTER_NEAR);
		return !level.getEntities((Entity) null, box,
				e -> e instanceof LivingEntity monster
						&& ResidentRaidGoals.wouldFightAtBed(pv, monster, bed)
		).isEmpty();
	}

	/** A free bed inside this villager's plot box, or null if there is none. */
	public static @Nullable BlockPos bedFor(ServerLevel level, PlotVillagerEntity pv) {
		CompoundTag tag = pv.getPersistentData();
		if (!tag.contains(K_MIN_X))
			return null;
		return findFreeBed(level, pv, tag.getIntOr(K_MIN_X, pv.getBlockX()), tag.getIntOr(K_MAX_X, pv.getBlockX()),
				tag.getIntOr(K_MIN_Z, pv.getBlockZ()), tag.getIntOr(K_MAX_Z, pv.getBlockZ()));
	}

	/**
	 * The nearest free, loaded bed whose home point lies inside the given box, searched from
	 * the box's centre.
	 */
	private static BlockPos findFreeBed(ServerLevel level, Villager v, int minX, int maxX, int minZ, int maxZ) {
		PoiManager poi = level.getPoiManager();
		// Search radius covering the whole box from its centre.
		BlockPos centre = new BlockPos((minX + maxX) / 2, v.getBlockY(), (minZ + maxZ) / 2);
		int radius = Math.max(maxX - minX, maxZ - minZ) / 2 + 2;
		// Occupancy.ANY ignores POI tickets. Whether a bed is free is decided only by the OCCUPIED
		// flag in bedFree.
		return poi.getInSquare(h -> h.is(PoiTypes.HOME), centre, radius, PoiManager.Occupancy.ANY)
				.map(r -> r.getPos())
				.filter(p -> p.getX() >= minX && p.getX() <= maxX && p.getZ() >= minZ && p.getZ() <= maxZ)
				.filter(level::isLoaded)
				.filter(p -> {
					BlockState state = level.getBlockState(p);
					return isBed(state) && bedFree(level, p, state, v);
				})
				.min(Comparator.comparingDouble(p -> v.distanceToSqr(p.getX() + 0.5, p.getY(), p.getZ() + 0.5)))
				.orElse(null);
	}

	/**
	 * A bed is free when it is not flagged occupied, or when the flag is stale: nobody nearby is
	 * actually sleeping in it. A stale flag is cleared.
	 */
	private static boolean bedFree(ServerLevel level, BlockPos pos, BlockState state, Villager asker) {
		if (!state.getValue(BedBlock.OCCUPIED))
			return true;
		// Someone is really sleeping in this bed.
		boolean reallyOccupied = !level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.0),
				e -> e.isSleeping() && pos.equals(e.getSleepingPos().orElse(null))).isEmpty();
		if (reallyOccupied)
			return false;
		ExfilCraft.LOGGER.info("Clearing a stale OCCUPIED flag on the bed at {} \u2014 it is empty (nobody stopped sleeping in it, most likely an unload or a shutdown overnight)", pos.toShortString());
		// The search writes to the world here. Finding a bed clears its stale flag even if this
		// villager never uses it.
		state.setBedOccupied(level, pos, asker, false);
		return true;
	}

	private static boolean isBed(BlockState state) {
		return state.getBlock() instanceof BedBlock;
	}

	/**
	 * Keeps a villager strolling inside its box: walks it back when it is off the box, lets a
	 * walk in progress finish, drops a stalled one, and after an idle pause picks a random spot
	 * in the box to stroll to.
	 */
	private static void wander(ServerLevel level, Villager v) {
		CompoundTag tag = v.getPersistentData();
		if (!tag.contains(K_MIN_X)) {
			note(v, "no plot bounds stamped yet");
			return;
		}

		int minX = tag.getIntOr(K_MIN_X, v.getBlockX());
		int maxX = tag.getIntOr(K_MAX_X, v.getBlockX());
		int minZ = tag.getIntOr(K_MIN_Z, v.getBlockZ());
		int maxZ = tag.getIntOr(K_MAX_Z, v.getBlockZ());
		int[] box = clampToAnchor(tag, minX, maxX, minZ, maxZ);
		// On a job, the leash is the ring around its station; clampToJob returns `box`
		// itself when there is none.
		boolean atWork = false;
		if (v instanceof PlotVillagerEntity pv) {
			int[] work = clampToJob(pv, box);
			// An identity comparison, not a content comparison: clampToJob returns the very same
			// array when no station leash applies.
			atWork = work != box;
			box = work;
		}
		minX = box[0];
		maxX = box[1];
		minZ = box[2];
		maxZ = box[3];

		long now = level.getGameTime();
		// A stroll time further ahead than the longest idle gap is stale: reset it.
		long next = tag.getLongOr(K_NEXT_STROLL, 0L);
		if (next > now + IDLE_MAX) {
			next = now;
			tag.putLong(K_NEXT_STROLL, now);
		}

		// A villager in water is brought out of it before anything else.
		if (NpcWater.handle(v, (minX + maxX) / 2.0 + 0.5, (minZ + maxZ) / 2.0 + 0.5)) {
			note(v, "floating out of the water");
			return;
		}

		int bx = v.getBlockX();
		int bz = v.getBlockZ();
		if (bx < minX || bx > maxX || bz < minZ || bz > maxZ) {
			// Off the box: walk straight back to its centre. With no way back, fall through
			// to a random stroll inside the box.
			if (moveToColumn(level, v, (minX + maxX) / 2, (minZ + maxZ) / 2)) {
				note(v, atWork ? "walking back to its work" : "walking back onto its plot");
				return;
			}
			note(v, atWork ? "strayed from its work with no way back" : "off its plot with no way back");
		}
		else if (!v.getNavigation().isDone()) {
			// A walk in progress is left to finish, unless it has stalled.
			if (!(v instanceof PlotVillagerEntity walker) || !walker.strollStalled(now)) {
				note(v, "still walking");
				return;
			}
			v.getNavigation().stop();
			walker.strollSettled(now);
			note(v, "dropped a stroll path that was going nowhere");
		}
		else {
			if (v instanceof PlotVillagerEntity arrived) {
				arrived.strollSettled(now);
				arrived.walkOrderArrived(STROLL_ARRIVED);
			}
			// The idle gap applies only after a villager has stopped walking inside its box. An
			// off-box villager with no way back strolls at once.
			if (now < next) {
				note(v, "idling until its next stroll");
				return; // still idling
			}
		}

		// Pick a random spot inside the box and walk there at wander speed.
		if (v instanceof PlotVillagerEntity pv && !pv.canAcceptPath()) {
			note(v, "in the air, waiting to land");
			return;
		}
		RandomSource rng = v.getRandom();
		boolean walked = false;
		for (int attempt = 0; attempt < STROLL_TRIES && !walked; attempt++) {
			// nextInt(max - min + 1) covers both edges: 10..20 gives 11 columns. A one-column side
			// skips nextInt, which would otherwise be called with 1 and always return 0.
			int tx = minX + (maxX > minX ? rng.nextInt(maxX - minX + 1) : 0);
			int tz = minZ + (maxZ > minZ ? rng.nextInt(maxZ - minZ + 1) : 0);
			if (!moveToColumn(level, v, tx, tz))
				continue;
			walked = true;
			// The next stroll comes 200..599 ticks later, because the bound of nextInt(400) is
			// exclusive.
			tag.putLong(K_NEXT_STROLL, now + IDLE_MIN + rng.nextInt(IDLE_MAX - IDLE_MIN));
			if (v instanceof PlotVillagerEntity walker)
				walker.strollSettled(now); // a fresh walk gets a fresh stall timer
		}
		if (walked)
			note(v, "strolling");
		else {
			// Nowhere walkable chosen: try again soon, not after an idle gap.
			tag.putLong(K_NEXT_STROLL, now + STROLL_RETRY_TICKS);
			note(v, "nowhere walkable to stroll to");
		}
	}

	/** Records what a plot villager is doing; other villagers are ignored. */
	private static void note(Villager v, String what) {
		if (v instanceof PlotVillagerEntity pv)
			pv.note(what);
	}

	/**
	 * Walks to a standable spot in column {@code (x, z)}. Only targets a column whose chunk the
	 * level has loaded, so no chunk is loaded for a stroll.
	 */
	private static boolean moveToColumn(ServerLevel level, Villager v, int x, int z) {
		// hasChunk only reports chunks already loaded, so a stroll never causes a chunk load.
		// blockToSectionCoord is the block coordinate shifted right by 4.
		if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)))
			return false;
		PlotVillagerEntity pv = v instanceof PlotVillagerEntity villager ? villager : null;
		if (pv != null && !pv.canAcceptPath())
			return false; // cannot path right now
		int y = strollY(level, x, z, v.getBlockY());
		boolean started = v.getNavigation().moveTo(x + 0.5, y, z + 0.5, SPEED);
		if (started && pv != null)
			WorkSite.watchWalkOrder(level, pv, x + 0.5, y, z + 0.5);
		return started;
	}

	/** A standable Y within {@link #STROLL_Y_REACH} of {@code fromY} in a column, nearest first,
	 * or the column's surface height if there is none.
	 */
	private static int strollY(ServerLevel level, int x, int z, int fromY) {
		// The probe order is fromY, fromY-1, fromY+1, fromY-2, fromY+2 and so on up to ±6, so
		// going down wins a tie.
		for (int d = 0; d <= STROLL_Y_REACH; d++) {
			if (standable(level, x, fromY - d, z))
				return fromY - d;
			if (d > 0 && standable(level, x, fromY + d, z))
				return fromY + d;
		}
		// The fallback is the surface height, which may be far from the villager's Y.
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
	}

	private static boolean standable(ServerLevel level, int x, int y, int z) {
		// The floor block below and the head block above must both lie inside the level's height
		// range.
		if (y - 1 < level.getMinY() || y + 1 > level.getMaxY())
			return false;
		BlockPos feet = new BlockPos(x, y, z);
		// Standable means a motion-blocking floor with a clear feet block and a clear head block.
		return level.getBlockState(feet.below()).blocksMotion()
				&& !level.getBlockState(feet).blocksMotion()
				&& !level.getBlockState(feet.above()).blocksMotion();
	}
}
