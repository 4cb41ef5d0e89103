/*
 * Builds a fixed number of per-day quests and tracks each player's progress on them. A
 * world-seeded shuffle of the template list picks which templates run each day. A per-slot random
 * stream fills in each template's item, mob and count. ensureRegistered turns each pick into a
 * runtime QuestDef under an id of the form daily_N, with rewards scaled by a difficulty score. On
 * the player side, sync runs first in accept, rows and turnIn. It re-registers the quests and
 * clears daily entries from the journal when the cycle changes, so the other checks always see
 * today's state. Accepting and turning in are both passed on to QuestManager.
 */
package com.renrito.exfilcraft.shop;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestResolution;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.quest.QuestStep;
import com.renrito.exfilcraft.quest.objective.CollectItemsObjective;
import com.renrito.exfilcraft.quest.objective.ExfilWithEntityObjective;
import com.renrito.exfilcraft.quest.objective.KillEntitiesObjective;
import com.renrito.exfilcraft.quest.objective.RaidActionObjective;
import com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward;
import com.renrito.exfilcraft.quest.reward.GiveFactionPointsReward;
import com.renrito.exfilcraft.quest.reward.GiveItemsReward;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Static-only holder; the private constructor blocks instances, and the only mutable state is the
 * registration bookkeeping and the lazily built hostile lookup.
 */
public final class DailyQuests {

    /**
     * Step id given to the single step that every daily quest has.
     */
    private static final String STEP = "daily";

    private DailyQuests() {}

    /**
     * Every public player-facing entry point checks this first and returns early (or returns an
     * empty list) when dailies are off.
     */
    public static boolean enabled() {
        return ExfilCraftConfig.DAILIES_ENABLED.get();
    }

    /** Current daily cycle id, shared with the daily deals. */
    public static int currentCycle() {
        return DailyDeals.currentCycle();
    }

    /**
     * Taken from DailyDeals, so quests and deals count down to the same rollover.
     */
    public static int secondsUntilReset() {
        return DailyDeals.secondsUntilReset();
    }

    public static int count() {
        // Caps the configured slot count at the template pool size so one day never needs more
        // distinct templates than exist. With the ten templates below, a setting of 5 gives 5 and
        // a setting of 20 gives 10.
        return Math.min(ExfilCraftConfig.DAILIES_COUNT.get(), TEMPLATES.size());
    }

    public static String questId(int slot) {
        // Must stay in the "daily_" plus digits form, because isDailyId is how sync recognises
        // daily entries in a journal.
        return "daily_" + slot;
    }

    public static boolean isDailyId(String questId) {
        // Null or any id without the prefix is rejected before the substring is taken.
        if (questId == null || !questId.startsWith("daily_")) return false;
        String n = questId.substring("daily_".length());
        // "daily_3" and "daily_12" pass, while "daily_" and "daily_x" fail. Any number of digits
        // is accepted, so ids from a larger earlier slot count are still recognised and purged.
        return !n.isEmpty() && n.chars().allMatch(Character::isDigit);
    }

    // ─── Runtime registration ───────────────────────────────────────────────────

    private static int registeredCycle = Integer.MIN_VALUE;
    /**
     * Together with registeredCycle, which starts at Integer.MIN_VALUE, this records what is
     * currently registered. The first call registers whenever the current cycle differs from that
     * starting value.
     */
    private static int registeredCount = 0;

    /**
     * Registers {@code daily_0..n-1} for the current cycle, replacing the previously
     * registered set when the cycle or the slot count changes.
     */
    public static synchronized void ensureRegistered(MinecraftServer server) {
        // Without a server there is no overworld seed to derive quests from, so nothing is
        // registered.
        if (server == null) return;
        int cycle = currentCycle();
        int n = count();
        // Fast path: the same day and the same slot count mean the registered definitions are
        // still current.
        if (cycle == registeredCycle && n == registeredCount) return;

        // Unregisters up to the larger of the old and new counts, so shrinking the count also
        // removes the tail. Going from 5 to 3 slots removes daily_3 and daily_4, which are then
        // not registered again.
        for (int slot = 0; slot < Math.max(registeredCount, n); slot++) {
            QuestDefinitions.unregisterRuntime(questId(slot));
        }
        // Each slot's definition is rebuilt from the seed and cycle alone, so every server with
        // the same world seed registers identical quests for the day.
        for (int slot = 0; slot < n; slot++) {
            QuestDefinitions.registerRuntime(questId(slot), def(server, cycle, slot));
        }
        // The bookkeeping is updated only after all slots are registered. The method is
        // synchronized so two callers cannot interleave the unregister and register loops.
        registeredCycle = cycle;
        registeredCount = n;
    }

    private static QuestDef def(MinecraftServer server, int cycle, int slot) {
        long worldSeed = server.overworld().getSeed();
        // Multiplying the cycle by a large odd constant before the XOR gives each day its own seed
        // base, separate from neighbouring days.
        long base = worldSeed ^ ((long) cycle * -7046029254386353131L);
        // The count is read again here. Each slot recomputes the whole day's selection, which
        // stays consistent because selectedTemplates is deterministic for the same seed, cycle and
        // count.
        int n = count();

        // Set-level pick: today's N templates from one world-wide shuffle (distinct + cross-day
        // novelty whenever the pool has the room).
        int[] selected = selectedTemplates(worldSeed, cycle, n);
        // Slot i takes the i-th template of today's selection. ensureRegistered only passes slots
        // below n, so the modulo leaves the index unchanged there.
        Template t = TEMPLATES.get(selected[slot % n]);

        // Each slot gets its own stream. Using slot + 1 means slot 0 still mixes in the constant
        // instead of reusing the bare base.
        RandomSource rng = RandomSource.create(base ^ ((slot + 1) * 7146057691288625177L));
        // The template draws its item, mob and count choices from this stream. Because the order
        // of those draws is fixed, the same seed always yields the same quest text and objective.
        Spec spec = t.build(rng);

        // Difficulty multiplier: the objective's score relative to the reference difficulty,
        // clamped to [MULT_MIN, MULT_MAX].
        double score = scoreOf(spec.objective());
        // For example, a score of 14 gives 2.0, a score of 2 gives 0.29 which is raised to 0.5,
        // and a score of 28 gives 4.0 which is lowered to 3.0.
        double mult = Math.max(MULT_MIN, Math.min(MULT_MAX, score / REFERENCE_DIFFICULTY));
        int minB = ExfilCraftConfig.DAILIES_MIN_BOTTLES.get();
        int maxB = ExfilCraftConfig.DAILIES_MAX_BOTTLES.get();
        // The configured base bottle count is scaled and then clamped to the configured range. A
        // base of 6 at multiplier 2.0 gives 12, unless the configured maximum is lower.
        int bottles = (int) Math.max(minB, Math.min(maxB,
                Math.round(ExfilCraftConfig.DAILIES_REWARD_BOTTLES.get() * mult)));
        // Faction points and emeralds are scaled by the same multiplier but only floored at zero,
        // with no upper clamp from config.
        int fp = Math.max(0, (int) Math.round(ExfilCraftConfig.DAILIES_FACTION_POINTS.get() * mult));

        List<GiveItemsReward.Entry> items = new ArrayList<>();
        // When the clamp gives zero bottles, no bottle entry is added.
        if (bottles > 0) items.add(new GiveItemsReward.Entry(Items.EXPERIENCE_BOTTLE, bottles));
        Item bonus = bonusItem();
        // The bonus item needs all three conditions: a valid configured item, a raw score (not the
        // multiplier) at or above the threshold, and a positive bonus count.
        if (bonus != null && score >= ExfilCraftConfig.DAILIES_BONUS_THRESHOLD.get()
                && ExfilCraftConfig.DAILIES_BONUS_COUNT.get() > 0) {
            items.add(new GiveItemsReward.Entry(bonus, ExfilCraftConfig.DAILIES_BONUS_COUNT.get()));
        }
        int emeralds = Math.max(0, (int) Math.round(
                ExfilCraftConfig.DAILIES_REWARD_EMERALDS.get() * mult));
        List<QuestReward> rewards = new ArrayList<>();
        // Each reward kind is added only when it has something to give, so a quest can end up with
        // an empty reward list.
        if (!items.isEmpty()) rewards.add(new GiveItemsReward(items));
        if (emeralds > 0) rewards.add(new GiveEmeraldsReward(emeralds));
        if (fp > 0) rewards.add(new GiveFactionPointsReward(fp));

        String qid = questId(slot);
        // The single step finishes by turn-in, with the quest id itself as the turn-in key. turnIn
        // below passes that same id as both arguments to QuestManager.turnIn.
        QuestStep step = new QuestStep(STEP, List.of(spec.objective()),
                new QuestResolution(QuestResolution.Kind.TURN_IN, Optional.of(qid)),
                QuestStep.Scope.PERSISTENT, rewards, Optional.empty(), Optional.empty(),
                Optional.empty(), List.of(), List.of(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty());
        // The quest's id, title and description come straight from the template's Spec, and its
        // only step is the one built above.
        return new QuestDef(Optional.of(qid), spec.title(), spec.description(),
                Optional.empty(), List.of(step), List.of(), Optional.empty(), Optional.empty(),
                Optional.empty(), 50, false);
    }

    /**
     * Picks {@code n} distinct template indices for one cycle. One world-wide shuffle
     * (keyed by the world seed; every consumer derives the same order) chunked into
     * consecutive n-windows — a shared virtual deck, so distinct within a day and, when
     * n &le; poolSize/2, distinct across consecutive days too. Past that the forward rule
     * (exclude yesterday's slots, clamped to the permutation) takes over for its overlap.
     */
    private static int[] selectedTemplates(long worldSeed, int cycle, int n) {
        // Worked example with p = 10 and n = 3: cycle 0 uses perm[0..2], cycle 1 uses perm[3..5],
        // and cycle 3 wraps to perm[9], perm[0], perm[1]. floorMod keeps the index in range for
        // negative cycles too.
        int p = TEMPLATES.size();
        int[] perm = poolPermutation(worldSeed);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            // The window covers n consecutive positions out of p, and count keeps n at most p, so
            // no template appears twice on one day.
            out[i] = perm[Math.floorMod((long) cycle * n + i, p)];
        }
        // This runs only when the windows for yesterday and today must overlap but the day does
        // not cover the whole pool. When n equals p, every template runs every day.
        if (2 * n > p && n < p) {
            // Too many slots to fully shift a window — clamp forward: each slot repeating
            // yesterday takes the first permutation entry outside today's and yesterday's set.
            Set<Integer> prev = new HashSet<>();
            // Rebuilds yesterday's window the same way, from the previous cycle's block of the
            // same permutation.
            for (int i = 0; i < n; i++) prev.add(perm[Math.floorMod((long) (cycle - 1) * n + i, p)]);
            Set<Integer> used = new HashSet<>();
            for (int v : out) used.add(v);
            for (int i = 0; i < n; i++) {
                if (!prev.contains(out[i])) continue;
                // Scans the permutation from the start for the first entry that is in neither
                // today's set nor yesterday's. If no such entry exists, the slot keeps its
                // repeated template.
                for (int k = 0; k < p; k++) {
                    int cand = perm[k];
                    if (!used.contains(cand) && !prev.contains(cand)) {
                        // The used set is updated along with the slot, so a later slot in the same
                        // pass cannot take the same replacement.
                        used.remove(out[i]);
                        out[i] = cand;
                        used.add(cand);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Deterministic seeded permutation of the template pool, keyed by the world seed. */
    private static int[] poolPermutation(long worldSeed) {
        // Only the world seed is used, not the cycle, so a world keeps one fixed deck and each day
        // simply moves along it.
        return shuffledOrder(worldSeed, TEMPLATES.size());
    }

    /** Seeded Fisher–Yates permutation of {@code 0..size-1}. */
    private static int[] shuffledOrder(long seed, int size) {
        int[] a = new int[size];
        for (int i = 0; i < size; i++) a[i] = i;
        // The fixed XOR constant gives the shuffle a different stream from the per-slot quest
        // streams built from the same seed.
        RandomSource r = RandomSource.create(seed ^ 0x27d4eb2f165667c5L);
        for (int i = size - 1; i > 0; i--) {
            // j is drawn from 0..i inclusive, which is what makes each permutation equally likely
            // for a given seed.
            int j = r.nextInt(i + 1);
            int tmp = a[i]; a[i] = a[j]; a[j] = tmp;
        }
        return a;
    }

    // ─── Player board: offers + accept + turn-in ────────────────────────────────

    /** Drops stale (previous-day) daily actives/completions/pins when the day rolls over. */
    public static void sync(ServerPlayer player) {
        // Even when the player's own cycle is current, ensureRegistered still runs first, so the
        // definitions exist after a server restart or a day change triggered by another player.
        if (!enabled()) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ensureRegistered(server);
        PlayerHomeData pd = ModAttachments.get(player);
        int cycle = currentCycle();
        // The player's stored cycle marks that the purge has already run for today.
        if (pd.dailyQuestsCycle == cycle) return;

        QuestJournal j = ModAttachments.getQuestJournal(player);
        // Active, completed and pinned daily entries are all dropped, so yesterday's slot ids
        // cannot block or count toward today's quests under the same names.
        j.active.removeIf(a -> isDailyId(a.questId()));
        j.completed.removeIf(DailyQuests::isDailyId);
        j.pinned.removeIf(DailyQuests::isDailyId);
        // The edited journal is stored back with setData before the home data is touched.
        player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        // The new cycle is recorded last, after the journal is written, so the purge runs once per
        // player per day.
        pd.dailyQuestsCycle = cycle;
        player.setData(ModAttachments.HOME_DATA.get(), pd);
    }

    public static void accept(ServerPlayer player, int slot) {
        if (!enabled()) return;
        // Sync runs first so the completed and active checks below see today's journal, not
        // yesterday's.
        sync(player);
        String qid = questId(slot);
        QuestJournal j = ModAttachments.getQuestJournal(player);
        if (j.completed.contains(qid)) {
            player.sendSystemMessage(Component.literal("You already completed that daily today."), false);
            return;
        }
        // An already-active quest is ignored without any message.
        if (j.find(qid) != null) return; // already on it
        // A slot at or beyond the registered count has no definition, so it is refused here before
        // QuestManager is called.
        if (QuestDefinitions.get(qid) == null) {
            player.sendSystemMessage(Component.literal("That daily isn't available."), false);
            return;
        }
        QuestManager.accept(player, qid);
    }

    /** One row of the daily quest panel — one per slot, accepted or not. */
    public record Row(int slot, String questId, String title, String description,
                      boolean accepted, boolean ready, boolean claimed,
                      int bottles, int fp, ItemStack icon) {}

    /**
     * One row per slot: the quest def (shown even before accepting) plus live bar progress
     * once accepted, one line per bar, followed by the reward summary.
     */
    public static List<Row> rows(ServerPlayer player) {
        // When dailies are off, an empty list is returned, which gives no rows.
        List<Row> out = new ArrayList<>();
        if (!enabled()) return out;
        sync(player);
        QuestJournal j = ModAttachments.getQuestJournal(player);
        // The active log is read once and searched for each slot.
        List<QuestManager.LogEntry> log = QuestManager.activeQuestLog(player);

        int n = count();
        for (int slot = 0; slot < n; slot++) {
            String qid = questId(slot);
            QuestDef def = QuestDefinitions.get(qid);
            // Slots without a registered definition are left out, so row positions do not always
            // equal slot numbers.
            if (def == null) continue;
            boolean claimed = j.completed.contains(qid);
            QuestManager.LogEntry entry = null;
            for (QuestManager.LogEntry e : log) if (e.questId().equals(qid)) { entry = e; break; }
            boolean accepted = entry != null;

            boolean ready = false;
            StringBuilder desc = new StringBuilder(def.description());
            // Progress lines and readiness appear only for an accepted, unclaimed quest. ready
            // starts true and any bar below target clears it, so a quest with no bars counts as
            // ready. Each bar adds a line like "Kill 10 Zombie  4/10".
            if (!claimed && accepted) {
                ready = true;
                for (QuestObjective.Bar bar : entry.bars()) {
                    if (bar.current() < bar.target()) ready = false;
                    desc.append('\n').append(bar.label())
                            .append("  ").append(bar.current()).append('/').append(bar.target());
                }
            }

            // Reward summary: bottle tally + emeralds + faction points + bonus items.
            int bottles = 0, fp = 0, emeralds = 0;
            List<String> bonusParts = new ArrayList<>();
            // The summary is read back from the definition's actual rewards instead of being
            // recomputed, so it always matches what turn-in pays.
            for (QuestReward r : def.firstStep().rewards()) {
                if (r instanceof GiveItemsReward gi) {
                    for (GiveItemsReward.Entry e : gi.items()) {
                        // Experience bottles are summed into the tally, and every other item
                        // becomes a bonus part such as "2x Diamond".
                        if (e.item() == Items.EXPERIENCE_BOTTLE) bottles += e.count();
                        else bonusParts.add(e.count() + "x " + itemName(e.item()));
                    }
                } else if (r instanceof GiveEmeraldsReward em) {
                    // Emerald and faction point counts take the value from the last reward of
                    // their kind.
                    emeralds = em.count();
                } else if (r instanceof GiveFactionPointsReward f) {
                    fp = f.count();
                }
            }
            // The bottle clause is always written, so a quest with no bottles reads "Reward: 0
            // Bottles o' Enchanting".
            desc.append("\nReward: ").append(bottles).append(" Bottle")
                    .append(bottles == 1 ? "" : "s").append(" o' Enchanting");
            if (emeralds > 0) desc.append(" + ").append(emeralds)
                    .append(" Emerald").append(emeralds == 1 ? "" : "s");
            // Faction points are written only when the player's faction id resolves through
            // Faction.byId. The Row still carries fp either way.
            if (fp > 0 && Faction.byId(ModAttachments.get(player).faction) != null) {
                desc.append(" + ").append(fp).append(" faction points");
            }
            for (String bp : bonusParts) desc.append(" + ").append(bp);

            out.add(new Row(slot, qid, def.displayName(), desc.toString(),
                    accepted, ready, claimed, bottles, fp, iconFor(def)));
        }
        return out;
    }

    /** Turns in the slot's quest through QuestManager, if its bars are full. */
    public static void turnIn(ServerPlayer player, int slot) {
        // The checks follow this order: enabled, sync, already completed, not active, then bars
        // not full. Each failure sends its own message.
        if (!enabled()) return;
        sync(player);
        String qid = questId(slot);
        QuestJournal j = ModAttachments.getQuestJournal(player);
        if (j.completed.contains(qid)) {
            player.sendSystemMessage(Component.literal("You already completed that daily today."), false);
            return;
        }
        QuestJournal.Active a = j.find(qid);
        if (a == null) {
            player.sendSystemMessage(Component.literal("That daily isn't available."), false);
            return;
        }
        if (!ready(player, qid)) {
            player.sendSystemMessage(Component.literal("You haven't finished that daily yet."), false);
            return;
        }
        // The same id goes in as quest id and turn-in key, matching the TURN_IN resolution set in
        // def.
        QuestManager.turnIn(player, qid, qid);
        // The journal is read again after the call, and success is judged only by the quest now
        // being in the completed list.
        if (ModAttachments.getQuestJournal(player).completed.contains(qid)) {
            player.sendSystemMessage(Component.literal("Daily complete!"), false);
        }
    }

    /** True once every bar of the active quest is met. */
    private static boolean ready(ServerPlayer player, String qid) {
        // This uses the same rule as rows: false when the quest is not in the active log, and true
        // when it has no bars.
        for (QuestManager.LogEntry e : QuestManager.activeQuestLog(player)) {
            if (!e.questId().equals(qid)) continue;
            for (QuestObjective.Bar bar : e.bars()) {
                if (bar.current() < bar.target()) return false;
            }
            return true;
        }
        return false;
    }

    /** A little symbol for the row, from what the step is actually about. */
    private static ItemStack iconFor(QuestDef def) {
        // Each daily step holds exactly one objective, so the first one decides the icon.
        QuestObjective o = def.firstStep().objectives().get(0);
        // Collect quests show their first item, as long as it has a display item.
        if (o instanceof CollectItemsObjective c && !c.items().isEmpty()
                && c.items().get(0).displayItem() != null) {
            return new ItemStack(c.items().get(0).displayItem());
        }
        if (o instanceof KillEntitiesObjective) return new ItemStack(Items.IRON_SWORD);
        if (o instanceof ExfilWithEntityObjective e) {
            // Exfil quests show iron bars when a rescue type is set, and a lead otherwise.
            return new ItemStack(e.rescueType().isPresent() ? Items.IRON_BARS : Items.LEAD);
        }
        if (o instanceof RaidActionObjective r) {
            // Any action not named here, including rescue_iron_golem, falls back to an iron block.
            return new ItemStack(switch (r.action()) {
                case "plant_faction_flag" -> Items.BANNER.pick(DyeColor.WHITE);
                case "kill_enraged_golem" -> Items.POPPY;
                default -> Items.IRON_BLOCK;              // rescue_iron_golem
            });
        }
        // Paper is the icon for any other objective type.
        return new ItemStack(Items.PAPER);
    }

    // ─── Template system ──────────────────────────────────────────────────────

    private record Spec(String title, String description, QuestObjective objective) {}

    /**
     * A template's logic: given the slot's random stream, it returns the title, description and
     * objective.
     */
    @FunctionalInterface
    private interface Builder { Spec build(RandomSource rng); }

    /**
     * Pairs a key with its builder, and build just delegates to the builder.
     */
    private record Template(String key, Builder builder) {
        Spec build(RandomSource rng) { return builder.build(rng); }
    }

    /**
     * Material, crop and block arrays are each picked from uniformly by their collect template.
     * Any entry not in ITEM_WEIGHTS is scored at DEFAULT_ITEM_WEIGHT.
     */
    private static final Item[] MATERIALS = {
        Items.RAW_IRON, Items.RAW_COPPER, Items.RAW_GOLD, Items.IRON_INGOT, Items.COPPER_INGOT,
        Items.GOLD_INGOT, Items.COAL, Items.REDSTONE, Items.LAPIS_LAZULI, Items.QUARTZ,
        Items.AMETHYST_SHARD, Items.DIAMOND, Items.EMERALD,
    };

    private static final Item[] CROPS = {
        Items.WHEAT, Items.CARROT, Items.POTATO, Items.BEETROOT, Items.WHEAT_SEEDS,
        Items.BEETROOT_SEEDS, Items.PUMPKIN, Items.MELON_SLICE, Items.SUGAR_CANE,
        Items.NETHER_WART, Items.SWEET_BERRIES, Items.COCOA_BEANS,
    };

    private static final Item[] BLOCKS = {
        Items.COBBLESTONE, Items.DIRT, Items.SAND, Items.GRAVEL, Items.OAK_LOG,
        Items.SPRUCE_LOG, Items.BIRCH_LOG, Items.ANDESITE, Items.GRANITE, Items.DIORITE,
        Items.STONE, Items.NETHERRACK, Items.SANDSTONE, Items.OAK_PLANKS,
    };

    /**
     * Animals for the walk-out template. Their exfil score is the flat 2.0 from scoreOf, whichever
     * animal is picked.
     */
    private static final EntityType<?>[] FRIENDLY = {
        EntityTypes.COW, EntityTypes.PIG, EntityTypes.SHEEP, EntityTypes.CHICKEN,
        EntityTypes.RABBIT, EntityTypes.GOAT, EntityTypes.HORSE, EntityTypes.DONKEY,
    };

    // ─── Weighted kill targets ───────────────────────────────────────────────────
    // Each hostile carries where it is found, a difficulty weight used for reward
    // scaling, and the pool of kill counts a daily may ask for.
    private enum Where {
        /**
         * Each constant's phrase completes the kill description, as in "put out in the Nether".
         */
        OVERWORLD("out in a raid"),
        NETHER("out in the Nether"),
        END("out in the End"),
        DEEP_DARK("down in the Deep Dark");
        private final String phrase;
        Where(String phrase) { this.phrase = phrase; }
        String phrase() { return phrase; }
    }

    // Count pools per tier; one value is picked per daily.
    private static final int[] COMMON_COUNTS  = {8, 10, 12, 15};
    /**
     * Common counts run up to 15 kills and scarce counts only up to 5, so rarer or harder mobs ask
     * for fewer kills.
     */
    private static final int[] SCARCE_COUNTS  = {3, 4, 5};

    /**
     * The weight is the per-kill score used by scoreOf, and counts is the pool kill_mob picks
     * from.
     */
    private record Hostile(Supplier<EntityType<?>> type,
                           Where where, double weight, int[] counts) {}

    /** Pool of things worth killing for a daily. Suppliers defer resolving the
     *  entity types until first use. */
    private static final Hostile[] HOSTILES = {
        // Overworld — common hostiles
        new Hostile(() -> EntityTypes.ZOMBIE,           Where.OVERWORLD, 0.6, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.SKELETON,         Where.OVERWORLD, 0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.SPIDER,           Where.OVERWORLD, 0.6, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.CREEPER,          Where.OVERWORLD, 0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.HUSK,             Where.OVERWORLD, 0.6, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.STRAY,            Where.OVERWORLD, 0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.BOGGED,           Where.OVERWORLD, 0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.PARCHED,          Where.OVERWORLD, 0.7, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.DROWNED,          Where.OVERWORLD, 0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.ZOMBIE_VILLAGER,  Where.OVERWORLD, 0.7, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.WITCH,            Where.OVERWORLD, 1.4, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.PILLAGER,         Where.OVERWORLD, 1.4, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.ENDERMAN,         Where.OVERWORLD, 1.6, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.SULFUR_CUBE,               Where.OVERWORLD, 0.8, COMMON_COUNTS),
        new Hostile(() -> ModEntities.SNOW_CREEPER.get(),       Where.OVERWORLD, 0.9, COMMON_COUNTS),
        // Overworld — scarce / fight-worthy
        new Hostile(() -> EntityTypes.CAVE_SPIDER,      Where.OVERWORLD, 1.3, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.SLIME,            Where.OVERWORLD, 0.6, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.SILVERFISH,       Where.OVERWORLD, 0.8, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.PHANTOM,          Where.OVERWORLD, 1.2, SCARCE_COUNTS),
        new Hostile(() -> ModEntities.ASHEN.get(),              Where.OVERWORLD, 1.0, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.VINDICATOR,       Where.OVERWORLD, 1.8, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.EVOKER,           Where.OVERWORLD, 2.5, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.ILLUSIONER,       Where.OVERWORLD, 2.5, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.RAVAGER,          Where.OVERWORLD, 3.0, SCARCE_COUNTS),
        // Nether — common
        new Hostile(() -> EntityTypes.ZOMBIFIED_PIGLIN, Where.NETHER,    0.7, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.MAGMA_CUBE,       Where.NETHER,    0.8, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.PIGLIN,           Where.NETHER,    0.9, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.HOGLIN,           Where.NETHER,    1.3, COMMON_COUNTS),
        // Nether — scarce, fight-worthy
        new Hostile(() -> EntityTypes.WITHER_SKELETON,  Where.NETHER,    1.5, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.BLAZE,            Where.NETHER,    1.4, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.GHAST,            Where.NETHER,    1.8, SCARCE_COUNTS),
        // Nether — mod entities
        new Hostile(() -> ModEntities.SOUL_BLAZE.get(),        Where.NETHER, 1.6, SCARCE_COUNTS),
        new Hostile(() -> ModEntities.VESSEL.get(),            Where.NETHER, 1.8, SCARCE_COUNTS),
        new Hostile(() -> ModEntities.SHADE.get(),             Where.NETHER, 1.2, SCARCE_COUNTS),
        new Hostile(() -> ModEntities.BULWARK.get(),           Where.NETHER, 2.2, SCARCE_COUNTS),
        new Hostile(() -> ModEntities.CATAPHRACT.get(),        Where.NETHER, 2.5, SCARCE_COUNTS),
        // End
        new Hostile(() -> ModEntities.CREENDER.get(),          Where.END, 1.0, COMMON_COUNTS),
        new Hostile(() -> ModEntities.END_SLIME.get(),         Where.END, 0.9, COMMON_COUNTS),
        new Hostile(() -> ModEntities.SHADOW_WALKER.get(),     Where.END, 1.3, COMMON_COUNTS),
        new Hostile(() -> EntityTypes.ENDERMITE,        Where.END, 0.8, SCARCE_COUNTS),
        new Hostile(() -> EntityTypes.SHULKER,          Where.END, 2.0, SCARCE_COUNTS),
        // Deep Dark
        new Hostile(() -> ModEntities.ECHOS.get(),             Where.DEEP_DARK, 1.5, SCARCE_COUNTS),
    };

    /** EntityType → Hostile lookup, built on first use (suppliers resolve then). */
    private static Map<EntityType<?>, Hostile> byType;

    /** Score at which the reward multiplier is 1. Multiplier is score/this. */
    private static final double REFERENCE_DIFFICULTY = 7.0;
    /**
     * With REFERENCE_DIFFICULTY 7, these bounds mean scores below 3.5 all pay the minimum and
     * scores above 21 all pay the maximum.
     */
    private static final double MULT_MIN = 0.5;
    private static final double MULT_MAX = 3.0;
    /** Weight for items not in ITEM_WEIGHTS. */
    private static final double DEFAULT_ITEM_WEIGHT = 0.15;
    /** Fallback for mobs not in HOSTILES. */
    private static final double DEFAULT_MOB_WEIGHT = 0.6;

    /**
     * Built on the first call. The map is filled in a local variable and only then stored in the
     * field. If two entries resolve to the same type, the later one wins.
     */
    private static Map<EntityType<?>, Hostile> byType() {
        Map<EntityType<?>, Hostile> m = byType;
        if (m == null) {
            m = new HashMap<>();
            for (Hostile h : HOSTILES) m.put(h.type().get(), h);
            byType = m;
        }
        return m;
    }

    private static String itemName(Item item) {
        // The name is the hover name of a default one-item stack, used in titles and reward text.
        return new ItemStack(item).getHoverName().getString();
    }

    private static String mobName(EntityType<?> t) {
        return t.getDescription().getString();
    }

    private static int pick(RandomSource rng, int... options) {
        // Picks one of the listed options uniformly and uses exactly one draw from the stream.
        return options[rng.nextInt(options.length)];
    }

    /**
     * Per-item scores for collect quests. For example, 24 diamonds score 36, which clamps to a
     * multiplier of 3, while 32 wheat score 8, a multiplier of about 1.14.
     */
    private static final Map<Item, Double> ITEM_WEIGHTS = Map.ofEntries(
        Map.entry(Items.DIAMOND, 1.5),
        Map.entry(Items.EMERALD, 1.5),
        Map.entry(Items.AMETHYST_SHARD, 1.2),
        Map.entry(Items.RAW_IRON, 0.5),
        Map.entry(Items.IRON_INGOT, 0.5),
        Map.entry(Items.RAW_GOLD, 0.5),
        Map.entry(Items.GOLD_INGOT, 0.5),
        Map.entry(Items.QUARTZ, 0.5),
        Map.entry(Items.RAW_COPPER, 0.4),
        Map.entry(Items.COPPER_INGOT, 0.4),
        Map.entry(Items.COAL, 0.4),
        Map.entry(Items.REDSTONE, 0.4),
        Map.entry(Items.LAPIS_LAZULI, 0.4),
        Map.entry(Items.NETHER_WART, 0.35),
        Map.entry(Items.WHEAT, 0.25),
        Map.entry(Items.CARROT, 0.25),
        Map.entry(Items.POTATO, 0.25),
        Map.entry(Items.BEETROOT, 0.25),
        Map.entry(Items.WHEAT_SEEDS, 0.25),
        Map.entry(Items.BEETROOT_SEEDS, 0.25),
        Map.entry(Items.PUMPKIN, 0.25),
        Map.entry(Items.MELON_SLICE, 0.25),
        Map.entry(Items.SUGAR_CANE, 0.25),
        Map.entry(Items.SWEET_BERRIES, 0.25),
        Map.entry(Items.COCOA_BEANS, 0.25));

    private static double itemWeight(Item it) {
        // Unlisted items, such as every entry in BLOCKS, score 0.15 each, so 64 cobblestone gives
        // 9.6 and a multiplier of about 1.37.
        return ITEM_WEIGHTS.getOrDefault(it, DEFAULT_ITEM_WEIGHT);
    }

    private static double mobWeight(EntityType<?> t) {
        // Kill targets from the templates always come from HOSTILES. The 0.6 fallback applies only
        // to other types.
        Hostile h = byType().get(t);
        return h == null ? DEFAULT_MOB_WEIGHT : h.weight();
    }

    /** Per-action effort weight for raid actions. */
    private static double actionWeight(String action) {
        // Three rescued golems score 9.0 (multiplier about 1.29), and one enraged golem kill
        // scores 6.0.
        return switch (action) {
            case "kill_enraged_golem" -> 6.0;
            case "rescue_iron_golem" -> 3.0;
            case "plant_faction_flag" -> 2.0;
            default -> 1.0;
        };
    }

    /** Summed effort score for one objective. */
    private static double scoreOf(QuestObjective o) {
        // Entries are weighted and multiplied by their count. Ominous entries, or entries with no
        // display item, count 2.0 each, so four captured banners score 8.0.
        if (o instanceof CollectItemsObjective c) {
            double s = 0;
            for (CollectItemsObjective.Entry e : c.items()) {
                // Ominous captured banners aren't in the weight table; weigh like a fight.
                s += ((e.ominous() || e.displayItem() == null)
                        ? 2.0 : itemWeight(e.displayItem())) * e.count();
            }
            return s;
        }
        if (o instanceof KillEntitiesObjective k) {
            // The mob weight times the count: 10 zombies score 6.0 (multiplier about 0.86), and 5
            // ravagers score 15.0 (about 2.14).
            return k.entity().map(DailyQuests::mobWeight).orElse(DEFAULT_MOB_WEIGHT) * k.count();
        }
        if (o instanceof RaidActionObjective r) {
            return actionWeight(r.action()) * r.count();
        }
        if (o instanceof ExfilWithEntityObjective x) {
            // A set rescue type is checked first and scores 5.0, before the villager check gives
            // 3.0.
            if (x.rescueType().isPresent()) return 5.0;
            if (x.entity().map(t -> t == EntityTypes.VILLAGER).orElse(false)) return 3.0;
            return 2.0; // tame a cow and walk it out
        }
        // 7.0 equals the reference difficulty, so any unrecognised objective pays exactly the base
        // rewards.
        return 7.0; // any other objective
    }

    /** Optional bonus item from config; null when disabled, unknown or air. */
    private static Item bonusItem() {
        // When the bonus is switched off, null is returned without reading the configured item id.
        if (!ExfilCraftConfig.DAILIES_BONUS_ENABLED.get()) return null;
        Item it = BuiltInRegistries.ITEM
                .getOptional(Identifier.tryParse(ExfilCraftConfig.DAILIES_BONUS_ITEM.get()))
                .orElse(null);
        // Air is treated the same as an unknown id, so no empty bonus entry is added.
        return it == Items.AIR ? null : it;
    }

    /**
     * List order is part of the deterministic selection. Adding, removing or reordering templates
     * changes which quest every world gets on a given day.
     */
    private static final List<Template> TEMPLATES = List.of(
        new Template("exfil_captured_villager", rng -> new Spec(
            "Extract with a Captured Villager",
            "One of my people is caged out in the raid. Free them and walk them to an extraction portal for me.",
            new ExfilWithEntityObjective(Optional.of(EntityTypes.VILLAGER), 16.0,
                Optional.empty(), "keep", Optional.of("villager"), 1, false,
                Optional.of("Extract with a Captured Villager")))),
        new Template("exfil_friendly", rng -> {
            // Every stream-driven template draws its main choice before its count. Changing that
            // draw order changes the quests produced from the same seed.
            EntityType<?> t = FRIENDLY[rng.nextInt(FRIENDLY.length)];
            String mob = mobName(t);
            return new Spec(
                "Extract with a " + mob,
                "I could use a " + mob + " on the plot. Lead one to an extraction portal and get it out with you.",
                new ExfilWithEntityObjective(Optional.of(t), 16.0,
                    Optional.empty(), "keep", Optional.empty(), 1, false,
                    Optional.of("Extract with a " + mob)));
        }),
        new Template("collect_material", rng -> {
            Item item = MATERIALS[rng.nextInt(MATERIALS.length)];
            // The count is drawn after the material, from 12, 16, 20 or 24.
            int n = pick(rng, 12, 16, 20, 24);
            String name = itemName(item);
            return new Spec(
                "Bring me " + n + " " + name,
                "I need " + n + " " + name + ". Bring them back to the plot and hand them to me.",
                new CollectItemsObjective(List.of(new CollectItemsObjective.Entry(
                    item, n, false, Optional.empty()))));
        }),
        new Template("collect_crop", rng -> {
            Item item = CROPS[rng.nextInt(CROPS.length)];
            int n = pick(rng, 16, 20, 24, 32);
            String name = itemName(item);
            return new Spec(
                "Bring me " + n + " " + name,
                "I need " + n + " " + name + ". Bring them back to the plot and hand them to me.",
                new CollectItemsObjective(List.of(new CollectItemsObjective.Entry(
                    item, n, false, Optional.empty()))));
        }),
        new Template("collect_block", rng -> {
            Item item = BLOCKS[rng.nextInt(BLOCKS.length)];
            int n = pick(rng, 32, 48, 64);
            String name = itemName(item);
            return new Spec(
                "Bring me " + n + " " + name,
                "I need " + n + " " + name + ". Bring them back to the plot and hand them to me.",
                new CollectItemsObjective(List.of(new CollectItemsObjective.Entry(
                    item, n, false, Optional.empty()))));
        }),
        new Template("kill_mob", rng -> {
            // Uniform pick across the hostile pool; the count comes from the entry's own pool.
            Hostile h = HOSTILES[rng.nextInt(HOSTILES.length)];
            EntityType<?> t = h.type().get();
            // The count comes from the chosen hostile's own tier pool, not from a fixed list.
            int n = pick(rng, h.counts());
            String mob = mobName(t);
            return new Spec(
                "Kill " + n + " " + mob,
                "I need " + n + " " + mob + " put " + h.where().phrase()
                    + ". Come back and tell me when it is done.",
                new KillEntitiesObjective(Optional.of(t), n, Optional.empty(),
                    Optional.of("Kill " + n + " " + mob)));
        }),
        new Template("rescue_golem", rng -> {
            // A count of 1 keeps both the title and the description singular.
            int n = pick(rng, 1, 2, 3);
            String crew = "Iron Golem" + (n == 1 ? "" : "s");
            return new Spec(
                "Rescue " + n + " " + crew,
                "I want " + n + " captive iron golem" + (n == 1 ? "" : "s")
                    + " freed out in a raid.",
                new RaidActionObjective("rescue_iron_golem", n, Optional.of("Rescue " + n + " " + crew)));
        }),
        new Template("capture_flags", rng -> {
            int n = pick(rng, 1, 2, 3);
            String flags = "Flag Stand" + (n == 1 ? "" : "s");
            return new Spec(
                "Capture " + n + " " + flags,
                "I want your faction's banner planted on " + n + " raid flag stand"
                    + (n == 1 ? "" : "s") + ".",
                new RaidActionObjective("plant_faction_flag", n, Optional.of("Capture " + n + " " + flags)));
        }),
        new Template("collect_banners", rng -> {
            // Banner entries are flagged ominous, which makes scoreOf weigh each one at 2.0
            // instead of using the item table.
            int n = pick(rng, 2, 3, 4);
            String name = "Pillager Banner" + (n == 1 ? "" : "s");
            return new Spec(
                "Bring me " + n + " " + name,
                "I need " + n + " captured pillager banner" + (n == 1 ? "" : "s")
                    + ". Take them off the pillagers out in a raid and bring them to me.",
                new CollectItemsObjective(List.of(new CollectItemsObjective.Entry(
                    Items.BANNER.pick(DyeColor.WHITE), n, true, Optional.of("Pillager Banner")))));
        }),
        new Template("kill_enraged_golem", rng -> new Spec(
            "Kill an Enraged Golem",
            "There is an Enraged Golem roaming the Overworld raid. Hunt it down and kill it for me.",
            new RaidActionObjective("kill_enraged_golem", 1, Optional.of("Kill an Enraged Golem")))));
}
