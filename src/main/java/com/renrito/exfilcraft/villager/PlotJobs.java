package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.registry.ModVillagerProfessions;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The plot job board: which tool in a resident's job slot gives it which job.
 *
 * All tool wear, durability and matching go through {@link #SLOT}.
 */
public final class PlotJobs {
	private PlotJobs() {}

	/** The equipment slot that holds a resident's job tool. */
	public static final EquipmentSlot SLOT = EquipmentSlot.BODY;

	/** Remaining durability at or below which a tool counts as spent. */
	private static final int MIN_JOB_DURABILITY = 1;

	/** One rung of the job board: an item test and the profession it grants. */
	private record Job(Predicate<ItemStack> tool, ResourceKey<VillagerProfession> profession) {}

	private static Job byTag(TagKey<Item> tag, ResourceKey<VillagerProfession> profession) {
		return new Job(stack -> stack.is(tag), profession);
	}

	private static Job byItem(Item item, ResourceKey<VillagerProfession> profession) {
		return new Job(stack -> stack.is(item), profession);
	}

	private static Job byItem(Supplier<? extends Item> item, ResourceKey<VillagerProfession> profession) {
		// The supplier is read at each test, not when the board is built.
		return new Job(stack -> stack.is(item.get()), profession);
	}

	/** The job board; the first matching rung wins. */
	private static final List<Job> JOBS = List.of(
			byTag(ItemTags.HOES, VillagerProfession.FARMER),
			byItem(Items.SHEARS, VillagerProfession.SHEPHERD),
			byItem(Items.FISHING_ROD, VillagerProfession.FISHERMAN),
			byItem(Items.BOOK, VillagerProfession.LIBRARIAN),
			byItem(Items.LEATHER, VillagerProfession.LEATHERWORKER),
			byTag(ItemTags.PICKAXES, VillagerProfession.MASON),
			byTag(ItemTags.SHOVELS, VillagerProfession.TOOLSMITH),
			byTag(ItemTags.AXES, ModVillagerProfessions.LUMBERJACK),
			byTag(ItemTags.SWORDS, VillagerProfession.WEAPONSMITH),
			byItem(Items.ARROW, VillagerProfession.FLETCHER),
			byItem(ModItems.BUTCHER_KNIFE, VillagerProfession.BUTCHER),
			byItem(ModItems.RAID_MAP, VillagerProfession.CARTOGRAPHER),
			byItem(Items.IRON_INGOT, VillagerProfession.ARMORER),
			byItem(Items.REDSTONE, VillagerProfession.CLERIC));

	/** True when the resident's job tool is spent. */
	public static boolean toolSpent(Villager villager) {
		return spent(villager.getItemBySlot(SLOT));
	}

	/** True when a damageable stack has no more than {@link #MIN_JOB_DURABILITY} durability left. */
	public static boolean spent(ItemStack stack) {
		// Items that cannot be damaged, such as books, leather or arrows, are never spent.
		return stack.isDamageableItem() && stack.getMaxDamage() - stack.getDamageValue() <= MIN_JOB_DURABILITY;
	}

	/** True when the stack is an unspent job tool for the given profession. */
	public static boolean freshToolFor(ItemStack stack, ResourceKey<VillagerProfession> profession) {
		// An empty stack or a null profession is never a fresh tool.
		if (stack.isEmpty() || profession == null) return false;
		if (!profession.equals(PlotJobs.professionFor(stack))) return false;
		return !spent(stack);
	}

	/** True when this stack is a tool that grants a resident a job. */
	public static boolean isJobTool(ItemStack stack) {
		return professionFor(stack) != null;
	}

	/**
	 * The profession an equipped stack grants a resident — the single source of
	 * truth for the tool→profession mapping. Null when the stack grants no job.
	 */
	public static @Nullable ResourceKey<VillagerProfession> professionFor(ItemStack stack) {
		if (stack.isEmpty()) return null;
		for (Job job : JOBS) {
			if (job.tool().test(stack)) return job.profession();
		}
		return null;
	}

	/** The profession this resident's job-slot tool grants, or NONE without one. */
	public static ResourceKey<VillagerProfession> professionFor(Villager villager) {
		ResourceKey<VillagerProfession> profession = professionFor(villager.getItemBySlot(SLOT));
		// NONE is the fallback, so the result is never null.
		return profession != null ? profession : VillagerProfession.NONE;
	}

	/**
	 * Sets the resident's profession. A no-op when it already has it; a real
	 * change is reported to the plot owner's quests.
	 */
	public static void applyJob(Villager villager, ResourceKey<VillagerProfession> profession) {
		VillagerData data = villager.getVillagerData();
		// Returning early keeps a repeated assignment from sending duplicate quest signals.
		if (data.profession().is(profession)) return;
		villager.setVillagerData(data.withProfession(villager.registryAccess(), profession));
		signalJobTaken(villager, profession);
	}

	/**
	 * Tells the quest engine a resident took a job on the owner's home plot,
	 * when the owner is online. NONE is never reported.
	 */
	private static void signalJobTaken(Villager villager, ResourceKey<VillagerProfession> profession) {
		if (profession == null || VillagerProfession.NONE.equals(profession)) return;
		if (!(villager.level() instanceof ServerLevel level)) return;
		UUID owner = ModDimensions.homeOwner(level.dimension());
		if (owner == null) return;
		ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
		if (player == null) return;
		// Example: a farmer sends "assign_job_farmer", the path of the profession key.
		QuestManager.raidAction(player, "assign_job_" + profession.identifier().getPath());
	}

	/** Match the resident's villager type to the biome at its plot's centre, or where it stands without a plot. */
	public static void applyBiome(Villager villager) {
		if (!(villager.level() instanceof ServerLevel level)) return;

		int[] bounds = TraderController.plotBounds(villager);
		BlockPos where = bounds == null
				? villager.blockPosition()
				: new BlockPos((bounds[0] + bounds[1]) / 2, villager.getBlockY(), (bounds[2] + bounds[3]) / 2);
		// Skip unloaded positions rather than load a chunk just for the biome.
		if (!level.isLoaded(where)) return;

		ResourceKey<VillagerType> type = VillagerType.byBiome(level.getBiome(where));
		VillagerData data = villager.getVillagerData();
		// Data is rewritten only when the type actually changes.
		if (data.type().is(type)) return;
		villager.setVillagerData(data.withType(villager.registryAccess(), type));
	}

	/** The resident's current profession key, or null when it has none. */
	public static @Nullable ResourceKey<VillagerProfession> professionKey(Villager villager) {
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		// A holder without a key also gives null.
		return profession.is(VillagerProfession.NONE) ? null : profession.unwrapKey().orElse(null);
	}
}
