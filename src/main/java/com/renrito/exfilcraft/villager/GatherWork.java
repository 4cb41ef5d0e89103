package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.registry.ModVillagerProfessions;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Resource gathering for plot residents.
 *
 * <p>On a jittered cycle set by the config, a resident with a gathering trade
 * collects one block's item and banks it at its work station. The job-slot tool
 * decides which block tag it may gather, and ores are never collected.
 *
 * <p>The block is picked in one of two ways:
 * <ul>
 *   <li><b>Sample.</b> If a matching block sits on one of the six faces of the
 *   station marker, the resident takes that block's item and leaves the block
 *   in place.</li>
 *   <li><b>List roll.</b> Otherwise it rolls a uniform random block from the
 *   tag (see {@link ModTags.Blocks}).</li>
 * </ul>
 */
public final class GatherWork {
	private GatherWork() {}

	/** Idle wait before looking for work again when nothing can be gathered. */
	private static final int IDLE_LOOK_TICKS = 200;

	/** Longest idle wait while the next gather is not yet due. */
	private static final int WAIT_LOOK_TICKS = 600;

	/** Ticks in a Minecraft day. */
	private static final int DAY_TICKS = 24_000;

	/** A gathering trade: its profession, work site kind and the name it logs under. */
	private record Trade(ResourceKey<VillagerProfession> profession, WorkSite.Kind kind, String name) {}

	/** Professions that gather blocks; the first match wins. */
	private static final List<Trade> TRADES = List.of(
			new Trade(VillagerProfession.TOOLSMITH, WorkSite.Kind.SMITH, "toolsmith"),
			new Trade(VillagerProfession.MASON, WorkSite.Kind.MASON, "mason"),
			new Trade(ModVillagerProfessions.LUMBERJACK, WorkSite.Kind.SAW, "lumberjack"));

	/**
	 * Work a gathering cycle for one resident. Returns {@code true} when an
	 * action was taken (a step, a collection, a deposit) and {@code false} if
	 * there was nothing to do this tick.
	 */
	public static boolean tick(ServerLevel level, PlotVillagerEntity pv) {
		// Only the professions listed in TRADES gather; every other resident leaves this tick with
		// no effect.
		Trade trade = tradeFor(pv);
		if (trade == null) return false;

		// Get out of fluids before doing any work.
		if (NpcWater.stranded(pv)) {
			pv.note(trade.name() + ": in a fluid, floating out first");
			return false;
		}

		int gathersPerDay = ExfilCraftConfig.RESIDENT_GATHERS_PER_DAY.get();
		if (gathersPerDay <= 0) return false; // gathering disabled in config

		int[] bounds = TraderController.plotBounds(pv);
		if (bounds == null || !WorkSite.inside(bounds, pv.getBlockX(), pv.getBlockZ())) return false;

		WorkSite.Station station = WorkSite.station(level, pv, bounds, trade.kind());
		if (station == null) return false;

		long now = level.getGameTime();
		// Gate before any action so an idle wait set by workIdle below holds off the whole cycle,
		// including tool swaps and deposits.
		if (!pv.workMayLook(now)) return false;

		// Swap a worn tool at the station before anything else.
		if (WorkSite.replaceTool(level, pv, station)) {
			pv.note(trade.name() + ": swapping a worn tool");
			return true;
		}

		// The tool in the job slot decides which block tag can be gathered.
		TagKey<Block> wanted = gatherTag(pv.getItemBySlot(PlotJobs.SLOT));
		if (wanted == null) {
			pv.note(trade.name() + ": nothing in the job slot it can dig with");
			// Without a usable tool, put away whatever is still carried.
			if (!WorkSite.carrying(pv).isEmpty()) return WorkSite.stow(level, pv);
			pv.workIdle(now + IDLE_LOOK_TICKS);
			return false;
		}

		// Start the cycle from now on first use, so the first gather is a full
		// jittered gap away.
		long readyAt = pv.getGatherReadyAt();
		// A ready time of 0 or less means the clock was never armed; this arms it without
		// gathering.
		if (readyAt <= 0) {
			readyAt = now + gapTicks(pv, gathersPerDay);
			pv.setGatherReadyAt(readyAt);
		}

		// Bank anything carried before gathering more.
		if (!WorkSite.carrying(pv).isEmpty()) {
			pv.note(trade.name() + ": banking what it collected");
			return WorkSite.deposit(level, pv, station);
		}

		if (now < readyAt) {
			pv.note(trade.name() + ": nothing due yet");
			// Wakes at readyAt when that is sooner, otherwise looks again after at most
			// WAIT_LOOK_TICKS, so a config change is seen within 600 ticks.
			pv.workIdle(Math.min(readyAt, now + WAIT_LOOK_TICKS));
			return false;
		}

		// A spent tool stops gathering until it is replaced.
		if (PlotJobs.toolSpent(pv)) {
			pv.note(trade.name() + ": tool worn out");
			pv.workIdle(now + IDLE_LOOK_TICKS);
			return false;
		}

		// Prefer a matching block next to the station marker.
		BlockPos sample = pickSample(level, pv, station, bounds, wanted);
		// Walk to the sample, or to the station marker when rolling from the list.
		BlockPos where = sample != null ? sample : station.marker();
		// walkBeside's result is the tick's result; the collection happens on a later tick once
		// the resident is close.
		if (!WorkSite.within(pv, where)) {
			return WorkSite.walkBeside(level, pv, where);
		}

		// Decide what is collected; a failure here leaves the cycle clock untouched.
		BlockState taken;
		if (sample != null) {
			taken = level.getBlockState(sample);
			// Still the right kind of block, never an ore.
			if (!qualifies(taken, wanted)) return false;
		} else {
			Block rolled = rollFromList(level, pv, wanted);
			if (rolled == null) {
				pv.note(trade.name() + ": nothing in its list it could bring back");
				pv.workIdle(now + IDLE_LOOK_TICKS);
				return false;
			}
			taken = rolled.defaultBlockState();
		}
		return collect(level, pv, trade, where, taken, sample != null, gathersPerDay, now);
	}

	/** Gives the block's item, wears the tool, plays effects and re-arms the cycle. */
	private static boolean collect(ServerLevel level, PlotVillagerEntity pv, Trade trade,
			BlockPos where, BlockState taken, boolean fromSample, int gathersPerDay, long now) {
		// Face the spot. A sample block is left in place.
		TraderController.faceToward(pv, where.getX() + 0.5, where.getZ() + 0.5);

		// The block's own item; a block without an item yields nothing.
		ItemStack yield = new ItemStack(taken.getBlock());
		// Returning before the tool is worn and the clock re-armed means an itemless block costs
		// nothing and is retried.
		if (yield.isEmpty()) return false;

		WorkSite.give(pv, yield);

		// The tool wears where this work happens: the job slot.
		pv.getItemBySlot(PlotJobs.SLOT).hurtAndBreak(1, pv, PlotJobs.SLOT);
		ResidentLevels.awardWork(pv, ResidentLevels.Work.GATHER);

		// Pitch varies between 0.9 and 1.1.
		level.playSound(null, where, taken.getSoundType().getHitSound(), SoundSource.BLOCKS,
				0.8F, 0.9F + pv.getRandom().nextFloat() * 0.2F);
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, taken),
				where.getX() + 0.5, where.getY() + 0.5, where.getZ() + 0.5,
				12, 0.3, 0.3, 0.3, 0.0);
		pv.swing(InteractionHand.MAIN_HAND);

		// The clock re-arms only on success.
		pv.setGatherReadyAt(now + gapTicks(pv, gathersPerDay));
		pv.note(trade.name() + (fromSample ? ": collected a block from the sample" : ": collected a block off its own list"));
		return true;
	}

	/**
	 * A random face of the station marker that holds a qualifying block, or
	 * {@code null}. Faces outside the plot, the station's chests and unloaded
	 * positions are skipped.
	 */
	private static @Nullable BlockPos pickSample(ServerLevel level, PlotVillagerEntity pv,
			WorkSite.Station station, int[] bounds, TagKey<Block> wanted) {
		List<BlockPos> found = new ArrayList<>();
		for (Direction dir : Direction.values()) {
			BlockPos pos = station.marker().relative(dir);
			if (!WorkSite.inside(bounds, pos.getX(), pos.getZ())) continue;
			if (station.chests().contains(pos)) continue;
			if (!WorkSite.loaded(level, pos)) continue;
			if (!qualifies(level.getBlockState(pos), wanted)) continue;
			found.add(pos.immutable());
		}
		if (found.isEmpty()) return null;
		// A random pick, so the resident does not always favour the same face when several
		// qualify.
		return found.get(pv.getRandom().nextInt(found.size()));
	}

	/**
	 * The resident's uniform roll across the tag: a random block that passes
	 * the shared gates (never an ore, and only blocks that have an item).
	 * Null when nothing in the tag qualifies.
	 */
	private static @Nullable Block rollFromList(ServerLevel level, PlotVillagerEntity pv,
			TagKey<Block> wanted) {
		Optional<HolderSet.Named<Block>> list =
				level.registryAccess().lookupOrThrow(Registries.BLOCK).get(wanted);
		if (list.isEmpty()) return null;

		List<Block> pool = new ArrayList<>();
		for (Holder<Block> holder : list.get()) {
			Block block = holder.value();
			if (!qualifies(block.defaultBlockState(), wanted)) continue;
			// Blocks without an item are dropped here so the roll never lands on something collect
			// would reject.
			if (new ItemStack(block).isEmpty()) continue;
			pool.add(block);
		}
		if (pool.isEmpty()) return null;
		return pool.get(pv.getRandom().nextInt(pool.size()));
	}

	/** A block qualifies when it is in the wanted tag and is not an ore. */
	private static boolean qualifies(BlockState state, TagKey<Block> wanted) {
		return state.is(wanted) && !state.is(ModTags.Blocks.ALL_ORES);
	}

	/** The first trade this resident's profession matches, else null. */
	private static @Nullable Trade tradeFor(PlotVillagerEntity pv) {
		Holder<VillagerProfession> profession = pv.getVillagerData().profession();
		for (Trade trade : TRADES) {
			if (profession.is(trade.profession())) return trade;
		}
		return null;
	}

	/**
	 * The block tag the job-slot tool can gather: pickaxes, shovels and axes
	 * each have their own tag; anything else gathers nothing.
	 */
	private static @Nullable TagKey<Block> gatherTag(ItemStack tool) {
		if (tool.isEmpty()) return null;
		// Order matters for an item in more than one tag: pickaxe wins over shovel, shovel over
		// axe.
		if (tool.is(ItemTags.PICKAXES)) return ModTags.Blocks.GATHER_PICKAXE;
		if (tool.is(ItemTags.SHOVELS)) return ModTags.Blocks.GATHER_SHOVEL;
		if (tool.is(ItemTags.AXES)) return ModTags.Blocks.GATHER_AXE;
		return null;
	}

	/**
	 * A jittered gap in ticks between gathers: a day divided by the configured
	 * count, at least 20 ticks, spread by about ±25%.
	 */
	private static int gapTicks(PlotVillagerEntity pv, int gathersPerDay) {
		// gathersPerDay is always positive here. Example: 4 per day gives a gap of 6000 and jitter
		// of 1500, so 4500 to 7500 ticks. Above 1200 per day the gap floors at 20, giving 15 to
		// 25.
		int gap = Math.max(20, DAY_TICKS / gathersPerDay);
		int jitter = gap / 4;
		// The bound is at least 11 because the gap is at least 20.
		return gap - jitter + pv.getRandom().nextInt(jitter * 2 + 1);
	}
}
