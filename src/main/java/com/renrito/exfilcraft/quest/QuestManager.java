package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.quest.objective.BankedObjective;
import com.renrito.exfilcraft.quest.objective.ClearStructureObjective;
import com.renrito.exfilcraft.quest.objective.KillEntitiesObjective;
import com.renrito.exfilcraft.quest.objective.OpenContainerObjective;
import com.renrito.exfilcraft.quest.objective.RaidActionObjective;
import com.renrito.exfilcraft.quest.reward.GiveFactionPointsReward;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.villager.ResidentRequests;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * The quest engine: accepts, turns in and advances quests in the player's journal, and routes
 * quest signals ({@link #signal}) and the AUTO recheck ({@link #recheckAuto}) into active steps.
 * Reward grants run in {@link #advance}.
 */
public final class QuestManager {

    private QuestManager() {}

    /**
     * Grant the achievements tied to quest completion: the recurring daily, resident-request and
     * raid-contract quests each grant their own advancement; the named market quests grant their
     * criterion of "the whole market".
     */
    private static void grantQuestAchievements(ServerPlayer player, String questId) {
        // Recurring ids return before the switch, so they never add a whole-market criterion.
        if (DailyQuests.isDailyId(questId)) {
            Achievements.grant(player, "market/day_job");
            return;
        }
        if (ResidentRequests.isRequestId(questId)) {
            Achievements.grant(player, "homestead/made_to_order");
            return;
        }
        if (RaidVillagerQuests.isContractId(questId)) {
            Achievements.grant(player, "market/moonlighting");
            return;
        }
        String token = switch (questId) {
            case "toolsmith_materials" -> "toolsmith";
            case "armorer_hold_the_line" -> "armorer";
            case "tempering_fire" -> "weaponsmith_tempering";
            case "the_masters_mark" -> "weaponsmith_mark";
            case "fletcher_take_tower" -> "fletcher";
            case "fluffys_return" -> "shepherd";
            case "cartographers_atlas" -> "cartographer";
            case "fisherman_ocean_monument" -> "fisherman";
            case "librarian_materials" -> "librarian";
            case "chest_collector_first_chest" -> "chest_collector";
            case "defector_horns" -> "defector";
            default -> null;
        };
        // Ids outside the list grant nothing.
        if (token != null) Achievements.grant(player, "market/the_whole_market", token);
    }

    /** Raid-scoped progress: raid-step objective counts live here, not in the journal. */
    private static final Map<UUID, Map<String, List<Integer>>> RAID_PROGRESS = new HashMap<>();

    /** Quest ids may be namespaced; the journal keys on the bare id. */
    private static String norm(String id) {
        // Every journal lookup goes through this, so namespaced and bare ids find the same entry.
        return QuestDefinitions.bareId(id);
    }

    /** True if the player has completed ANY quest in {@code pool}; empty = not gated. */
    public static boolean hasCompleted(ServerPlayer player, String pool) {
        // A null or empty pool means no prerequisite, so the gate passes.
        if (pool == null || pool.isEmpty()) return true;
        List<String> completed = ModAttachments.getQuestJournal(player).completed;
        for (String id : QuestDefinitions.poolFor(pool)) {
            if (completed.contains(id)) return true;
        }
        return false;
    }

    /** Players may hold many active quests at once — no one-quest-at-a-time gate. */
    public static boolean accept(ServerPlayer player, String rawId) {
        String questId = norm(rawId);
        QuestDef def = QuestDefinitions.get(questId);
        if (def == null) {
            player.sendSystemMessage(Component.literal("Unknown quest: " + questId));
            return false;
        }
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        // A completed quest can never be accepted again through this method.
        if (journal.completed.contains(questId) || journal.find(questId) != null) {
            return false; // already done or already active
        }
        QuestStep first = def.firstStep();
        if (first == null) return false;
        // The entry exists before the entry rewards are paid, with one zero per objective of the
        // first step.
        journal.active.add(new QuestJournal.Active(questId, first.id(), zeros(first.objectives().size())));
        applyStepEntry(player, journal, questId, first);
        // A fresh accept retires the time-gate anchor kept for this quest.
        journal.gateAnchors.remove(questId);
        // Expiring quests start their window here.
        QuestExpiry.onAccept(player, journal, questId, def);
        // Saved after expiry is stamped, so the stored journal carries the new entry, the anchor
        // removal and the window together.
        markDirty(player, journal);
        player.sendSystemMessage(Component.literal("Quest accepted: " + def.displayName()), false);
        announceStep(player, def, first);
        return true;
    }

    /** Turn in every matching quest at a giver. */
    public static void turnIn(ServerPlayer player, String giverId) {
        turnIn(player, giverId, null);
    }

    /**
     * Turn in at a giver. When {@code questId} is given (non-blank), only that quest is
     * considered; otherwise every active quest whose current step turns in here is.
     */
    public static void turnIn(ServerPlayer player, String giverId, @Nullable String questId) {
        QuestExpiry.sweep(player); // never settle a lapsed quest
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        // Iterates a copy because advance, storeBanked and removeActive replace or remove entries
        // in journal.active while the loop runs.
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            if (questId != null && !questId.isBlank() && !questId.equals(active.questId())) continue;
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null || step.resolution().kind() != QuestResolution.Kind.TURN_IN) continue;
            if (step.resolution().target().map(t -> t.equals(giverId)).orElse(false)
                    && stepDimAllowed(player, step)) {
                // This is a working copy of the bank. It is written back only on a partial
                // hand-in, since a satisfied step is removed by advance and its bank goes with it.
                Map<String, Integer> banked = new HashMap<>(active.banked());
                boolean usedBanked = false;
                boolean acted = false;
                // Pass 1 — bank whatever the player holds toward the banked objectives.
                for (QuestObjective obj : step.objectives()) {
                    if (obj instanceof BankedObjective c) {
                        usedBanked = true;
                        acted |= c.bankHeld(player, banked) > 0;
                    }
                }
                // Pass 2 — objectives that bank at turn-in (imprinting) do so now.
                boolean usedImprint = false;
                for (QuestObjective obj : step.objectives()) {
                    if (obj.banksAtTurnIn()) {
                        usedImprint = true;
                        acted |= obj.doBankAtTurnIn(player) > 0;
                    }
                }
                // Every objective against its accumulated credit; banked objectives against the bank.
                List<Integer> prog = progressFor(player, active, step);
                boolean satisfied = true;
                for (int i = 0; i < step.objectives().size(); i++) {
                    QuestObjective obj = step.objectives().get(i);
                    if (obj instanceof BankedObjective c) {
                        // Turn-in judges banked objectives with fullyBanked on the bank just
                        // topped up, whereas stepComplete uses completableNow on the stored bank.
                        if (!c.fullyBanked(banked)) satisfied = false;
                    } else {
                        int cur = i < prog.size() ? prog.get(i) : 0;
                        if (!obj.satisfied(player, cur)) satisfied = false;
                    }
                }
                if (satisfied) {
                    // Consume what the non-banked objectives ask to have handed over; a failed
                    // consumption aborts the turn-in.
                    for (QuestObjective obj : step.objectives()) {
                        if (obj instanceof BankedObjective) continue;
                        // This returns from the whole method, so quests later in the loop are not
                        // turned in on this call.
                        if (!obj.consumeOnTurnIn(player)) {
                            if (usedBanked) storeBanked(player, active, banked);
                            return;
                        }
                    }
                    advance(player, def, active, step);
                    continue;
                }
                if (usedBanked) {
                    storeBanked(player, active, banked);
                    player.sendSystemMessage(Component.literal(acted
                            ? "Handed in — still need " + remainingFor(step, banked)
                            : "You don't have any of what I still need."), false);
                } else if (usedImprint) {
                    player.sendSystemMessage(Component.literal(acted
                            ? "Imprinted. " + firstBankRemaining(player, step) + " to the next milestone."
                            : "You have no surveyed maps to imprint."), false);
                }
            }
        }
    }

    /** The first imprint-at-turn-in objective's remaining text, for the partial turn-in message. */
    private static String firstBankRemaining(ServerPlayer player, QuestStep step) {
        for (QuestObjective obj : step.objectives()) {
            if (obj.banksAtTurnIn()) return obj.bankRemainingText(player);
        }
        return "";
    }

    /** The step has an objective that banks at turn-in. */
    private static boolean stepHasImprint(QuestStep step) {
        for (QuestObjective obj : step.objectives()) if (obj.banksAtTurnIn()) return true;
        return false;
    }

    /** True while an objective at this step can bank at turn-in right now. */
    private static boolean canImprintNow(ServerPlayer player, QuestStep step) {
        for (QuestObjective obj : step.objectives()) {
            if (obj.banksAtTurnIn() && obj.canBankAtTurnIn(player)) return true;
        }
        return false;
    }

    /** Re-key the active entry with the updated bank so it persists between visits. */
    private static void storeBanked(ServerPlayer player, QuestJournal.Active active, Map<String, Integer> banked) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        removeActive(journal, active.questId());
        // Progress is kept as it is, and both lists are copied, so the stored entry shares no list
        // or map with the caller.
        journal.active.add(new QuestJournal.Active(active.questId(), active.stepId(), new ArrayList<>(active.progress()), new HashMap<>(banked)));
        markDirty(player, journal);
    }

    /** A bankable objective's still-needed text, for the partial-turn-in message. */
    private static String remainingFor(QuestStep step, Map<String, Integer> banked) {
        for (QuestObjective obj : step.objectives()) {
            if (obj instanceof BankedObjective c) return c.remainingText(banked);
        }
        return "";
    }

    /**
     * True once every objective is satisfied, where bankable objectives are checked with
     * {@code completableNow} against the stored bank.
     */
    private static boolean stepComplete(ServerPlayer player, QuestJournal.Active active, QuestStep step) {
        List<Integer> prog = progressFor(player, active, step);
        Map<String, Integer> banked = active.banked();
        for (int i = 0; i < step.objectives().size(); i++) {
            QuestObjective obj = step.objectives().get(i);
            if (obj instanceof BankedObjective c) {
                if (!c.completableNow(player, banked)) return false;
            } else {
                int cur = i < prog.size() ? prog.get(i) : 0;
                if (!obj.satisfied(player, cur)) return false;
            }
        }
        return true;
    }

    /** True when a banked objective still has a bar to fill. */
    private static boolean hasIncompleteCollect(QuestStep step, Map<String, Integer> banked) {
        for (QuestObjective obj : step.objectives()) {
            if (obj instanceof BankedObjective c && !c.fullyBanked(banked)) return true;
        }
        return false;
    }

    /** True while a banked objective can take something from the player right now. */
    private static boolean canBankNow(ServerPlayer player, QuestJournal.Active active, QuestStep step) {
        Map<String, Integer> banked = active.banked();
        for (QuestObjective obj : step.objectives()) {
            if (obj instanceof BankedObjective c && c.canBank(player, banked)) return true;
        }
        return false;
    }

    /**
     * {@code true} when {@code questId} is an active quest whose current step turns in at
     * {@code giverId}, is not yet complete, and still has something to bank there — a banked
     * objective with a bar to fill, or an imprint-at-turn-in objective.
     */
    public static boolean hasPartialTurnInHere(ServerPlayer player, String giverId, String questId) {
        QuestJournal.Active active = ModAttachments.getQuestJournal(player).find(norm(questId));
        if (active == null) return false;
        QuestDef def = QuestDefinitions.get(active.questId());
        if (def == null) return false;
        QuestStep step = def.stepById(active.stepId());
        if (step == null) return false;
        boolean atGiver = step.resolution().kind() == QuestResolution.Kind.TURN_IN
                && step.resolution().target().map(t -> t.equals(giverId)).orElse(false);
        // An imprint objective counts even when nothing can be imprinted right now; canImprintNow
        // is not consulted here.
        return atGiver && !stepComplete(player, active, step)
                && (hasIncompleteCollect(step, active.banked()) || stepHasImprint(step));
    }

    /** Route a quest signal into every active quest. */
    public static void signal(ServerPlayer player, QuestSignal sig) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        boolean changed = false;
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null) continue;
            // Raid-scoped steps only accrue in their allowed dimensions; other steps accrue anywhere.
            if (step.scope() == QuestStep.Scope.RAID && !stepDimAllowed(player, step)) continue;
            List<Integer> prog = progressFor(player, active, step);
            boolean bumped = false;
            for (int i = 0; i < step.objectives().size(); i++) {
                int before = i < prog.size() ? prog.get(i) : 0;
                // accrue returns the new count; an unchanged value means the signal did not touch
                // this objective.
                int after = step.objectives().get(i).accrue(sig, player, before);
                if (after != before) {
                    prog.set(i, after);
                    bumped = true;
                }
            }
            if (!bumped) continue;
            changed = true;
            if (step.resolution().kind() == QuestResolution.Kind.AUTO && stepDimAllowed(player, step)
                    && objectivesSatisfied(player, step, prog)) {
                advance(player, def, active, step);
            } else {
                storeProgress(player, active, step, prog);
            }
        }
        // One markDirty per signal, after every quest has been handled. The attachment is re-read
        // because advance and storeProgress replaced entries.
        if (changed) markDirty(player, ModAttachments.getQuestJournal(player));
    }

    /** Re-evaluate AUTO steps, advancing any whose objectives are satisfied in an allowed dimension. */
    public static void recheckAuto(ServerPlayer player) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null || step.resolution().kind() != QuestResolution.Kind.AUTO) continue;
            if (stepDimAllowed(player, step) && objectivesSatisfied(player, step, progressFor(player, active, step))) {
                advance(player, def, active, step);
            }
        }
    }

    private static final QuestSignal.Location LOCATION = new QuestSignal.Location();

    /**
     * Location nudge: re-signal only when the player has an active quest, so idle players cost
     * nothing.
     */
    public static void tickLocation(ServerPlayer player) {
        // Players with no active quest skip the signal entirely. One shared Location instance is
        // reused for every call.
        if (ModAttachments.getQuestJournal(player).active.isEmpty()) return;
        signal(player, LOCATION);
    }

    /** Whether the player's dimension matches the step's dimension filter. */
    private static boolean stepDimAllowed(ServerPlayer player, QuestStep step) {
        return QuestDims.matches(player, step.dims());
    }

    /** Forward a raid action as a quest signal. */
    public static void raidAction(ServerPlayer player, String action) {
        signal(player, new QuestSignal.RaidAction(action));
    }

    /** Forward an opened container's loot table as a quest signal. */
    public static void openContainer(ServerPlayer player, ResourceKey<LootTable> table) {
        // A container with no loot table sends no signal.
        if (table == null) return;
        signal(player, new QuestSignal.OpenContainer(table));
    }

    /**
     * True when an active quest still wants this container's loot — one of its open-container
     * objectives targets {@code table} and is not yet satisfied.
     */
    public static boolean wantsContainerLoot(ServerPlayer player, ResourceKey<LootTable> table) {
        if (table == null) return false;
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        if (journal.active.isEmpty()) return false;
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null) continue;
            List<Integer> prog = progressFor(player, active, step);
            for (int i = 0; i < step.objectives().size(); i++) {
                if (!(step.objectives().get(i) instanceof OpenContainerObjective o)) continue;
                if (!o.wants(table)) continue;
                int cur = i < prog.size() ? prog.get(i) : 0;
                // Returns on the first still-unsatisfied match. Satisfied objectives for the same
                // table are passed over so other quests get a look.
                if (!o.satisfied(player, cur)) return true;
            }
        }
        return false;
    }

    /**
     * True when an active quest still wants this raid action — one of its raid-action or
     * clear-structure objectives targets {@code action} and is not yet satisfied.
     */
    public static boolean wantsRaidAction(ServerPlayer player, String action) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null) continue;
            List<Integer> prog = progressFor(player, active, step);
            for (int i = 0; i < step.objectives().size(); i++) {
                QuestObjective obj = step.objectives().get(i);
                boolean targets;
                if (obj instanceof RaidActionObjective ro) targets = ro.action().equals(action);
                else if (obj instanceof ClearStructureObjective cs) targets = cs.action().equals(action);
                else continue;
                if (!targets) continue;
                int cur = i < prog.size() ? prog.get(i) : 0;
                if (!obj.satisfied(player, cur)) return true;
            }
        }
        return false;
    }

    /**
     * True when an active quest still wants this NPC dead — one of its kill objectives targets
     * {@code npcId} and is not yet satisfied.
     */
    public static boolean wantsNpcKill(ServerPlayer player, String npcId) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        for (QuestJournal.Active active : new ArrayList<>(journal.active)) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null) continue;
            List<Integer> prog = progressFor(player, active, step);
            for (int i = 0; i < step.objectives().size(); i++) {
                QuestObjective obj = step.objectives().get(i);
                // An objective with no id yields null, which never equals npcId, so untargeted
                // kill objectives never match here. npcId must be non-null.
                if (!(obj instanceof KillEntitiesObjective k) || !npcId.equals(k.id().orElse(null))) continue;
                int cur = i < prog.size() ? prog.get(i) : 0;
                if (!obj.satisfied(player, cur)) return true;
            }
        }
        return false;
    }

    /**
     * On extraction: signal the exfil, then clear the run's raid progress, keeping raid
     * contracts' counts.
     */
    public static void onExtract(ServerPlayer player) {
        // The exfil signal goes out first, so raid-scoped steps can still read this run's counts
        // before they are cleared.
        signal(player, new QuestSignal.Exfil());
        clearVisitRaidProgress(player.getUUID());
    }

    /** Cancel every active raid contract the player holds. */
    public static void cancelRaidContracts(ServerPlayer player) {
        cancelRaidContracts(player, "Contract abandoned: ");
    }

    /** Same drop with a caller-chosen message prefix. */
    public static void cancelRaidContracts(ServerPlayer player, String prefix) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        List<String> dropped = new ArrayList<>();
        // Ids are collected first because removeActive changes journal.active, which this loop is
        // iterating.
        for (QuestJournal.Active active : journal.active) {
            if (RaidVillagerQuests.isContractId(active.questId())) dropped.add(active.questId());
        }
        // With no contract held, nothing is sent and nothing is saved.
        if (dropped.isEmpty()) return;
        for (String questId : dropped) {
            removeActive(journal, questId);
            QuestExpiry.clear(journal, questId);
            journal.pinned.remove(questId); // drop its tracker too
            clearRaidProgress(player.getUUID(), questId);
            QuestDef d = QuestDefinitions.get(questId);
            player.sendSystemMessage(Component.literal(
                    prefix + (d != null ? d.displayName() : "raid contract")), false);
        }
        markDirty(player, journal);
    }

    /**
     * Voluntary drop — reported as "Quest abandoned". Drops the entry, its expiry stamp, pin and
     * raid progress without completing or rewarding it. Returns {@code false} if not held.
     */
    public static boolean abandon(ServerPlayer player, String questId) {
        return drop(player, questId, "Quest abandoned");
    }

    /** Lapsed drop — reported as "Quest expired"; no reward and no completion. */
    public static boolean expire(ServerPlayer player, String questId) {
        return drop(player, questId, "Quest expired");
    }

    private static boolean drop(ServerPlayer player, String questId, String verb) {
        questId = norm(questId);
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        if (journal.find(questId) == null) return false;
        // Take back the quest's step-entry grants before dropping it.
        QuestDef dropDef = QuestDefinitions.get(questId);
        // Entry rewards are revoked before the entry goes. A quest with no definition skips
        // revoking.
        if (dropDef != null) revokeStepEntries(player, journal, questId, dropDef);
        removeActive(journal, questId);
        QuestExpiry.clear(journal, questId);
        journal.pinned.remove(questId);
        markDirty(player, journal);
        Map<String, List<Integer>> perPlayer = RAID_PROGRESS.get(player.getUUID());
        // Raid counts are keyed by the bare id, which questId now is.
        if (perPlayer != null) perPlayer.remove(questId);
        QuestDef def = QuestDefinitions.get(questId);
        player.sendSystemMessage(def != null
                ? Component.literal(verb + ": " + def.displayName())
                : Component.literal(verb + "."), false);
        return true;
    }

    /**
     * What a villager offers here: quests to accept, quests to turn in, and info rows (time-gated
     * offers with a hint, and active quests that turn in here with nothing to hand in). Offers
     * and turn-ins are ordered by priority (lowest first), then id.
     */
    public static QuestBusiness businessAt(ServerPlayer player, String giverId) {
        // Runs before the journal is read, so a lapsed quest neither shows as a turn-in nor blocks
        // its own re-offer.
        QuestExpiry.sweep(player); // an expired quest reads as never-held for the rest of this call
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        List<QuestBusiness.Row> accept = new ArrayList<>();
        List<QuestBusiness.Row> turnIn = new ArrayList<>();
        List<QuestBusiness.Row> info = new ArrayList<>();
        // Offers: a quest waiting on its time gate shows as info, annotated with its gateHint.
        for (Map.Entry<String, QuestDef> e : QuestDefinitions.all().entrySet()) {
            String id = e.getKey().toString();
            QuestDef d = e.getValue();
            if (!d.offeredBy().map(g -> g.equals(giverId)).orElse(false)) continue;
            // An author-disabled quest is hidden outright.
            if (d.disabled()) continue;
            if (journal.find(id) != null || journal.completed.contains(id)) continue;
            QuestTimeGate.Gate gate = QuestTimeGate.check(player, id, d);
            // A gated offer with no gateHint appears in none of the three lists.
            if (gate.allowed()) accept.add(new QuestBusiness.Row(id, d.displayName()));
            else if (gate.waiting() && d.gateHint().isPresent())
                info.add(new QuestBusiness.Row(id, d.displayName() + " (" + d.gateHint().get() + ")"));
        }
        for (QuestJournal.Active active : journal.active) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep cur = def.stepById(active.stepId());
            if (cur == null) continue;
            if (cur.resolution().kind() != QuestResolution.Kind.TURN_IN
                    || !cur.resolution().target().map(t -> t.equals(giverId)).orElse(false)) continue;
            if (stepComplete(player, active, cur)) {
                // A complete step is listed with both flags true.
                turnIn.add(new QuestBusiness.Row(active.questId(), def.displayName(), true, true));
            } else if (hasIncompleteCollect(cur, active.banked())) {
                // Turning in now banks; whether there's anything to bank right now is canBank's call.
                turnIn.add(new QuestBusiness.Row(active.questId(), def.displayName(), false, canBankNow(player, active, cur)));
            } else if (stepHasImprint(cur)) {
                // Imprint-at-turn-in step: ready only while something can be imprinted now.
                turnIn.add(new QuestBusiness.Row(active.questId(), def.displayName(), false, canImprintNow(player, cur)));
            } else {
                // This quest turns in here but has no complete step, no bar to fill and no imprint
                // objective, so there is nothing to hand over yet.
                info.add(new QuestBusiness.Row(active.questId(), def.displayName()));
            }
        }
        // Info rows keep insertion order; only offers and turn-ins are sorted.
        accept.sort(Comparator.comparingInt((QuestBusiness.Row r) -> priorityOf(r.questId()))
                .thenComparing(QuestBusiness.Row::questId));
        turnIn.sort(Comparator.comparingInt((QuestBusiness.Row r) -> priorityOf(r.questId()))
                .thenComparing(QuestBusiness.Row::questId));
        return new QuestBusiness(accept, turnIn, info);
    }

    /** Priority of a quest id (lowest first); unknown ids get 100. */
    static int priorityOf(String questId) {
        QuestDef d = QuestDefinitions.get(questId);
        // With 100, unknown ids sort after any quest whose priority is lower than 100.
        return d == null ? 100 : d.priority();
    }

    /** The indicator text this giver shows to the player, or null when there is none. */
    public static String indicatorAt(ServerPlayer player, String giverId) {
        return indicatorAt(player, giverId, null);
    }

    /**
     * As {@link #indicatorAt(ServerPlayer, String)}. Precedence is fixed: a ready turn-in on the
     * current step, then an active quest whose current step turns in here, then an offer. Ties
     * break by priority, then quest id. When an offer here is withheld by its time gate,
     * {@code sawGateBlock[0]} is set true (if an array is given).
     */
    public static String indicatorAt(ServerPlayer player, String giverId, boolean[] sawGateBlock) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);

        // 1. Ready turn-in at this giver on the current step.
        String bestTurnIn = null;
        int bestTurnInPri = Integer.MAX_VALUE;
        String bestTurnInQid = null;
        for (QuestJournal.Active active : journal.active) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep cur = def.stepById(active.stepId());
            if (cur == null) continue;
            if (cur.resolution().kind() != QuestResolution.Kind.TURN_IN
                    || !cur.resolution().target().map(t -> t.equals(giverId)).orElse(false)) continue;
            if (cur.turnInIndicator().isEmpty()) continue; // un-authored: no sign from this active quest
            // This runs every objective through satisfied() against its counter, banked objectives
            // included, rather than against the bank.
            if (!objectivesSatisfied(player, cur, progressFor(player, active, cur))) continue; // not in hand
            int pri = def.priority();
            // The null test comes first so compareTo never sees a null id. A lower priority wins,
            // then the lexicographically smaller quest id.
            if (bestTurnIn == null || pri < bestTurnInPri
                    || (pri == bestTurnInPri && active.questId().compareTo(bestTurnInQid) < 0)) {
                bestTurnInPri = pri;
                bestTurnIn = cur.turnInIndicator().get();
                bestTurnInQid = active.questId();
            }
        }
        if (bestTurnIn != null) return indicatorText(player, bestTurnIn);

        // 2. Active quest whose current step turns in at this giver, done or not.
        String bestActive = null;
        int bestActivePri = Integer.MAX_VALUE;
        String bestActiveQid = null;
        for (QuestJournal.Active active : journal.active) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep cur = def.stepById(active.stepId());
            if (cur == null) continue;
            if (cur.resolution().kind() != QuestResolution.Kind.TURN_IN
                    || !cur.resolution().target().map(t -> t.equals(giverId)).orElse(false)) continue;
            if (cur.activeIndicator().isEmpty()) continue; // un-authored: no sign
            int pri = def.priority();
            if (bestActive == null || pri < bestActivePri
                    || (pri == bestActivePri && active.questId().compareTo(bestActiveQid) < 0)) {
                bestActivePri = pri;
                bestActive = cur.activeIndicator().get();
                bestActiveQid = active.questId();
            }
        }
        if (bestActive != null) return indicatorText(player, bestActive);

        // 3. An offer at this giver for a quest the player neither holds nor has completed.
        //     Symbol choice reads the FIRST step's offer indicator.
        String bestOffer = null;
        int bestOfferPri = Integer.MAX_VALUE;
        String bestOfferQid = null;
        for (Map.Entry<String, QuestDef> e : QuestDefinitions.all().entrySet()) {
            String id = e.getKey().toString();
            QuestDef d = e.getValue();
            if (d.disabled()) continue; // never offered → never carries a sign
            if (!d.offeredBy().map(g -> g.equals(giverId)).orElse(false)) continue;
            if (journal.find(id) != null || journal.completed.contains(id)) continue; // held or done
            QuestStep first = d.firstStep();
            if (first == null || first.offerIndicator().isEmpty()) continue; // no sign authored
            if (!QuestTimeGate.check(player, id, d).allowed()) {
                // Withheld by its time gate: report it to the caller and show no sign for it.
                if (sawGateBlock != null) sawGateBlock[0] = true;
                continue;
            }
            int pri = d.priority();
            if (bestOffer == null || pri < bestOfferPri
                    || (pri == bestOfferPri && id.compareTo(bestOfferQid) < 0)) {
                bestOfferPri = pri;
                bestOffer = first.offerIndicator().get();
                bestOfferQid = id;
            }
        }
        // Null when no offer qualifies, since indicatorText passes null through.
        return indicatorText(player, bestOffer);
    }

    /** Resolve an authored indicator token into display text; null/empty passes through untouched. */
    private static String indicatorText(ServerPlayer player, String token) {
        if (token == null || token.isEmpty()) return token;
        return DialogText.resolve(token, player, player.level().getServer());
    }

    /** One quest's offer talk (a pick of its offer lines, else a generic prompt). */
    public static String offerLine(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = def != null
                ? def.offerDialog().flatMap(d -> d.pick(player)).orElse("I have a task for you.")
                : "I have a task for you.";
        return DialogText.resolve(line, player, server);
    }

    /** The accept-beat talk. */
    public static String acceptedLine(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = def != null
                ? def.acceptedDialog().flatMap(d -> d.pick(player)).orElse("Good luck out there, {player}.")
                : "Good luck out there, {player}.";
        return DialogText.resolve(line, player, server);
    }

    /** Ready-to-turn-in talk for the quest's CURRENT step. */
    public static String turninLine(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = "Ready to hand that in?";
        if (def != null) {
            QuestStep step = def.stepById(currentStepId(player, questId));
            if (step != null) {
                line = step.turninDialog().flatMap(d -> d.pick(player)).orElse(line);
            }
        }
        return DialogText.resolve(line, player, server);
    }

    /** Acknowledgement talk after completing a step. */
    public static String thankyouLine(ServerPlayer player, MinecraftServer server, String questId, String completedStepId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = "Thank you.";
        if (def != null) {
            QuestStep step = def.stepById(completedStepId);
            if (step != null) {
                line = step.thankyouDialog().flatMap(d -> d.pick(player)).orElse(line);
            }
        }
        return DialogText.resolve(line, player, server);
    }

    /** Status talk while a quest is active and not yet turn-in-ready. Prefers the step's
     *  incomplete dialog; falls back to its active indicator, then a generic line. */
    public static String inProgressLine(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = "You're still working on that one. Come back to me when it's done.";
        if (def != null) {
            QuestStep step = def.stepById(currentStepId(player, questId));
            if (step != null) {
                line = step.incompleteDialog().flatMap(d -> d.pick(player))
                        .or(step::activeIndicator).orElse(line);
            }
        }
        return DialogText.resolve(line, player, server);
    }

    /** The banked objectives' progress of the current step, as "label current/target" lines. */
    public static List<String> remainingProgressLines(ServerPlayer player, String questId) {
        List<String> out = new ArrayList<>();
        QuestJournal.Active active = ModAttachments.getQuestJournal(player).find(norm(questId));
        if (active == null) return out;
        QuestDef def = QuestDefinitions.get(active.questId());
        if (def == null) return out;
        QuestStep step = def.stepById(active.stepId());
        if (step == null) return out;
        for (QuestObjective obj : step.objectives()) {
            if (obj instanceof BankedObjective bank) {
                for (QuestObjective.Bar bar : bank.progressBarsBanked(player, active.banked())) {
                    out.add(bar.label() + " " + bar.current() + "/" + bar.target());
                }
            }
        }
        return out;
    }

    /** The quest's description, {@code {token}}-resolved; empty when the quest is unknown. */
    public static String offerDescription(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        return def == null ? "" : DialogText.resolve(def.description(), player, server);
    }

    /** The offer screen's objectives pane: one line per objective of the FIRST step. */
    public static List<String> offerObjectiveLines(String questId) {
        List<String> out = new ArrayList<>();
        QuestDef def = QuestDefinitions.get(questId);
        if (def == null) return out;
        QuestStep first = def.firstStep();
        if (first != null) {
            for (QuestObjective obj : first.objectives()) out.add(obj.describe());
        }
        return out;
    }

    /** The offer screen's rewards pane: the first step's and the quest's visible rewards, then the
     *  completion faction points ({@link #completionFactionPoints}) when they will be paid. */
    public static List<String> offerRewardLines(ServerPlayer player, String questId) {
        List<String> out = new ArrayList<>();
        QuestDef def = QuestDefinitions.get(questId);
        if (def == null) return out;
        QuestStep first = def.firstStep();
        if (first != null) {
            for (QuestReward r : first.rewards()) addRewardLine(out, player, r);
        }
        for (QuestReward r : def.rewards()) addRewardLine(out, player, r);
        // Zero when off, when the player has no faction, or when the quest already pays
        // authored faction points.
        int allotment = completionFactionPoints(player, def);
        if (allotment > 0) out.add(allotment + " faction points");
        return out;
    }

    /** The ready-to-turn-in pane for the quest's CURRENT step only (context-sensitive, so the
     *  player sees what's due now rather than the whole quest). */
    public static List<String> turnInRewardLines(ServerPlayer player, String questId) {
        List<String> out = new ArrayList<>();
        QuestJournal.Active active = ModAttachments.getQuestJournal(player).find(norm(questId));
        // When the quest is not held, this shows the offer preview instead.
        if (active == null) return offerRewardLines(player, questId); // not taken yet: preview the offer
        QuestDef def = QuestDefinitions.get(active.questId());
        if (def == null) return out;
        QuestStep step = def.stepById(active.stepId());
        if (step == null) return out;
        for (QuestReward r : step.rewards()) addRewardLine(out, player, r);
        // Quest rewards and blanket points show only on a step that has no next id.
        if (step.next().isEmpty()) {
            for (QuestReward r : def.rewards()) addRewardLine(out, player, r);
            int allotment = completionFactionPoints(player, def);
            if (allotment > 0) out.add(allotment + " faction points");
        }
        return out;
    }

    /** Append a reward's description if it is visible to the player and non-empty. */
    private static void addRewardLine(List<String> out, ServerPlayer player, QuestReward reward) {
        if (!reward.visibleTo(player)) return;
        String line = reward.describe();
        if (!line.isEmpty()) out.add(line);
    }

    /** Sum of every {@link GiveFactionPointsReward} the quest pays, on its steps and on completion. */
    private static int authoredFactionPoints(QuestDef def) {
        int n = 0;
        for (QuestStep step : def.steps()) {
            for (QuestReward r : step.rewards()) if (r instanceof GiveFactionPointsReward pts) n += pts.count();
        }
        for (QuestReward r : def.rewards()) if (r instanceof GiveFactionPointsReward pts) n += pts.count();
        return n;
    }

    /**
     * The blanket faction points a quest pays on completion, from the config. Zero when the
     * player has no faction, or when the quest already pays authored faction points, so the two
     * sources never stack.
     */
    private static int completionFactionPoints(ServerPlayer player, QuestDef def) {
        if (def == null) return 0;
        // A player whose faction id does not resolve gets no blanket points.
        if (Faction.byId(ModAttachments.get(player).faction) == null) return 0;
        // Example: a quest whose steps pay 5 and 5 authored points sums to 10, so the blanket
        // allotment is 0.
        if (authoredFactionPoints(def) > 0) return 0;
        // Negative config values read as zero.
        return Math.max(0, ExfilCraftConfig.FACTION_QUEST_POINTS.get());
    }

    /**
     * One active quest as the quest log shows it: id, title, the current step's progress bars,
     * the resolved description, the turn-in NPC's name ({@code ""} when none) and the seconds
     * until it expires.
     */
    public record LogEntry(String questId, String title,
                           List<QuestObjective.Bar> bars, String description,
                           String turnInName, int expiresInSeconds) {}

    /**
     * Every active quest, lowest priority first, then by id, each with its current step's
     * progress bars. Empty when no quests are active.
     */
    public static List<LogEntry> activeQuestLog(ServerPlayer player) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        List<QuestJournal.Active> all = new ArrayList<>(journal.active);
        all.sort(Comparator.comparingInt((QuestJournal.Active a) -> priorityOf(a.questId()))
                .thenComparing(QuestJournal.Active::questId));
        List<LogEntry> out = new ArrayList<>();
        for (QuestJournal.Active active : all) {
            QuestDef def = QuestDefinitions.get(active.questId());
            if (def == null) continue;
            QuestStep step = def.stepById(active.stepId());
            if (step == null) continue;
            // Every objective's bars, flattened into one list.
            List<QuestObjective.Bar> bars = new ArrayList<>();
            for (ObjectiveBars g : liveBarGroups(player, active, step)) bars.addAll(g.bars());
            MinecraftServer server = player.level().getServer();
            // Resolve {token}s here so the screen gets display-ready text.
            String desc = server == null ? def.description() : DialogText.resolve(def.description(), player, server);
            String turnInName = "";
            if (step.resolution().kind() == QuestResolution.Kind.TURN_IN
                    && step.resolution().target().isPresent()) {
                String name = QuestActors.nameOf(step.resolution().target().get());
                // An unknown actor leaves the name empty.
                if (name != null) turnInName = name;
            }
            out.add(new LogEntry(active.questId(), def.displayName(), bars, desc, turnInName,
                    QuestExpiry.secondsLeft(player, def, active.questId())));
        }
        return out;
    }

    /** One objective's progress bars, tied to the objective that produced them. */
    private record ObjectiveBars(QuestObjective objective, List<QuestObjective.Bar> bars) {}

    /**
     * Progress bars per objective of the current step, in step order. Banked objectives score
     * against the bank; every other objective reads its counter.
     */
    private static List<ObjectiveBars> liveBarGroups(ServerPlayer player, QuestJournal.Active active, QuestStep step) {
        List<Integer> prog = progressFor(player, active, step);
        List<ObjectiveBars> out = new ArrayList<>();
        for (int i = 0; i < step.objectives().size(); i++) {
            QuestObjective obj = step.objectives().get(i);
            if (obj instanceof BankedObjective c) {
                out.add(new ObjectiveBars(obj, c.progressBarsBanked(player, active.banked())));
            } else {
                int cur = i < prog.size() ? prog.get(i) : 0;
                out.add(new ObjectiveBars(obj, obj.progressBars(player, cur)));
            }
        }
        return out;
    }

    /** One line per objective of the current step: its description, plus current/target and unit
     *  for every bar with a target above 1. */
    public static List<String> activeProgressLines(ServerPlayer player, String questId) {
        List<String> out = new ArrayList<>();
        QuestJournal.Active active = ModAttachments.getQuestJournal(player).find(norm(questId));
        if (active == null) return out;
        QuestDef def = QuestDefinitions.get(active.questId());
        if (def == null) return out;
        QuestStep step = def.stepById(active.stepId());
        if (step == null) return out;
        for (ObjectiveBars objBars : liveBarGroups(player, active, step)) {
            StringBuilder sb = new StringBuilder(sentence(objBars.objective().describe()));
            for (QuestObjective.Bar b : objBars.bars()) {
                // A bar with a target of 1 or less adds no count to the line.
                if (b.target() <= 1) continue;
                // Example: "Kill zombies" with a bar at 3/10 and unit "kills" gives "Kill zombies.
                // 3/10 kills."; a blank unit reads "3/10 complete."
                sb.append(' ').append(b.current()).append('/').append(b.target())
                  .append(' ').append(b.unit().isBlank() ? "complete" : b.unit()).append('.');
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** Trim a line and end it with a period unless it already ends in punctuation. */
    private static String sentence(String s) {
        s = s == null ? "" : s.trim();
        if (s.isEmpty()) return s;
        char last = s.charAt(s.length() - 1);
        // Example: " Find the cache " becomes "Find the cache.", "Ready?" is kept as is, and null
        // becomes "".
        return (last == '.' || last == '!' || last == '?' || last == ':') ? s : s + ".";
    }

    /** Not-done-yet talk while held but NOT hand-in-ready (e.g. a banking turn-in, still collecting). */
    public static String incompleteLine(ServerPlayer player, MinecraftServer server, String questId) {
        QuestDef def = QuestDefinitions.get(questId);
        String line = "You're not done yet. Hand in what you have and bring me the rest.";
        if (def != null) {
            QuestStep step = def.stepById(currentStepId(player, questId));
            if (step != null) {
                line = step.incompleteDialog().flatMap(d -> d.pick(player)).orElse(line);
            }
        }
        return DialogText.resolve(line, player, server);
    }

    /** Is there an active instance of this quest? */
    public static boolean hasActive(ServerPlayer player, String questId) {
        return ModAttachments.getQuestJournal(player).find(norm(questId)) != null;
    }

    /** Is there an active instance of ANY quest in {@code pool}? */
    public static boolean hasActiveInGroup(ServerPlayer player, String pool) {
        // Unlike hasCompleted, there is no empty-pool shortcut; the answer depends only on what
        // poolFor returns.
        for (String id : QuestDefinitions.poolFor(pool)) {
            if (hasActive(player, id)) return true;
        }
        return false;
    }

    /** The active quest's current step id, or {@code null} if not active. */
    public static String currentStepId(ServerPlayer player, String questId) {
        QuestJournal.Active active = ModAttachments.getQuestJournal(player).find(norm(questId));
        return active == null ? null : active.stepId();
    }

    /** Grant a satisfied step's rewards, then either enter the next step or complete the quest. */
    private static void advance(ServerPlayer player, QuestDef def, QuestJournal.Active active, QuestStep step) {
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        // Step rewards are paid on every step, including the last, and always before the quest
        // rewards.
        for (QuestReward r : step.rewards()) r.apply(player); // step rewards
        java.util.Optional<String> next = step.next();
        // The old entry is removed before the next one is added, keeping one entry per quest id.
        removeActive(journal, active.questId());
        // A next id that names no step in the definition completes the quest instead of leaving it
        // stuck on a missing step.
        if (next.isPresent() && def.stepById(next.get()) != null) {
            QuestStep nextStep = def.stepById(next.get());
            journal.active.add(new QuestJournal.Active(active.questId(), next.get(), zeros(nextStep.objectives().size())));
            applyStepEntry(player, journal, active.questId(), nextStep);
            markDirty(player, journal);
            player.sendSystemMessage(Component.literal("Step complete."), false);
            announceStep(player, def, nextStep);
        } else {
            for (QuestReward r : def.rewards()) r.apply(player); // quest rewards
            // A finished quest counts as raid round activity.
            RaidRoundManager.addActivity(player, "quest", 1L);
            // Blanket completion faction points, unless the quest pays authored ones.
            int pts = completionFactionPoints(player, def);
            // Paid after the authored quest rewards, as a separate reward.
            if (pts > 0) new GiveFactionPointsReward(pts).apply(player);
            // Completion is recorded before the achievements and the time-gate sweep run, so the
            // sweep sees it.
            journal.completed.add(active.questId());
            // Completion clears any expiry stamp.
            QuestExpiry.clear(journal, active.questId());
            ModAttachments.getMetrics(player).addQuestCompleted();
            grantQuestAchievements(player, active.questId());
            markDirty(player, journal);
            player.sendSystemMessage(Component.literal(
                    "Quest complete: " + def.displayName()), false);
            // A completion may open time gates — re-check them.
            QuestTimeGate.sweep(player);
        }
        // Runs on both branches. Raid counts key on the quest rather than the step, so without
        // this the next raid step would start from the finished step's counts.
        clearRaidProgress(player.getUUID(), active.questId());
    }

    /** Flag in the player's quest flags marking a step's entry rewards as granted. */
    private static String grantFlag(String questId, String stepId) {
        // Example: quest "q" at step "s" gives "granted:q:s".
        return "granted:" + questId + ":" + stepId;
    }

    /** Grant a step's on-accepted rewards once, guarded by the step's grant flag. */
    private static void applyStepEntry(ServerPlayer player, QuestJournal journal, String questId, QuestStep step) {
        if (step.onAccepted().isEmpty()) return;
        String flag = grantFlag(questId, step.id());
        // The flag outlives the quest entry, so a step's entry rewards are paid once per quest and
        // step unless revokeStepEntries releases the flag.
        if (journal.flags.contains(flag)) return; // already paid
        journal.flags.add(flag);
        for (QuestReward r : step.onAccepted()) r.apply(player);
    }

    /** Take back the entry rewards of a dropped quest. A step's grant flag is released only when
     *  every one of its entry rewards revoked cleanly ({@link QuestReward#revoke}); otherwise it
     *  stays set so the rewards aren't paid again on re-accept. */
    private static void revokeStepEntries(ServerPlayer player, QuestJournal journal, String questId, QuestDef def) {
        for (QuestStep step : def.steps()) {
            if (step.onAccepted().isEmpty()) continue;
            String flag = grantFlag(questId, step.id());
            if (!journal.flags.contains(flag)) continue;
            boolean clean = true;
            // The non-short-circuit &= gives every entry reward its revoke call, even after an
            // earlier one has failed.
            for (QuestReward r : step.onAccepted()) clean &= r.revoke(player);
            // A flag left set keeps applyStepEntry from paying that step's entry rewards again if
            // the quest is accepted later.
            if (clean) journal.flags.remove(flag);
        }
    }

    // ----- progress storage ---------------------------------------------------------

    /** Journal progress for ordinary steps; an in-memory, per-run map for raid steps. */
    private static List<Integer> progressFor(ServerPlayer player, QuestJournal.Active active, QuestStep step) {
        List<Integer> stored;
        if (step.scope() == QuestStep.Scope.RAID) {
            // Raid counts are keyed by player and bare quest id, not by step. The first read
            // stores a list of zeros for the quest.
            stored = RAID_PROGRESS.computeIfAbsent(player.getUUID(), id -> new HashMap<>())
                    .computeIfAbsent(active.questId(), id -> zeros(step.objectives().size()));
        } else {
            stored = active.progress();
        }
        // Always returns a detached copy, so callers may set slots freely; changes persist only
        // through storeProgress.
        return fitted(stored, step.objectives().size());
    }

    /**
     * Copy a stored progress list fitted to the step's objective count: missing slots read as 0,
     * extra slots are dropped.
     */
    private static List<Integer> fitted(List<Integer> stored, int n) {
        List<Integer> out = new ArrayList<>(n);
        // Example: stored [3, 1] with n = 3 gives [3, 1, 0], and stored [3, 1, 4] with n = 2 gives
        // [3, 1].
        for (int i = 0; i < n; i++) out.add(i < stored.size() ? stored.get(i) : 0);
        return out;
    }

    private static void storeProgress(ServerPlayer player, QuestJournal.Active active, QuestStep step, List<Integer> prog) {
        // Raid-scoped progress never goes through markDirty, so indicators are invalidated here
        // for both scopes.
        QuestIndicators.invalidate(player);
        if (step.scope() == QuestStep.Scope.RAID) {
            RAID_PROGRESS.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).put(active.questId(), prog);
        } else {
            QuestJournal journal = ModAttachments.getQuestJournal(player);
            removeActive(journal, active.questId());
            // Re-adds the entry with the new counts and a copy of its bank. The attachment is not
            // written here; signal calls markDirty once after its loop.
            journal.active.add(new QuestJournal.Active(active.questId(), active.stepId(), prog, new HashMap<>(active.banked())));
        }
    }

    private static boolean objectivesSatisfied(ServerPlayer player, QuestStep step, List<Integer> prog) {
        for (int i = 0; i < step.objectives().size(); i++) {
            int cur = i < prog.size() ? prog.get(i) : 0;
            if (!step.objectives().get(i).satisfied(player, cur)) return false;
        }
        return true;
    }

    private static void removeActive(QuestJournal journal, String questId) {
        // Removes every entry with that id, not just the first.
        journal.active.removeIf(a -> a.questId().equals(questId));
    }

    /** Clear all of the player's raid-scoped objective progress. */
    public static void clearRaidProgress(UUID playerUuid) {
        RAID_PROGRESS.remove(playerUuid);
    }

    /** Clear ONE raid quest's progress (on its completion). */
    public static void clearRaidProgress(UUID playerUuid, String questId) {
        Map<String, List<Integer>> perPlayer = RAID_PROGRESS.get(playerUuid);
        if (perPlayer != null) {
            perPlayer.remove(norm(questId));
            if (perPlayer.isEmpty()) RAID_PROGRESS.remove(playerUuid);
        }
    }

    /**
     * Clear raid progress at the end of a visit, keeping the counts of active
     * {@link RaidVillagerQuests} contracts.
     */
    public static void clearVisitRaidProgress(UUID playerUuid) {
        Map<String, List<Integer>> perPlayer = RAID_PROGRESS.get(playerUuid);
        if (perPlayer == null) return;
        // Contract counts survive the visit; every other raid-scoped count is dropped, and an
        // emptied player map is removed.
        perPlayer.keySet().removeIf(id -> !RaidVillagerQuests.isContractId(id));
        if (perPlayer.isEmpty()) RAID_PROGRESS.remove(playerUuid);
    }

    /** Drop every in-memory session layer, for all players:
     *  <ul>
     *    <li>{@link #RAID_PROGRESS} — raid-step objective counts.</li>
     *    <li>{@link QuestIndicators} cache.</li>
     *    <li>{@link ResidentRequests} state.</li>
     *  </ul>
     *  The saved {@code QuestJournal} is untouched. */
    public static void resetSessionState() {
        // Drops every player's raid counts, contract counts included.
        RAID_PROGRESS.clear();
        QuestIndicators.clear();
        ResidentRequests.clear();
    }

    private static List<Integer> zeros(int n) {
        List<Integer> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(0);
        return l;
    }

    /** Persist the journal and refresh the player's quest indicators. */
    private static void markDirty(ServerPlayer player, QuestJournal journal) {
        // Writes the journal back as the player's attachment so the change is saved, then
        // refreshes the indicators.
        player.setData(ModAttachments.QUEST_JOURNAL.get(), journal);
        QuestIndicators.invalidate(player);
    }

    private static void announceStep(ServerPlayer player, QuestDef def, QuestStep step) {
        StringBuilder sb = new StringBuilder("Objective: ");
        for (int i = 0; i < step.objectives().size(); i++) {
            sb.append(step.objectives().get(i).describe());
            // Example: objectives "A" and "B" give "Objective: A; B".
            if (i < step.objectives().size() - 1) sb.append("; ");
        }
        player.sendSystemMessage(Component.literal(sb.toString()), false);
    }
}
