package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestResolution;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.quest.QuestStep;
import com.renrito.exfilcraft.quest.objective.BringEntityObjective;
import com.renrito.exfilcraft.quest.objective.CollectItemsObjective;
import com.renrito.exfilcraft.quest.objective.KillEntitiesObjective;
import com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward;
import com.renrito.exfilcraft.quest.reward.GiveFactionPointsReward;
import com.renrito.exfilcraft.quest.reward.GiveItemsReward;
import com.renrito.exfilcraft.registry.ModArcheologyItems;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Procedural raid-villager contracts. Each raid villager without a quest of
 * its own offers one generated contract per villager window: a
 * CollectItems / BringEntity / KillEntities objective whose reward scales
 * with how hard the ask is.
 *
 * <p>The window stamp is baked into the quest id, so a contract from an
 * older window is a different quest and can be expired by parsing its id.
 */
public final class RaidVillagerQuests {

	private RaidVillagerQuests() {}

	/** Actor id prefix: raid_villager_{mapId}_{index}. */
	public static final String ACTOR_PREFIX = "raid_villager_";
	/** Procedural contract ids are {map}_{index}_w{window}; the stamp is what
	 *  invalidates a contract after a re-roll and lets staleness be parsed
	 *  back out of an id with no other state. */
	public static final String QUEST_PREFIX = "raid_contract_";

	/** Theme id for archaeology contracts. */
	public static final String THEME_DIG = "dig";

	public static String actorId(String mapId, int idx)      { return ACTOR_PREFIX + mapId + "_" + idx; }
	public static boolean isActorId(String id)               { return id != null && id.startsWith(ACTOR_PREFIX); }
	public static boolean isContractId(String id)            { return id != null && id.startsWith(QUEST_PREFIX); }
	/**
	 * Example: questId("desert", 3, 12) gives "raid_contract_desert_3_w12". mapOf and windowOf
	 * depend on this exact layout.
	 */
	public static String questId(String mapId, int idx, int window) {
		return QUEST_PREFIX + mapId + "_" + idx + "_w" + window;
	}

	/** Villager index parsed off an actor id; -1 if it isn't one. */
	public static int actorIndex(String actorId) {
		if (!isActorId(actorId)) return -1;
		// The last underscore separates the index, so map ids that contain underscores still
		// parse. If the only underscore is the prefix's own, at is prefix length - 1 and the check
		// below returns -1.
		int at = actorId.lastIndexOf('_');
		if (at < ACTOR_PREFIX.length()) return -1;
		try { return Integer.parseInt(actorId.substring(at + 1)); }
		catch (NumberFormatException e) { return -1; }
	}

	/** Map id an actor OR a contract id belongs to; "" if neither. */
	public static String mapOf(String id) {
		// Example: "raid_contract_desert_ruins_3_w12" becomes "desert_ruins_3_w12", then
		// "desert_ruins_3", then "desert_ruins". The actor id "raid_villager_desert_ruins_3" also
		// gives "desert_ruins".
		String body;
		if (isActorId(id)) {
			body = id.substring(ACTOR_PREFIX.length());
		} else if (isContractId(id)) {
			body = id.substring(QUEST_PREFIX.length());
			int w = body.lastIndexOf("_w");
			if (w < 0) return "";
			body = body.substring(0, w);                 // strip the _w{window} stamp
		} else {
			return "";
		}
		int at = body.lastIndexOf('_');
		// Only the last underscore is cut, keeping underscores inside the map id. A body with no
		// underscore, or one that starts with it, gives "".
		return at > 0 ? body.substring(0, at) : "";      // strip the _{idx}
	}

	/** Window stamp off a contract id; -1 if it isn't one. */
	public static int windowOf(String questId) {
		if (!isContractId(questId)) return -1;
		// The stamp is the last "_w" in the id, so a "_w" inside the map id does not confuse it.
		// Example: "..._w12" gives 12.
		int at = questId.lastIndexOf("_w");
		if (at < 0) return -1;
		try { return Integer.parseInt(questId.substring(at + 2)); }
		catch (NumberFormatException e) { return -1; }
	}

	// ─── registry sync ──────────────────────────────────────────────────

	/**
	 * Make the registered contracts match the current villager window. Skips
	 * the work when neither the window nor the villager count has moved.
	 * Contracts are rebuilt deterministically from the world seed, window,
	 * index and map id.
	 */
	public static synchronized void ensureRegistered(ServerLevel raid, RaidData data) {
		RaidMap map = RaidManager.mapForLevelPublic(raid);
		if (map == null || !map.overworldContent()) return;
		MinecraftServer server = raid.getServer();
		if (server == null) return;

		int window = data.villagerWindow();
		int count  = data.raidVillagers().size();
		String mapId = map.id();
		int[] were = REGISTERED.get(mapId);
		// Only the window and the villager count are compared. Any other change to the villagers,
		// such as a quest or theme assigned at the same count, leaves the existing contracts in
		// place until one of the two moves.
		if (were != null && window == were[0] && count == were[1]) return;

		// Re-roll: drop the stale contracts before laying out the new window
		// so the old ids never coexist with what replaced them.
		if (were != null) {
			// Uses the previous window and count from the cache, so exactly the ids laid out last
			// time are dropped. This includes indices that were skipped and never got a contract.
			for (int i = 0; i < were[1]; i++) {
				QuestDefinitions.unregisterRuntime(questId(mapId, i, were[0]));
			}
		}

		long worldSeed = server.overworld().getSeed();
		List<RaidVillager> villagers = data.raidVillagers();
		// At least 1, so a map size of 0 or 1 still gives a non-zero sampling radius.
		int half = Math.max(1, map.mapSize() / 2);
		// Map origin; the local mob sampling around each villager is bounded by it.
		int[] origin = RaidManager.originForPublic(data, map);
		for (int i = 0; i < count; i++) {
			// Villagers that already carry a quest of their own get no contract.
			if (i < villagers.size() && villagers.get(i).questId().isPresent()) continue;
			var rv = villagers.get(i);
			List<RaidBiomeMobs.Local> local = RaidBiomeMobs.around(raid, rv.x(), rv.z(),
				origin[0], origin[1], half);
			QuestDefinitions.registerRuntime(questId(mapId, i, window),
				def(mapId, worldSeed, window, i, local, rv.theme().orElse("")));
		}
		// The cache lives in memory, keyed by map id only. After a restart the first call rebuilds
		// every contract from the seed. The method is synchronized because this shared map is read
		// and written here.
		REGISTERED.put(mapId, new int[] { window, count });
	}

	// ─── staleness ──────────────────────────────────────────────────────

	/**
	 * Drop this player's contracts for {@code mapId} that were left over from
	 * before {@code currentWindow} — from the log, the completed list, AND
	 * the pins. The player is told about each active contract that expired.
	 */
	public static void expireForWindow(ServerPlayer player, String mapId, int currentWindow) {
		QuestJournal j = ModAttachments.getQuestJournal(player);
		// Ids are gathered first and removed afterwards, so j.active is not modified while it is
		// being iterated.
		List<String> expired = new ArrayList<>();
		for (QuestJournal.Active a : j.active) {
			if (expiredBy(a.questId(), mapId, currentWindow)) expired.add(a.questId());
		}
		boolean changed = !expired.isEmpty();
		for (String qid : expired) {
			j.active.removeIf(a -> a.questId().equals(qid));
			QuestManager.clearRaidProgress(player.getUUID(), qid);
			// ensureRegistered may already have unregistered the old id, so a null definition
			// falls back to a generic name.
			QuestDef def = QuestDefinitions.get(qid);
			player.sendSystemMessage(Component.literal("Contract expired: "
				+ (def != null ? def.displayName() : "raid contract")), false);
		}
		changed |= j.completed.removeIf(id -> expiredBy(id, mapId, currentWindow));
		changed |= j.pinned.removeIf(id -> expiredBy(id, mapId, currentWindow));
		// The journal is written back only when something was actually removed.
		if (changed) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
	}

	/** True when {@code questId} is a contract for {@code mapId} stamped with a
	 *  window older than {@code currentWindow}. A contract of any other map,
	 *  and every authored quest, is untouched. */
	private static boolean expiredBy(String questId, String mapId, int currentWindow) {
		// The map check comes first, so contracts of other maps and ids that are not contracts at
		// all (mapOf gives "") are never touched.
		if (!mapId.equals(mapOf(questId))) return false;
		int w = windowOf(questId);
		// Only strictly older windows expire. An unparseable stamp (-1) and a stamp at or above
		// the current window are kept.
		return w >= 0 && w < currentWindow;
	}

	/**
	 * Runs the staleness sweep for this player against every overworld-content
	 * map whose raid level is loaded.
	 */
	public static void expireForCurrentWindow(ServerPlayer player) {
		MinecraftServer server = player.level().getServer();
		if (server == null) return;
		for (RaidMap m : RaidMapRegistry.all()) {
			if (!m.overworldContent()) continue;
			ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(m.id()));
			// Maps whose raid level is not loaded are skipped. Their old contracts stay in the
			// journal until a sweep runs with that level loaded.
			if (raid == null) continue;                  // raid level not loaded
			expireForWindow(player, m.id(), RaidData.get(raid).villagerWindow());
		}
	}

	/**
	 * Drop contract entries from the journal (active, completed and pinned)
	 * whose definition is no longer registered. Only contract ids are probed.
	 */
	public static void purgeStale(ServerPlayer player) {
		QuestJournal j = ModAttachments.getQuestJournal(player);
		// Only contract ids are checked, so authored quests with a missing definition are kept.
		boolean changed = j.active.removeIf(a -> isContractId(a.questId())
			&& QuestDefinitions.get(a.questId()) == null);
		changed |= j.completed.removeIf(id -> isContractId(id)
			&& QuestDefinitions.get(id) == null);
		changed |= j.pinned.removeIf(id -> isContractId(id)
			&& QuestDefinitions.get(id) == null);
		if (changed) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
	}

	// ─── generation ─────────────────────────────────────────────────────

	/** Last sync state per map: {window, villagerCount}. */
	private static final Map<String, int[]> REGISTERED = new HashMap<>();

	private static final String STEP = "contract";

	private static QuestDef def(String mapId, long worldSeed, int window, int idx,
			List<RaidBiomeMobs.Local> local, String theme) {
		// The seed mixes world seed, window, villager index and map id, so the same four inputs
		// always rebuild the same contract. idx + 1 keeps index 0 from zeroing its term. Every
		// later rng call draws from this one stream, so adding, removing or reordering a nextInt
		// anywhere in roll() or its helpers changes every contract the world generates for a
		// window it has already handed out.
		RandomSource rng = RandomSource.create(worldSeed
			^ ((long) window * -7046029254386353131L)
			^ ((long) (idx + 1) * 7146057691288625177L)
			^ ((long) mapId.hashCode() * -2960836687051489901L));

		Spec spec = roll(rng, local, theme);

		// Graduated: the reward scales with how hard the ask is, relative to
		// the reference difficulty, clamped to [MULT_MIN, MULT_MAX].
		double mult = Math.max(MULT_MIN, Math.min(MULT_MAX,
			scoreOf(spec.objective()) / REFERENCE_DIFFICULTY));
		int minB = ExfilCraftConfig.DAILIES_MIN_BOTTLES.get();
		int maxB = ExfilCraftConfig.DAILIES_MAX_BOTTLES.get();
		// The base bottle count is scaled and then clamped to the configured range. For example, a
		// base of 4 at 0.69 gives 3. If the minimum exceeds the maximum, the minimum wins.
		int bottles = (int) Math.max(minB, Math.min(maxB,
			Math.round(ExfilCraftConfig.DAILIES_REWARD_BOTTLES.get() * mult)));
		// Negative config values floor to 0. A reward that rounds to 0 is left out of the list
		// below rather than added empty.
		int fp = Math.max(0, (int) Math.round(ExfilCraftConfig.DAILIES_FACTION_POINTS.get() * mult));
		int emeralds = Math.max(0, (int) Math.round(ExfilCraftConfig.RAID_CONTRACT_EMERALDS.get() * mult));

		List<QuestReward> rewards = new ArrayList<>();
		if (bottles > 0) rewards.add(new GiveItemsReward(
			List.of(new GiveItemsReward.Entry(Items.EXPERIENCE_BOTTLE, bottles))));
		if (emeralds > 0) rewards.add(new GiveEmeraldsReward(emeralds));
		if (fp > 0)       rewards.add(new GiveFactionPointsReward(fp));

		String actor = actorId(mapId, idx);
		String qid = questId(mapId, idx, window);
		QuestStep step = new QuestStep(
			STEP, List.of(spec.objective()),
			new QuestResolution(QuestResolution.Kind.TURN_IN, Optional.of(actor)),
			QuestStep.Scope.RAID,
			rewards, Optional.empty(), Optional.empty(), Optional.empty(),
			List.of(mapId), List.of(),
			Optional.of(spec.offerNametag()), Optional.of(spec.turnInNametag()),
			Optional.empty(), Optional.empty());
		return new QuestDef(Optional.of(qid), spec.title(), spec.description(),
			Optional.of(actor), List.of(step), List.of(), Optional.empty(),
			Optional.empty(), Optional.empty(), 50, false);
	}

	/** The dialog surface of one contract. The same RNG stream drives both
	 *  the objective and the text, so the words always match the ask. */
	private record Spec(String title, String description,
			QuestObjective objective,
			String offerNametag, String turnInNametag) {}

	/** Normalises a raw theme name to a known theme id, or null if unknown. */
	public static @Nullable String themeOf(String raw) {
		if (raw == null) return null;
		// Case, surrounding spaces and inner spaces are normalised, so "Dig Site" becomes
		// "dig_site", which maps to dig. Null and unknown names give null.
		String t = raw.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
		return switch (t) {
			case "dig", "dig_site", "digsite", "archeology", "archaeology",
				"archeologist", "archaeologist" -> THEME_DIG;
			default -> null;
		};
	}

	private static Spec roll(RandomSource rng, List<RaidBiomeMobs.Local> local, String theme) {
		if (THEME_DIG.equals(theme)) {
			// Seven flavours. 6 falls to the default, so each flavour, brush included, has 1/7
			// before the kill fallback.
			int flavour = rng.nextInt(7);
			// Kill is only possible with at least one local mob. weightedPick on an empty list
			// would reach local.get(-1), so that case falls back to a collect contract.
			if (flavour == 1 && local.isEmpty()) flavour = 0;
			return switch (flavour) {
				case 0  -> collect(rng);
				case 1  -> kill(rng, local);
				case 2  -> digShards(rng);
				case 3  -> digArtifact(rng);
				case 4  -> digBones(rng);
				case 5  -> digFossil(rng);
				default -> digBrush(rng);
			};
		}

		int flavour = rng.nextInt(3);
		// Same guard as the dig branch: with no local mobs, a kill roll becomes a collect.
		if (flavour == 1 && local.isEmpty()) flavour = 0;
		return switch (flavour) {
			// Fetch supplies.
			case 0  -> collect(rng);
			// Thin a threat, drawn from the mobs local to this villager.
			case 1  -> kill(rng, local);
			// Bring a live animal back.
			default -> bring(rng);
		};
	}

	// ── THEME_DIG ──────────────────────────────────────────────────────
	// Archaeology contracts: shards, artifacts, bones, fossils and brushes.

	/** One to three artifact shards. */
	private static Spec digShards(RandomSource rng) {
		// n is in 1 to 3, so shards score 2.5 to 7.5, a multiplier of 0.5 to about 1.07.
		int n = 1 + rng.nextInt(3);                              // 1-3
		Item item = ModArcheologyItems.ARTIFACT_SHARDS.get();
		String what = n + " " + plural(itemName(item), n);
		String[] asks = {
			"The trench gives up shards faster than I can catalogue them. Bring me " + what + ".",
			"I am short " + what + " for the count, and the light goes soon. Sift for me.",
			"Every sherd here is broken twice over. " + what + ", and I will pay for the walking.",
		};
		return new Spec("Sift " + what, asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, n, false, Optional.empty())),
				Optional.of("Bring me " + what)),
			"I need " + what, "Did the ground give them up?");
	}

	/** A single whole artifact. */
	private static Spec digArtifact(RandomSource rng) {
		Item item = ModArcheologyItems.ARTIFACT.get();
		String name = itemName(item);
		String[] asks = {
			"Nine shards make one whole. Fit them and bring me a " + name
				+ ", and I will not ask how long it took.",
			"I have pieces of a hundred things and not one entire. One " + name + ", to me.",
			"Bring me a " + name + " -- a real one, whole -- and we will both have something to show.",
		};
		return new Spec("Recover a " + name, asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, 1, false, Optional.empty())),
				Optional.of("Bring me a " + name)),
			"One whole, that is all I ask", "Is that a " + name + "?");
	}

	/** Bones or bone meal in bulk. */
	private static Spec digBones(RandomSource rng) {
		// Bone meal is rolled a third of the time and asks for smaller counts.
		boolean meal = rng.nextInt(3) == 0;
		Item item = meal ? Items.BONE_MEAL : Items.BONE;
		int[] counts = meal ? new int[] {12, 16, 20} : new int[] {16, 24, 32};
		int n = counts[rng.nextInt(counts.length)];
		String what = n + " " + plural(itemName(item), n);
		String[] asks = {
			"The bed under us is nothing but bone. Bring me " + what + " and I will date the layer.",
			"I cannot tell one century from the next on four samples. " + what + ", from any bed you find.",
			"Dust off " + what + " for me. It is dull work and it is the work that matters.",
		};
		return new Spec("Recover " + what, asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, n, false, Optional.empty())),
				Optional.of("Bring me " + what)),
			"The bed is all bone", "Have you got my " + plural(itemName(item), n) + "?");
	}

	/** A fossil head or body, or — half the time — a whole assembled fossil. */
	private static Spec digFossil(RandomSource rng) {
		Fossil f = FOSSILS[rng.nextInt(FOSSILS.length)];
		// The choice between whole and piece takes one draw, and a piece takes a second draw for
		// head or body. Both draws feed the shared stream.
		boolean whole = rng.nextInt(2) == 0;
		Item item = whole ? f.whole().get()
			: (rng.nextInt(2) == 0 ? f.head().get() : f.body().get());
		String name = itemName(item);

		String[] wholeAsks = {
			"A skull with no body is half a story. Find me both and fit them: one " + name + ", entire.",
			"I can label a loose bone as anything I like. Bring me a " + name
				+ " assembled and I will label it honestly.",
			"Head and body, matched and joined. One " + name
				+ " for the plinth, and the plinth has been empty a year.",
		};
		String[] pieceAsks = {
			"There is a " + name + " in one of these beds. Dust it out and bring it to me.",
			"I want a " + name + ", and I want it whole -- not in the four pieces you will make "
				+ "of it if you rush.",
			"One " + name + ". Any bed will have one if you work it long enough.",
		};
		String[] asks = whole ? wholeAsks : pieceAsks;

		return new Spec((whole ? "Assemble a " : "Recover a ") + name,
			asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, 1, false, Optional.empty())),
				Optional.of("Bring me a " + name)),
			whole ? "My plinth stands empty" : ("There is a " + name + " down there"),
			"Is that my " + name + "?");
	}

	/** A matched fossil family: head, body and the assembled whole. */
	private record Fossil(Supplier<Item> head, Supplier<Item> body, Supplier<Item> whole) {}

	private static final Fossil[] FOSSILS = {
		new Fossil(ModArcheologyItems.VILLAGER_FOSSIL_HEAD::get,
			ModArcheologyItems.VILLAGER_FOSSIL_BODY::get, ModArcheologyItems.VILLAGER_FOSSIL::get),
		new Fossil(ModArcheologyItems.OCELOT_FOSSIL_HEAD::get,
			ModArcheologyItems.OCELOT_FOSSIL_BODY::get, ModArcheologyItems.OCELOT_FOSSIL::get),
		new Fossil(ModArcheologyItems.GUARDIAN_FOSSIL_HEAD::get,
			ModArcheologyItems.GUARDIAN_FOSSIL_BODY::get, ModArcheologyItems.GUARDIAN_FOSSIL::get),
		new Fossil(ModArcheologyItems.SHEEP_FOSSIL_HEAD::get,
			ModArcheologyItems.SHEEP_FOSSIL_BODY::get, ModArcheologyItems.SHEEP_FOSSIL::get),
		new Fossil(ModArcheologyItems.CHICKEN_FOSSIL_HEAD::get,
			ModArcheologyItems.CHICKEN_FOSSIL_BODY::get, ModArcheologyItems.CHICKEN_FOSSIL::get),
		new Fossil(ModArcheologyItems.CREEPER_FOSSIL_HEAD::get,
			ModArcheologyItems.CREEPER_FOSSIL_BODY::get, ModArcheologyItems.CREEPER_FOSSIL::get),
		new Fossil(ModArcheologyItems.WOLF_FOSSIL_HEAD::get,
			ModArcheologyItems.WOLF_FOSSIL_BODY::get, ModArcheologyItems.WOLF_FOSSIL::get),
	};

	/** A brush: the iron one a third of the time, otherwise the vanilla one. */
	private static Spec digBrush(RandomSource rng) {
		Item item = rng.nextInt(3) == 0
			? ModArcheologyItems.IRON_BRUSH.get() : Items.BRUSH;
		String name = itemName(item);
		String[] asks = {
			"I have worn the bristles off mine down to the copper. Bring me a " + name + ".",
			"You cannot dust a sherd with your thumb. One " + name + ", and quickly.",
			"A " + name + ", if you can spare one. The trench does not wait for me to whittle another.",
		};
		return new Spec("Fetch a " + name, asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, 1, false, Optional.empty())),
				Optional.of("Bring me a " + name)),
			"My brush is finished", "Is that my " + name + "?");
	}

	private static Spec collect(RandomSource rng) {
		Item[] table; int[] counts;
		switch (rng.nextInt(3)) {
			case 0 -> { table = MATERIALS; counts = new int[] {12, 16, 20, 24}; }
			case 1 -> { table = CROPS;     counts = new int[] {16, 20, 24, 32}; }
			default -> { table = BLOCKS;   counts = new int[] {32, 48, 64}; }
		}
		Item item = table[rng.nextInt(table.length)];
		int n = counts[rng.nextInt(counts.length)];
		String what = n + " " + plural(itemName(item), n);
		String[] asks = {
			"My stores are bare. Bring me " + what + " and I'll pay you properly.",
			"I can't work without " + what + ". Find them out there and I'll see you right.",
			"Nobody's resupplied me since the last raid. " + what + ", to me, and the reward is yours.",
		};
		return new Spec("Deliver " + what, asks[rng.nextInt(asks.length)],
			new CollectItemsObjective(
				List.of(new CollectItemsObjective.Entry(item, n, false, Optional.empty())),
				Optional.of("Bring me " + what)),
			"I need " + what, "You have my " + what + "?");
	}

	private static Spec kill(RandomSource rng, List<RaidBiomeMobs.Local> local) {
		RaidBiomeMobs.Local pick = weightedPick(rng, local);
		EntityType<?> t = pick.type();
		// A mob with under a quarter of the top local weight is scarce here;
		// ask a small count of those, a heavier count of the common ones.
		int maxW = local.stream().mapToInt(RaidBiomeMobs.Local::weight).max().orElse(1);
		// Example: with a top weight of 100, a mob of weight 20 is scarce (80 < 100), while weight
		// 25 is not (100 is not < 100). The orElse is never reached, because roll() only calls
		// kill with a non-empty list.
		boolean scarce = pick.weight() * 4 < maxW;
		int n = scarce ? new int[] {4, 5, 6}[rng.nextInt(3)]
			: new int[] {6, 8, 10, 12}[rng.nextInt(4)];
		String foe = plural(mobName(t), n);
		String[] asks = {
			"The " + foe + " out there won't let me rest. Put " + n + " of them down and come back to me.",
			"I've lost friends to the " + foe + ". Kill " + n + " for me, then find me again.",
			"Thin them out for me. " + n + " " + foe + ", and don't come back until it's done.",
		};
		return new Spec("Defeat " + n + " " + foe, asks[rng.nextInt(asks.length)],
			new KillEntitiesObjective(Optional.of(t), n, Optional.empty(),
				Optional.of("Defeat " + n + " " + foe + ", then return to me")),
			"The " + foe + " won't let me rest", "Is it done?");
	}

	private static Spec bring(RandomSource rng) {
		EntityType<?> t = FRIENDLY[rng.nextInt(FRIENDLY.length)];
		String beast = mobName(t);
		String[] asks = {
			"My pen's stood empty for weeks. Lead a " + beast + " to me and I'll make it worth the walk.",
			"I'd start again if I had stock. Bring a live " + beast + " to me and we'll call it square.",
			"A " + beast + ", alive, right here beside me. Do that and the reward is yours.",
		};
		return new Spec("Bring a " + beast, asks[rng.nextInt(asks.length)],
			new BringEntityObjective(t, 8.0,
				Optional.of("Lead a " + beast + " back to me")),
			"My pen stands empty", "Is that my " + beast + "?");
	}

	/** Minimal, dependency-free English pluralization for item/mob names.
	 *  Irregular and already-plural/uncountable names are special-cased;
	 *  everything else takes the regular -s/-es/-ies rules. */
	public static String plural(String name, int count) {
		// The checks run in order. Count 1 returns the name unchanged, and count 0 takes the
		// plural. Mass nouns are checked before the trailing-s rule, then irregulars, then suffix
		// rules. Lookups match the exact display name, case included.
		if (count == 1) return name;
		if (UNCOUNTABLE.contains(name)) return name;            // mass nouns
		if (name.endsWith("s")) return name;                    // already plural
		String irregular = IRREGULAR.get(name);
		if (irregular != null) return irregular;
		String lower = name.toLowerCase(Locale.ROOT);
		if (lower.endsWith("ch") || lower.endsWith("sh") || lower.endsWith("x") || lower.endsWith("z"))
			return name + "es";
		// A consonant before y gives -ies, so "Fly" becomes "Flies" while "Donkey" becomes
		// "Donkeys". Examples for the other rules: "Potato" becomes "Potatoes", "Fox" becomes
		// "Foxes", "Sweet Berries" stays as it is.
		if (lower.length() > 1 && lower.endsWith("y")
			&& "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
			return name.substring(0, name.length() - 1) + "ies";
		if (lower.length() > 1 && lower.endsWith("o")
			&& "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
			return name + "es";
		return name + "s";
	}

	/** Irregular plurals the generic rules can't derive. */
	private static final Map<String, String> IRREGULAR = Map.of(
		"Enderman", "Endermen");
	/** Mass/uncountable names that read fine unpluralized at any count. */
	private static final Set<String> UNCOUNTABLE = Set.of(
		"Raw Iron", "Raw Copper", "Raw Gold", "Coal", "Redstone", "Lapis Lazuli",
		"Quartz", "Wheat", "Sugar Cane", "Cobblestone", "Dirt", "Sand", "Gravel",
		"Stone", "Sandstone", "Andesite", "Granite", "Diorite", "Drowned", "Bogged",
		"Parched", "Flint", "String", "Leather", "Bone Meal", "Glowstone Dust",
		"Blaze Powder", "Magma Cream", "Rotten Flesh", "Nether Wart", "Basalt",
		"Blackstone", "Calcite", "Obsidian", "Netherite Scrap", "Gunpowder",
		"White Wool", "Cooked Beef", "Cooked Mutton", "Cooked Cod", "Cooked Salmon");

	private static final Item[] MATERIALS = {
		Items.RAW_IRON, Items.RAW_COPPER, Items.RAW_GOLD,
		Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT,
		Items.COAL, Items.REDSTONE, Items.LAPIS_LAZULI, Items.QUARTZ,
		Items.AMETHYST_SHARD, Items.DIAMOND,
	};
	private static final Item[] CROPS = {
		Items.WHEAT, Items.CARROT, Items.POTATO, Items.BEETROOT,
		Items.PUMPKIN, Items.MELON_SLICE, Items.SUGAR_CANE,
		Items.SWEET_BERRIES, Items.COCOA_BEANS,
	};
	private static final Item[] BLOCKS = {
		Items.COBBLESTONE, Items.DIRT, Items.SAND, Items.GRAVEL,
		Items.OAK_LOG, Items.SPRUCE_LOG, Items.ANDESITE, Items.GRANITE,
		Items.DIORITE, Items.STONE, Items.SANDSTONE,
	};
	private static final EntityType<?>[] FRIENDLY = {
		EntityTypes.COW, EntityTypes.PIG, EntityTypes.SHEEP,
		EntityTypes.CHICKEN, EntityTypes.RABBIT, EntityTypes.GOAT,
	};

	// ─── difficulty scoring ─────────────────────────────────────────────
	//
	// The graduation formula: reward scales with objective difficulty. An
	// objective's difficulty is its per-item/per-mob weight × count. Items
	// and mobs not listed fall back to default weights.

	/** Score that earns a reward multiplier of 1. */
	private static final double REFERENCE_DIFFICULTY = 7.0;
	private static final double MULT_MIN = 0.5;
	private static final double MULT_MAX = 3.0;
	private static final double DEFAULT_ITEM_WEIGHT = 0.15;
	private static final double DEFAULT_MOB_WEIGHT  = 0.6;

	private static final Map<Item, Double> ITEM_WEIGHTS = Map.ofEntries(
		// Rare deliveries — high value per item.
		Map.entry(Items.DIAMOND,          1.5),
		Map.entry(Items.AMETHYST_SHARD,   1.2),
		// Base materials.
		Map.entry(Items.RAW_IRON,         0.5),
		Map.entry(Items.IRON_INGOT,       0.5),
		Map.entry(Items.RAW_GOLD,         0.5),
		Map.entry(Items.GOLD_INGOT,       0.5),
		Map.entry(Items.QUARTZ,           0.5),
		Map.entry(Items.RAW_COPPER,       0.4),
		Map.entry(Items.COPPER_INGOT,     0.4),
		Map.entry(Items.COAL,             0.4),
		Map.entry(Items.REDSTONE,         0.4),
		Map.entry(Items.LAPIS_LAZULI,     0.4),
		// Crops and bones — the cheapest asks.
		Map.entry(Items.WHEAT,            0.25),
		Map.entry(Items.CARROT,           0.25),
		Map.entry(Items.POTATO,           0.25),
		Map.entry(Items.BEETROOT,         0.25),
		Map.entry(Items.PUMPKIN,          0.25),
		Map.entry(Items.MELON_SLICE,      0.25),
		Map.entry(Items.SUGAR_CANE,       0.25),
		Map.entry(Items.SWEET_BERRIES,    0.25),
		Map.entry(Items.COCOA_BEANS,      0.25),
		Map.entry(Items.BONE,             0.2),
		Map.entry(Items.BONE_MEAL,        0.15),
		// The vanilla brush (THEME_DIG).
		Map.entry(Items.BRUSH,            2.5)
	);

	/**
	 * Difficulty of a single item, resolved by the exact table first, then by
	 * the archaeology items, then a flat default.
	 */
	private static double itemWeight(Item item) {
		// The explicit table wins over the archaeology weights, which is why the vanilla brush
		// scores 2.5 here and the iron brush 4.0 below.
		Double w = ITEM_WEIGHTS.get(item);
		if (w != null) return w;
		double d = moddedItemWeight(item);
		return d >= 0 ? d : DEFAULT_ITEM_WEIGHT;
	}

	/**
	 * Weight of the mod's archaeology items: a whole fossil scores highest,
	 * then an artifact, then a fossil piece, the iron brush and shards.
	 * Returns -1 for any other item.
	 */
	private static double moddedItemWeight(Item item) {
		if (item == ModArcheologyItems.ARTIFACT_SHARDS.get()) return 2.5;
		if (item == ModArcheologyItems.ARTIFACT.get())        return 14.0;
		if (item == ModArcheologyItems.IRON_BRUSH.get())      return 4.0;
		// Within each family the whole fossil is tested before its pieces.
		for (Fossil f : FOSSILS) {
			if (item == f.whole().get()) return 16.0;
			if (item == f.head().get() || item == f.body().get()) return 6.5;
		}
		return -1.0;
	}

	/** Relative nastiness of a hostile mob to put down. */
	private static final Map<EntityType<?>, Double> MOB_WEIGHTS = Map.ofEntries(
		Map.entry(EntityTypes.WITCH,         1.4),
		Map.entry(EntityTypes.PILLAGER,      1.4),
		Map.entry(EntityTypes.CAVE_SPIDER,   1.3),
		Map.entry(EntityTypes.ENDERMAN,      1.3),
		Map.entry(EntityTypes.SULFUR_CUBE,   1.1),
		Map.entry(EntityTypes.BOGGED,        1.0),
		Map.entry(EntityTypes.PARCHED,       1.0),
		Map.entry(EntityTypes.CREEPER,       0.9),
		Map.entry(EntityTypes.SKELETON,      0.9),
		Map.entry(EntityTypes.STRAY,         0.9),
		Map.entry(EntityTypes.DROWNED,       0.9),
		Map.entry(EntityTypes.ZOMBIE_VILLAGER, 0.7)
	);

	/** Roll a weighted {@link RaidBiomeMobs.Local} from the local table. */
	private static RaidBiomeMobs.Local weightedPick(RandomSource rng, List<RaidBiomeMobs.Local> local) {
		// The roll falls in [0, total). Weights subtract in list order, and the first entry to
		// drive it negative wins. With weights [3, 1], rolls 0 to 2 pick the first and roll 3
		// picks the second. When every weight is 0, the loop never goes negative and the last
		// entry is returned.
		int total = local.stream().mapToInt(RaidBiomeMobs.Local::weight).sum();
		int roll = rng.nextInt(Math.max(1, total));
		for (RaidBiomeMobs.Local l : local) {
			roll -= l.weight();
			if (roll < 0) return l;
		}
		return local.get(local.size() - 1);
	}

	private static double mobWeight(EntityType<?> t) {
		return MOB_WEIGHTS.getOrDefault(t, DEFAULT_MOB_WEIGHT);
	}

	/** Total difficulty of one objective; objectives without a count get a
	 *  flat score so the card is never silently free. */
	private static double scoreOf(QuestObjective o) {
		if (o instanceof CollectItemsObjective c) {
			double s = 0; for (CollectItemsObjective.Entry e : c.items()) {
				// An entry with no display item scores 2.0 per unit. For example, 32 bones give
				// 0.2 * 32 = 6.4, and 12 bone meal give 1.8, which clamps to 0.5 downstream.
				s += (e.displayItem() == null ? 2.0 : itemWeight(e.displayItem())) * e.count(); }
			return s;
		}
		if (o instanceof KillEntitiesObjective k) {
			// A kill objective with no entity type scores 0.6 per kill, the same as
			// DEFAULT_MOB_WEIGHT. For example, 12 witches give 16.8 / 7 = 2.4.
			return k.entity().map(RaidVillagerQuests::mobWeight).orElse(0.6) * k.count();
		}
		if (o instanceof BringEntityObjective) return 2.0;        // rally a live animal
		// Equal to REFERENCE_DIFFICULTY, so an unknown objective earns exactly a 1x reward.
		return 7.0;                                               // unknown → reference
	}

	/** Display name of an item, as shown on its hover text. */
	private static String itemName(Item item) {
		return new ItemStack(item).getHoverName().getString();
	}

	/** Display name of a mob type. */
	private static String mobName(EntityType<?> t) {
		return t.getDescription().getString();
	}
}
