/*
 * Lets villagers living on home plots offer small daily errands, each registered at runtime as an
 * ordinary quest. Every 40th call to tick does the work in a fixed order. It expires old ledger
 * entries, strips stale request quests from online players' journals, rolls new requests for
 * loaded residents, adds requests that are still active in a journal, then reconciles the
 * registered set with that wanted set. Each quest is rebuilt by def from the seed stored in the
 * ledger, so the same entry always yields the same task and reward. The static LIVE and NAMES maps
 * are shared by tick, forget, clear and forceKillRequest.
 */
package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.data.ResidentRequestLedger;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.lobby.LobbySellLimits;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestResolution;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.quest.QuestStep;
import com.renrito.exfilcraft.quest.objective.CollectItemsObjective;
import com.renrito.exfilcraft.quest.objective.KillEntitiesObjective;
import com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward;
import com.renrito.exfilcraft.quest.reward.GiveEnchantedItemReward;
import com.renrito.exfilcraft.quest.reward.GiveItemsReward;
import com.renrito.exfilcraft.quest.reward.GivePotionReward;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jspecify.annotations.Nullable;

/**
 * Small side-quests that plot residents offer.
 * <p>
 * Each resident of a profession with a profile rolls once a day for a chance to have an errand
 * for you; if it does, that errand is registered at runtime as an ordinary {@link QuestDef},
 * built deterministically from the seed stored in the {@link ResidentRequestLedger}.
 * <p>
 * <h3>The actor id</h3>
 * The resident's actor is {@code plot_resident:<uuid>}, a synthetic id naming one specific
 * villager by its uuid, and the quest id is {@code resident_request_<uuid>_d<day>}.
 */
public final class ResidentRequests {

    private ResidentRequests() {}

    /** Prefix of the villager actor id. */
    public static final String ACTOR_PREFIX = "plot_resident:";
    /** Prefix of a request quest id. */
    public static final String QUEST_PREFIX = "resident_request_";

    /**
     * Joins the prefix with UUID.toString, e.g. plot_resident: followed by the 36-character
     * hyphenated uuid.
     */
    public static String actorId(UUID resident) {
        return ACTOR_PREFIX + resident;
    }

    /**
     * For day 12 this gives resident_request_<uuid>_d12; a negative day gives _d-3, which
     * dayOfQuest still parses because Integer.parseInt accepts a leading minus.
     */
    public static String questId(UUID resident, int day) {
        return QUEST_PREFIX + resident + "_d" + day;
    }

    public static boolean isActorId(@Nullable String id) {
        return id != null && id.startsWith(ACTOR_PREFIX);
    }

    /**
     * Checks only the prefix, so callers must still parse the uuid and day, and either may fail.
     */
    public static boolean isRequestId(@Nullable String id) {
        return id != null && id.startsWith(QUEST_PREFIX);
    }

    /** The resident behind an actor id, or {@code null} if it is not one. */
    public static @Nullable UUID residentOfActor(@Nullable String id) {
        // A prefix followed by a malformed uuid yields null through parseUuid rather than an
        // exception.
        return isActorId(id) ? parseUuid(id.substring(ACTOR_PREFIX.length())) : null;
    }

    /** The resident behind a request quest id. The day is the digits after the last {@code _d}; a
     *  uuid never contains an underscore, so the split is unambiguous. */
    private static @Nullable UUID residentOfQuest(String questId) {
        if (!isRequestId(questId)) return null;
        int at = questId.lastIndexOf("_d");
        return at < 0 ? null : parseUuid(questId.substring(QUEST_PREFIX.length(), at));
    }

    /**
     * Returns Integer.MIN_VALUE on any failure: a missing prefix, no _d, or non-numeric digits.
     * For resident_request_<uuid>_d12, at + 2 lands on the 1 and the result is 12.
     */
    private static int dayOfQuest(String questId) {
        if (!isRequestId(questId)) return Integer.MIN_VALUE;
        int at = questId.lastIndexOf("_d");
        if (at < 0) return Integer.MIN_VALUE;
        try { return Integer.parseInt(questId.substring(at + 2)); }
        catch (NumberFormatException e) { return Integer.MIN_VALUE; }
    }

    private static @Nullable UUID parseUuid(String s) {
        // UUID.fromString throws IllegalArgumentException on bad input; turning that into null
        // lets every caller treat an unparseable id as not a resident.
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    /** Whether this villager currently has a registered request. */
    public static boolean hasRequest(@Nullable Villager villager) {
        // Reflects only what the last reconcile registered in LIVE, not the ledger, so a request
        // rolled for an unloaded resident does not count until a tick registers it.
        return villager != null && LIVE.containsKey(villager.getUUID());
    }

    /** The name a resident offers its request under, or {@code "Resident"} if unknown. The actor
     *  id is a uuid, so status readouts use this to show a player a name instead. */
    public static String nameOf(String actorId) {
        // NAMES is keyed by the actor id string, not the bare uuid, so callers pass the value
        // built by actorId.
        String name = NAMES.get(actorId);
        return name == null || name.isEmpty() ? "Resident" : name;
    }

    /** Drop a resident's request outright: ledger entry, runtime quest and name. */
    public static void forget(MinecraftServer server, UUID resident) {
        // Removes the ledger entry first. Player journals are left alone here; the next enabled
        // tick's purge finds the entry missing and withdraws the quest from active journals.
        if (server == null || resident == null) return;
        ResidentRequestLedger.get(server).forget(resident);
        String qid = LIVE.remove(resident);
        if (qid != null) QuestDefinitions.unregisterRuntime(qid);
        NAMES.remove(actorId(resident));
    }

    /** Unregister every live request quest and forget all names. */
    public static void clear() {
        // The ledger is not touched, so when requests are enabled again, residents with ledger
        // entries get the same quests back, since def rebuilds them from the stored seeds.
        for (String qid : LIVE.values()) QuestDefinitions.unregisterRuntime(qid);
        LIVE.clear();
        NAMES.clear();
    }

    // ── tick ──────────────────────────────────────────────────────────────────

    private static final int INTERVAL = 40;
    /**
     * Counts calls to tick; it does not advance while the feature is disabled, because the
     * disabled branch returns first.
     */
    private static int counter;

    /** The registered request quest id per resident. */
    private static final Map<UUID, String> LIVE = new HashMap<>();
    /** The customer's name per actor id, kept beside {@link #LIVE} so the status readout needs no
     *  trip to the ledger. */
    private static final Map<String, String> NAMES = new HashMap<>();

    public static void tick(MinecraftServer server) {
        // Turning the feature off unregisters every live quest but keeps ledger entries and
        // journals as they are.
        if (!ExfilCraftConfig.RESIDENT_REQUESTS_ENABLED.get()) {
            if (!LIVE.isEmpty()) clear();
            return;
        }
        // The pre-increment means the first pass of real work happens on the 40th call, not the
        // first.
        if (++counter % INTERVAL != 0) return;

        ResidentRequestLedger ledger = ResidentRequestLedger.get(server);
        // The day count from the lobby's daily limits is narrowed to int, and that value is stored
        // in the ledger and embedded in quest ids.
        int day = (int) LobbySellLimits.day(server.overworld());
        // Expiry runs before purge so a request that lapses today is withdrawn from journals in
        // this same pass.
        expire(ledger, day);

        // Drop every quest that no longer has a live customer, before re-registering.
        purge(server, ledger);

        // Built fresh every pass; anything not added by roll or wantedFromJournals is unregistered
        // by reregister.
        Map<UUID, ResidentRequestLedger.Request> wanted = new HashMap<>();
        roll(server, ledger, day, wanted);
        // Requests that players still have active stay registered even if the resident was not
        // found in a loaded level this tick.
        wantedFromJournals(server, ledger, wanted);
        reregister(wanted);
    }

    /** A request lapses once it is the configured number of days old: drop it so the resident can
     *  offer again. */
    private static void expire(ResidentRequestLedger ledger, int day) {
        // With a life of 3, a request from day 10 is dropped on day 13 (13 - 10 = 3) but kept on
        // day 12. A life of 0 or less drops every request on the pass after it is rolled.
        int life = ExfilCraftConfig.RESIDENT_REQUEST_EXPIRY_DAYS.get();
        for (var e : ledger.all().entrySet()) {
            if (day - e.getValue().day() >= life) ledger.forget(e.getKey());
        }
    }

    /** Drop any quest, active, done or pinned, whose ledger entry is gone or belongs to another
     *  day. Players losing an active one are told it was withdrawn. */
    private static void purge(MinecraftServer server, ResidentRequestLedger ledger) {
        // Stale ids are collected first and removed afterwards, so j.active is not modified while
        // it is being iterated.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            QuestJournal j = ModAttachments.getQuestJournal(player);
            java.util.List<String> gone = new java.util.ArrayList<>();
            for (QuestJournal.Active a : j.active) if (stale(ledger, a.questId())) gone.add(a.questId());
            boolean changed = !gone.isEmpty();
            for (String qid : gone) {
                // The definition is looked up before anything is removed. It may already be
                // unregistered, in which case the generic withdrawal message is sent instead.
                QuestDef def = QuestDefinitions.get(qid);
                j.active.removeIf(a -> a.questId().equals(qid));
                // Also drops the raid progress QuestManager tracks for this player and quest, so
                // nothing lingers for an id that is gone.
                QuestManager.clearRaidProgress(player.getUUID(), qid);
                player.sendSystemMessage(Component.literal(def != null
                        ? "Request withdrawn: " + def.displayName() : "One of your residents has withdrawn its request."), false);
            }
            // Completed and pinned entries are dropped silently; only active quests produce a
            // message.
            changed |= j.completed.removeIf(id -> stale(ledger, id));
            changed |= j.pinned.removeIf(id -> stale(ledger, id));
            // The journal is written back as the attachment only when something changed.
            if (changed) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        }
    }

    /**
     * Ids that are not request quests never count as stale, so ordinary quests survive purge.
     */
    private static boolean stale(ResidentRequestLedger ledger, String questId) {
        UUID resident = residentOfQuest(questId);
        if (resident == null) return false;
        ResidentRequestLedger.Request rec = ledger.request(resident);
        // Stale when the ledger entry is gone or has been replaced by another day's request. For
        // example, a quest ending _d10 against a ledger entry for day 11 is stale.
        return rec == null || rec.day() != dayOfQuest(questId);
    }

    /** Persistent-data key holding the day a resident last rolled, so each resident rolls for a
     *  request at most once a day. */
    private static final String K_ROLL_DAY = "exfilcraft:requestRollDay";

    /**
     * Rolls only for alive residents in home levels that pass PlotResidents::isResident, and fills
     * wanted as it goes.
     */
    private static void roll(MinecraftServer server, ResidentRequestLedger ledger, int day,
                             Map<UUID, ResidentRequestLedger.Request> wanted) {
        double chance = ExfilCraftConfig.RESIDENT_REQUEST_CHANCE.get();
        for (ServerLevel level : server.getAllLevels()) {
            if (!ModDimensions.isHomeLevel(level.dimension())) continue;
            for (Villager v : level.getEntities(EntityTypeTest.forClass(Villager.class), PlotResidents::isResident)) {
                if (!v.isAlive()) continue;
                UUID id = v.getUUID();
                ResidentRequestLedger.Request rec = ledger.request(id);
                // A resident that already holds a ledger entry keeps it, with no new roll, until
                // expire or forget removes it.
                if (rec != null) { wanted.put(id, rec); continue; }

                ResourceKey<VillagerProfession> job = PlotJobs.professionKey(v);
                if (job == null) continue;
                String profession = job.identifier().getPath();
                // Professions without a profile never roll, and never get a roll day stored.
                if (!PROFILES.containsKey(profession)) continue;

                CompoundTag tag = v.getPersistentData();
                // The roll day lives in the villager's own persistent data, and it is stored
                // before the chance check, so a failed roll still uses up that day.
                if (tag.getIntOr(K_ROLL_DAY, Integer.MIN_VALUE) == day) continue;
                tag.putInt(K_ROLL_DAY, day);

                RandomSource rng = level.getRandom();
                // With a chance of 0.25, only nextDouble values below 0.25 succeed. A chance of 0
                // never succeeds; 1 or more always does.
                if (rng.nextDouble() >= chance) continue;

                // The seed comes from the level's random source, and the display name is captured
                // now so it stays fixed for the life of the request.
                ResidentRequestLedger.Request fresh = new ResidentRequestLedger.Request(
                        day, profession, rng.nextLong(), displayName(v, profession));
                ledger.put(id, fresh);
                wanted.put(id, fresh);
            }
        }
    }

    /** Every resident with a request currently active in an online player's journal. */
    private static void wantedFromJournals(MinecraftServer server, ResidentRequestLedger ledger,
                                           Map<UUID, ResidentRequestLedger.Request> wanted) {
        // Covers residents in unloaded areas, which roll cannot see, as long as an online player
        // has their request active.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (QuestJournal.Active a : ModAttachments.getQuestJournal(player).active) {
                UUID resident = residentOfQuest(a.questId());
                // A resident already added by roll is skipped, so the loaded villager's ledger
                // entry wins.
                if (resident == null || wanted.containsKey(resident)) continue;
                ResidentRequestLedger.Request rec = ledger.request(resident);
                // Only carry the request if the ledger entry is from the same day as the quest.
                if (rec != null && rec.day() == dayOfQuest(a.questId())) wanted.put(resident, rec);
            }
        }
    }

    /**
     * First drops any live quest that is no longer wanted, or whose id no longer matches the
     * wanted day. A live _d10 quest with a wanted day-11 request is unregistered here and then
     * registered as _d11 by the second loop.
     */
    private static void reregister(Map<UUID, ResidentRequestLedger.Request> wanted) {
        // The explicit iterator lets it.remove delete entries from LIVE during the loop.
        for (Iterator<Map.Entry<UUID, String>> it = LIVE.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, String> live = it.next();
            ResidentRequestLedger.Request rec = wanted.get(live.getKey());
            if (rec != null && questId(live.getKey(), rec.day()).equals(live.getValue())) continue;
            QuestDefinitions.unregisterRuntime(live.getValue());
            NAMES.remove(actorId(live.getKey()));
            it.remove();
        }
        for (var e : wanted.entrySet()) {
            // Entries kept by the first loop are not rebuilt, so def runs only when a quest is
            // newly registered.
            if (LIVE.containsKey(e.getKey())) continue;
            String qid = questId(e.getKey(), e.getValue().day());
            QuestDefinitions.registerRuntime(qid, def(e.getKey(), e.getValue()));
            LIVE.put(e.getKey(), qid);
            NAMES.put(actorId(e.getKey()), nameIn(e.getValue()));
        }
    }

    /** A villager's own custom name, else its profession. */
    private static String displayName(Villager villager, String profession) {
        // Falls back to the translated profession name when the villager has no custom name.
        return villager.getCustomName() != null ? villager.getCustomName().getString() : professionName(profession);
    }

    /** A request's customer, by the name it took the day it was asked, so offering and turning in
     *  do not read differently if the villager's name changed overnight. */
    private static String nameIn(ResidentRequestLedger.Request rec) {
        // A null or empty stored name falls back to the profession's translated name.
        return rec.name() != null && !rec.name().isEmpty() ? rec.name() : professionName(rec.profession());
    }

    private static String professionName(String profession) {
        // Builds the translatable key entity.minecraft.villager.<profession> and takes its string
        // form.
        return Component.translatable("entity.minecraft.villager." + profession).getString();
    }

    // ── the quest ─────────────────────────────────────────────────────────────

    private static final String STEP = "request";

    /**
     * The whole quest comes from the seed. The draw order matters: task first, then the gift
     * index. Reordering these draws would change what existing ledger seeds produce.
     */
    private static QuestDef def(UUID resident, ResidentRequestLedger.Request rec) {
        // Falls back to the farmer profile when the stored profession has no profile.
        Profile profile = PROFILES.getOrDefault(rec.profession(), PROFILES.get("farmer"));
        RandomSource rng = RandomSource.create(rec.seed());

        // The task is rolled first and the reward scaled against its difficulty.
        Task task = task(profile, rng);
        // The score divided by 6, clamped to [0.5, 2.5]. For example, 12 bones at weight 0.35
        // score 4.2, giving 0.7; 8 bones score 2.8, giving 0.467, which is clamped up to 0.5; 10
        // pillagers at 1.4 score 14, giving about 2.33.
        double mult = Math.max(MULT_MIN, Math.min(MULT_MAX, task.score() / REFERENCE_DIFFICULTY));

        List<QuestReward> rewards = new ArrayList<>();
        rewards.add(profile.gifts().get(rng.nextInt(profile.gifts().size())).reward(mult));
        // A configured 8 emeralds at a multiplier of 0.7 gives 5.6, which rounds to 6. A
        // configured value of zero or less adds no emerald reward.
        int emeralds = Math.max(0, (int) Math.round(ExfilCraftConfig.RESIDENT_REQUEST_EMERALDS.get() * mult));
        if (emeralds > 0) rewards.add(new GiveEmeraldsReward(emeralds));

        String who = nameIn(rec);
        String actor = actorId(resident);
        String qid = questId(resident, rec.day());

        // A single persistent step whose one objective is turned in to this same resident's actor
        // id, with the task's offer, turn-in and active indicator texts.
        QuestStep step = new QuestStep(STEP, List.of(task.objective()),
                new QuestResolution(QuestResolution.Kind.TURN_IN, Optional.of(actor)),
                QuestStep.Scope.PERSISTENT, rewards, Optional.empty(), Optional.empty(), Optional.empty(),
                List.of(), List.of(), Optional.of(task.offerIndicator()),
                Optional.of(task.turnInIndicator()), Optional.empty(), Optional.of(task.activeIndicator()));

        // The quest is titled with the customer's name plus 's Request, and its pitch is the
        // task's opening line.
        return new QuestDef(Optional.of(qid), who + "'s Request", task.pitch(), Optional.of(actor),
                List.of(step), List.of(), Optional.empty(), Optional.empty(), Optional.empty(),
                INTERVAL, false);
    }

    /**
     * A task scoring exactly 6 gets a reward multiplier of 1.
     */
    private static final double REFERENCE_DIFFICULTY = 6.0;
    private static final double MULT_MIN = 0.5;
    private static final double MULT_MAX = 2.5;

    /**
     * score is the per-unit weight times the count, and it drives the reward multiplier in def.
     */
    private record Task(QuestObjective objective, double score, String pitch,
                        String offerIndicator, String turnInIndicator, String activeIndicator) {}

    // ── dev testing ───────────────────────────────────────────────────────────

    /**
     * Force a kill request onto a resident right now, replacing any pending one. Seeds are tried
     * until one yields a kill task. Returns the quest name offered, or {@code null} if it can't be
     * done (no profession, no profile, a profession with no hostiles to draw on, or no kill task
     * found within the attempts).
     */
    public static @Nullable String forceKillRequest(MinecraftServer server, net.minecraft.world.entity.npc.villager.Villager villager) {
        // Needs a profession with a profile that has foes. In the shown map that is only the
        // weaponsmith, the armorer and the butcher.
        ResourceKey<VillagerProfession> job = PlotJobs.professionKey(villager);
        if (job == null) return null;
        String profession = job.identifier().getPath();
        Profile profile = PROFILES.get(profession);
        if (profile == null || profile.foes().isEmpty()) return null;

        RandomSource search = RandomSource.create();
        long seed = 0;
        boolean found = false;
        // task picks a kill when its first nextInt(3) draw is 0, so about a third of seeds
        // qualify. Failing all 512 tries has a probability of (2/3)^512.
        for (int attempt = 0; !found && attempt < 512; attempt++) {
            seed = search.nextLong();
            found = task(profile, RandomSource.create(seed)).objective() instanceof KillEntitiesObjective;
        }
        if (!found) return null;

        UUID id = villager.getUUID();
        int day = (int) LobbySellLimits.day(server.overworld());
        ResidentRequestLedger ledger = ResidentRequestLedger.get(server);
        ResidentRequestLedger.Request fresh =
                new ResidentRequestLedger.Request(day, profession, seed, displayName(villager, profession));
        ledger.put(id, fresh);
        // Marks today as rolled, so the normal roll cannot hand this villager a second request
        // today if this one is later forgotten.
        villager.getPersistentData().putInt(K_ROLL_DAY, day);
        // Removing the old entry first is needed: a same-day old quest has the same id, and
        // reregister would otherwise keep it and never build the new seed.
        String old = LIVE.remove(id);
        if (old != null) QuestDefinitions.unregisterRuntime(old);
        Map<UUID, ResidentRequestLedger.Request> wanted = new HashMap<>();
        // Rebuilds wanted from the ledger for the other live residents, so their quests stay
        // registered; any whose ledger entry is gone get dropped.
        for (UUID r : LIVE.keySet()) {
            ResidentRequestLedger.Request rec = ledger.request(r);
            if (rec != null) wanted.put(r, rec);
        }
        wanted.put(id, fresh);
        reregister(wanted);

        QuestDef def = QuestDefinitions.get(questId(id, day));
        // Falls back to the text a request if the registry lookup returns nothing.
        return def == null ? "a request" : def.displayName();
    }

    // ── counts ────────────────────────────────────────────────────────────────

    private static final int[] FEW = {4, 6, 8};
    /**
     * Each count array offers three sizes, picked uniformly by the task builders.
     */
    private static final int[] SOME = {8, 12, 16};
    private static final int[] MANY = {16, 24, 32};
    private static final int[] HANDFUL = {2, 3, 4};
    private static final int[] KILLS = {5, 8, 10};

    // ── the tasks ─────────────────────────────────────────────────────────────

    /** An item to fetch, with the counts to choose from and its difficulty weight per item. */
    private record Ask(Item item, int[] counts, double weight) {}
    /**
     * A mob to kill, with the kill counts to choose from and its difficulty weight per kill.
     */
    private record Foe(EntityType<?> type, int[] counts, double weight) {}

    private static Task task(Profile profile, RandomSource rng) {
        // Professions with foes give a kill request one time in three.
        if (!profile.foes().isEmpty() && rng.nextInt(3) == 0) return killTask(profile, rng);
        return fetchTask(profile, rng);
    }

    private static Task fetchTask(Profile profile, RandomSource rng) {
        // The item is drawn, then the count, then the pitch; these three draws fix the fetch task.
        Ask ask = profile.asks().get(rng.nextInt(profile.asks().size()));
        int n = ask.counts()[rng.nextInt(ask.counts().length)];
        String what = n + " " + RaidVillagerQuests.plural(itemName(ask.item()), n);
        // Each pitch has one %s, which receives the count and pluralised item name. A farmer
        // drawing 12 bones gets 12 plus the plural form in the sentence, with a score of 4.2.
        String pitch = String.format(profile.pitches()[rng.nextInt(profile.pitches().length)], what);

        QuestObjective objective = new CollectItemsObjective(
                List.of(new CollectItemsObjective.Entry(ask.item(), n, false, Optional.empty())),
                Optional.of("Bring me " + what));
        return new Task(objective, ask.weight() * n, pitch,
                "Could you find me " + what + "?", "Is that my " + what + "?", "Bring me " + what);
    }

    private static Task killTask(Profile profile, RandomSource rng) {
        Foe foe = profile.foes().get(rng.nextInt(profile.foes().size()));
        int n = foe.counts()[rng.nextInt(foe.counts().length)];
        // Unlike fetchTask, what here holds only the pluralised mob name, so the count is
        // prepended wherever it is shown.
        String what = RaidVillagerQuests.plural(mobName(foe.type()), n);
        // Profiles without foes have an empty kill pitch, but they never reach this method because
        // task checks for foes first.
        String pitch = String.format(profile.killPitch(), n + " " + what);

        QuestObjective objective = new KillEntitiesObjective(Optional.of(foe.type()), n, Optional.empty(),
                Optional.of("Defeat " + n + " " + what + ", then come back to me"));
        return new Task(objective, foe.weight() * n, pitch,
                "I have a job that needs doing", "Is it done?", "Defeat " + n + " " + what);
    }

    private static String itemName(Item item) {
        // Uses the hover name of a fresh one-item stack as the display name.
        return new ItemStack(item).getHoverName().getString();
    }

    private static String mobName(EntityType<?> t) {
        return t.getDescription().getString();
    }

    // ── the rewards ───────────────────────────────────────────────────────────

    private record Gift(@Nullable Item item, int base, boolean enchanted, @Nullable String potion) {
        static Gift of(Item item, int base) { return new Gift(item, base, false, null); }
        static Gift enchanted(Item item) { return new Gift(item, 1, true, null); }
        static Gift potion(String id, int base) { return new Gift(null, base, false, id); }

        /**
         * A potion takes precedence, then enchanted, then plain items. An enchanted gift ignores
         * the multiplier and always gives one item with a random enchantment entry.
         */
        QuestReward reward(double mult) {
            // Potion counts are capped at 2: base 2 at a multiplier of 0.5 gives 1, and at 1.5
            // gives 3, which is capped to 2.
            if (potion != null) return new GivePotionReward(potion, scaled(mult, 2), false);
            if (enchanted) return new GiveEnchantedItemReward(item, 1,
                    List.of(new GiveEnchantedItemReward.Entry("random", Optional.empty())));
            // Item counts are capped at 64: 12 bone meal at 2.4 gives 28.8, which rounds to 29.
            return new GiveItemsReward(List.of(new GiveItemsReward.Entry(item, scaled(mult, 64))));
        }

        private int scaled(double mult, int cap) {
            // Never below 1, so even the lowest multiplier still gives at least one item.
            return Math.max(1, Math.min(cap, (int) Math.round(base * mult)));
        }
    }

    // ── the pitches ───────────────────────────────────────────────────────────

    private record Profile(String[] pitches, String killPitch, List<Ask> asks, List<Foe> foes, List<Gift> gifts) {
        /**
         * The short constructor is for professions without kill requests; it leaves foes empty and
         * the kill pitch blank.
         */
        Profile(String[] pitches, List<Ask> asks, List<Gift> gifts) {
            this(pitches, "", asks, List.of(), gifts);
        }
    }

    /** Request profiles keyed by profession path. Residents of other professions never roll. */
    private static final Map<String, Profile> PROFILES = buildProfiles();

    /**
     * Each profile pairs fetch asks with per-item weights against the shared count tables, and
     * lists the gifts def draws one of.
     */
    private static Map<String, Profile> buildProfiles() {
        Map<String, Profile> m = new HashMap<>();

        // The farmer is also the fallback profile def uses for professions without a profile.
        m.put("farmer", new Profile(new String[] {
                "This soil is worn out and I have nothing left to feed it. Bring me %s and it will come back.",
                "Everything I could grow here, I have grown. Find me %s from out there and I will try again."},
            List.of(new Ask(Items.BONE, SOME, 0.35), new Ask(Items.BONE_MEAL, MANY, 0.2),
                new Ask(Items.HONEYCOMB, FEW, 0.7), new Ask(Items.NETHER_WART, SOME, 0.6),
                new Ask(Items.CHORUS_FRUIT, FEW, 1.0)),
            List.of(Gift.of(Items.BONE_MEAL, 12), Gift.of(Items.GOLDEN_CARROT, 4),
                Gift.of(Items.GOLDEN_APPLE, 1), Gift.enchanted(Items.IRON_HOE))));

        m.put("shepherd", new Profile(new String[] {
                "The flock is fine. The dye is not. Bring me %s and I can color a fleece properly again.",
                "I want to make something worth looking at for once. Find me %s and I will."},
            List.of(new Ask(Items.STRING, SOME, 0.3), new Ask(Items.LAPIS_LAZULI, SOME, 0.5),
                new Ask(Items.GLOW_INK_SAC, FEW, 0.9), new Ask(Items.PHANTOM_MEMBRANE, HANDFUL, 1.4)),
            List.of(Gift.enchanted(Items.SHEARS), Gift.of(Items.LOOM, 1),
                Gift.of(Items.LEAD, 2), Gift.of(Items.PAINTING, 2))));

        m.put("fisherman", new Profile(new String[] {
                "There is deeper water than ours out there. Bring me %s and I will know what to make of it.",
                "My tackle is river tackle. Find me %s and I can rig for something bigger."},
            List.of(new Ask(Items.PRISMARINE_SHARD, SOME, 0.6), new Ask(Items.PRISMARINE_CRYSTALS, FEW, 0.9),
                new Ask(Items.NAUTILUS_SHELL, HANDFUL, 1.6), new Ask(Items.INK_SAC, SOME, 0.4)),
            List.of(Gift.enchanted(Items.FISHING_ROD), Gift.of(Items.COOKED_SALMON, 8),
                Gift.of(Items.COOKED_COD, 8), Gift.of(Items.TROPICAL_FISH, 4))));

        m.put("librarian", new Profile(new String[] {
                "I am copying out everything I know before I forget it. Bring me %s and the work can go on.",
                "There is a page I cannot finish without %s. Find me some and I will read you what it says."},
            List.of(new Ask(Items.INK_SAC, SOME, 0.4), new Ask(Items.GLOW_INK_SAC, FEW, 0.9),
                new Ask(Items.AMETHYST_SHARD, SOME, 0.8), new Ask(Items.ECHO_SHARD, HANDFUL, 2.0)),
            List.of(Gift.enchanted(Items.ENCHANTED_BOOK), Gift.of(Items.BOOKSHELF, 4),
                Gift.of(Items.EXPERIENCE_BOTTLE, 6))));

        m.put("leatherworker", new Profile(new String[] {
                "Cowhide only takes you so far. Bring me %s and I will cut something better.",
                "I have an order I cannot fill from the plot. Find me %s and it is yours as well as theirs."},
            List.of(new Ask(Items.RABBIT_HIDE, SOME, 0.5), new Ask(Items.TURTLE_SCUTE, HANDFUL, 1.8),
                new Ask(Items.STRING, SOME, 0.3), new Ask(Items.INK_SAC, SOME, 0.4)),
            List.of(Gift.enchanted(Items.LEATHER_CHESTPLATE), Gift.enchanted(Items.LEATHER_BOOTS),
                Gift.of(Items.SADDLE, 1), Gift.of(Items.LEATHER, 8))));

        m.put("mason", new Profile(new String[] {
                "Every stone within a mile of here is the same stone. Bring me %s and I will build you something.",
                "I want to lay a course nobody on this plot has seen. Find me %s."},
            List.of(new Ask(Items.QUARTZ, SOME, 0.5), new Ask(Items.BASALT, MANY, 0.2),
                new Ask(Items.BLACKSTONE, MANY, 0.25), new Ask(Items.CALCITE, SOME, 0.5)),
            List.of(Gift.enchanted(Items.IRON_PICKAXE), Gift.of(Items.QUARTZ_BLOCK, 8),
                Gift.of(Items.POLISHED_BLACKSTONE_BRICKS, 16), Gift.of(Items.CHISELED_QUARTZ_BLOCK, 8))));

        m.put("toolsmith", new Profile(new String[] {
                "The forge is cold and the scrap bin is empty. Bring me %s and I will put it to use.",
                "Give me %s and I will make you something you will actually keep."},
            List.of(new Ask(Items.RAW_IRON, SOME, 0.5), new Ask(Items.COAL, MANY, 0.25),
                new Ask(Items.FLINT, SOME, 0.3), new Ask(Items.DIAMOND, HANDFUL, 2.2)),
            List.of(Gift.enchanted(Items.IRON_AXE), Gift.enchanted(Items.IRON_SHOVEL),
                Gift.enchanted(Items.IRON_PICKAXE), Gift.of(Items.IRON_INGOT, 6))));

        m.put("lumberjack", new Profile(new String[] {
                "Every tree on this plot has been through my saw. Bring me %s and I will cut something new.",
                "The blade is going dull on the same old wood. Find me %s and I will get it cutting again."},
            List.of(new Ask(Items.IRON_INGOT, SOME, 0.55), new Ask(Items.CRIMSON_STEM, SOME, 0.9),
                new Ask(Items.WARPED_STEM, SOME, 0.9), new Ask(Items.RESIN_CLUMP, SOME, 0.8)),
            List.of(Gift.enchanted(Items.IRON_AXE), Gift.of(Items.CHERRY_LOG, 16),
                Gift.of(Items.PALE_OAK_LOG, 16), Gift.of(Items.MANGROVE_LOG, 16))));

        // The full constructor here adds a kill pitch and foes, so weaponsmiths can also roll kill
        // requests.
        m.put("weaponsmith", new Profile(new String[] {
                "A blade is only as good as what goes into it. Bring me %s and I will show you.",
                "I can do better than the iron on this plot. Find me %s and I will prove it."},
            "There is something out there I would rather you met than I did. Put down %s and come back to me.",
            List.of(new Ask(Items.RAW_IRON, SOME, 0.5), new Ask(Items.GOLD_INGOT, SOME, 0.6),
                new Ask(Items.BLAZE_ROD, FEW, 1.2), new Ask(Items.DIAMOND, HANDFUL, 2.2)),
            List.of(new Foe(EntityTypes.PILLAGER, KILLS, 1.4), new Foe(EntityTypes.SKELETON, KILLS, 0.9),
                new Foe(EntityTypes.ZOMBIE, KILLS, 0.7)),
            List.of(Gift.enchanted(Items.IRON_SWORD), Gift.enchanted(Items.IRON_AXE),
                Gift.enchanted(Items.BOW), Gift.of(Items.DIAMOND, 2))));

        // The armorer's foes include desert and cold variants, each with its own per-kill weight.
        m.put("armorer", new Profile(new String[] {
                "I am short of everything a breastplate needs. Bring me %s and you will get first fitting.",
                "Find me %s and the next set off this anvil is yours."},
            "I need to know what my armour has to stop. Put down %s out there and tell me how it went.",
            List.of(new Ask(Items.RAW_IRON, SOME, 0.5), new Ask(Items.IRON_INGOT, SOME, 0.55),
                new Ask(Items.COPPER_INGOT, MANY, 0.25), new Ask(Items.DIAMOND, HANDFUL, 2.2)),
            List.of(new Foe(EntityTypes.PILLAGER, KILLS, 1.4), new Foe(EntityTypes.HUSK, KILLS, 0.8),
                new Foe(EntityTypes.STRAY, KILLS, 0.9)),
            List.of(Gift.enchanted(Items.IRON_CHESTPLATE), Gift.enchanted(Items.IRON_HELMET),
                Gift.enchanted(Items.IRON_LEGGINGS), Gift.enchanted(Items.IRON_BOOTS))));

        m.put("fletcher", new Profile(new String[] {
                "I can cut shafts all day, but not heads. Bring me %s and I will fill your quiver.",
                "Find me %s and you will not run dry in a raid again."},
            List.of(new Ask(Items.FLINT, SOME, 0.3), new Ask(Items.GHAST_TEAR, HANDFUL, 2.2),
                new Ask(Items.PHANTOM_MEMBRANE, HANDFUL, 1.4), new Ask(Items.SLIME_BALL, SOME, 0.6)),
            List.of(Gift.of(Items.ARROW, 32), Gift.of(Items.SPECTRAL_ARROW, 12),
                Gift.enchanted(Items.BOW), Gift.enchanted(Items.CROSSBOW))));

        // The butcher's creeper weight of 1.0 means 10 creepers score 10, a multiplier of about
        // 1.67.
        m.put("butcher", new Profile(new String[] {
                "The smoker wants feeding with something hotter than logs. Bring me %s.",
                "There is a recipe I have not been able to try since I got here. Find me %s and I will cook it."},
            "Something has been at the livestock. Put down %s and I will sleep again.",
            List.of(new Ask(Items.BLAZE_ROD, FEW, 1.2), new Ask(Items.MAGMA_CREAM, FEW, 1.1),
                new Ask(Items.ROTTEN_FLESH, MANY, 0.15), new Ask(Items.SPIDER_EYE, SOME, 0.5)),
            List.of(new Foe(EntityTypes.ZOMBIE, KILLS, 0.7), new Foe(EntityTypes.SPIDER, KILLS, 0.8),
                new Foe(EntityTypes.CREEPER, KILLS, 1.0)),
            List.of(Gift.of(Items.COOKED_BEEF, 8), Gift.of(Items.COOKED_PORKCHOP, 8),
                Gift.of(Items.COOKED_MUTTON, 8), Gift.enchanted(Items.IRON_SWORD))));

        m.put("cartographer", new Profile(new String[] {
                "I can draw this plot in my sleep. Bring me %s from somewhere I have never been.",
                "Every map I make stops at the fence. Find me %s and I will draw past it."},
            List.of(new Ask(Items.AMETHYST_SHARD, SOME, 0.8), new Ask(Items.ECHO_SHARD, HANDFUL, 2.0),
                new Ask(Items.PRISMARINE_SHARD, SOME, 0.6), new Ask(Items.GLOW_INK_SAC, FEW, 0.9)),
            List.of(Gift.of(Items.MAP, 3), Gift.of(Items.COMPASS, 1),
                Gift.of(Items.ITEM_FRAME, 6), Gift.of(Items.GLOW_ITEM_FRAME, 4))));

        // The cleric's gifts are mostly potions named by string id, which go through the potion
        // branch of Gift.reward; experience bottles are the one item gift.
        m.put("cleric", new Profile(new String[] {
                "There is a brew I have been putting off for want of %s. Bring me some and you can have the first bottle.",
                "Find me %s. What I make with it will keep you alive longer than I will."},
            List.of(new Ask(Items.GLOWSTONE_DUST, SOME, 0.5), new Ask(Items.BLAZE_ROD, FEW, 1.2),
                new Ask(Items.ENDER_PEARL, HANDFUL, 1.6), new Ask(Items.RABBIT_FOOT, HANDFUL, 1.8)),
            List.of(Gift.potion("minecraft:strong_healing", 2), Gift.potion("minecraft:fire_resistance", 2),
                Gift.potion("minecraft:strong_swiftness", 2), Gift.potion("minecraft:regeneration", 2),
                Gift.of(Items.EXPERIENCE_BOTTLE, 6))));

        // The map is copied to an immutable one, so the profiles cannot change after class
        // initialisation.
        return Map.copyOf(m);
    }
}
