package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.MoonPhase;

/**
 * Resolves TIME/raid quest gates (see {@link QuestRequirements}) against a player's
 * {@link QuestJournal.Anchor}.
 *
 * <ul>
 *   <li><b>Relative gates</b> count elapsed time since the anchor, stamped when the player first
 *       meets the non-time prerequisites: {@code afterDawns} (days), {@code afterMinutes}
 *       (game-time minutes), {@code afterRaidWindows} (raid windows on the requirement's raid map),
 *       and {@code afterMoonPhase} (the next occurrence of that phase after the anchor).</li>
 *   <li><b>World gates</b> read the world's CURRENT cycle: {@code moonPhase} and {@code timeOfDay}
 *       ({@code "night"}/{@code "day"}).</li>
 * </ul>
 */
public final class QuestTimeGate {
    private QuestTimeGate() {}

    /**
     * Ticks per day. Clock times are divided by this for day counts and wrapped by it for time of
     * day.
     */
    private static final long DAY = 24000L;

    /** The OVERWORLD clock. Used for day-count, moon phase and night. */
    public static long overworldClock(ServerPlayer player) {
        // Day counts, moon phase and night all read this one clock, so they agree in every
        // dimension the player is in.
        return player.level().getOverworldClockTime();
    }

    /** Game time of the player's level (used for {@code afterMinutes}). */
    public static long gameTime(ServerPlayer player) {
        // This reads the player's current level, which may differ from the level the anchor's game
        // time was stamped in.
        return player.level().getGameTime();
    }

    /** Whole days on the given clock time. */
    public static long dayOf(long clockTime) {
        // floorDiv rounds negative clock times down, so -1 falls on day -1, not day 0.
        return Math.floorDiv(clockTime, DAY);
    }

    /** The moon phase for the given clock time (cycles every {@code MoonPhase.COUNT} days from day 0). */
    public static MoonPhase moonPhaseOf(long clockTime) {
        // floorMod keeps the index in 0..COUNT-1 even for negative days. It relies on values()
        // being in cycle order.
        return MoonPhase.values()[Math.floorMod(dayOf(clockTime), MoonPhase.COUNT)];
    }

    /** True during Minecraft night (13000–23000 day-ticks). */
    public static boolean isNight(long clockTime) {
        long t = Math.floorMod(clockTime, DAY);
        // 13000 is inclusive and 23000 exclusive.
        return t >= 13000 && t < 23000;
    }

    /** The villager window of the given raid map, or {@code -1} if that map's raid level isn't available. */
    public static int raidWindowOf(ServerPlayer player, String mapId) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return -1;
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        return raid == null ? -1 : RaidData.get(raid).villagerWindow();
    }

    /** Human phase name (underscores → spaces) for the dialog, e.g. {@code "first_quarter"} → "first quarter". */
    public static String phaseName(MoonPhase phase) {
        return phase.getSerializedName().replace('_', ' ');
    }

    /** Names the phases ("a ...") for a gate — {@code "a first quarter or a full moon"}. */
    public static String phaseList(java.util.List<MoonPhase> phases) {
        var sb = new StringBuilder();
        for (int k = 0; k < phases.size(); k++) {
            // A comma goes between items and " or " before the last. One phase gets no separator,
            // and an empty list yields "".
            if (k > 0) sb.append(k == phases.size() - 1 ? " or " : ", ");
            sb.append("a ").append(phaseName(phases.get(k)));
        }
        return sb.toString();
    }

    /**
     * The quest's anchor; stamps a new one (and sets {@code dirty[0]}) if the requirement needs one,
     * none exists yet and the non-time prerequisites are met.
     */
    private static QuestJournal.Anchor anchorFor(ServerPlayer player, QuestJournal j, String questId, QuestRequirements req, boolean[] dirty) {
        QuestJournal.Anchor have = j.gateAnchors.get(questId);
        if (have == null && req.needsAnchor()) {
            // No anchor is stamped until the prerequisites pass, so relative waits count from the
            // moment the player qualifies.
            if (!req.nonTimeMet(player)) return null; // prereq unmet → relative clock hasn't started
            var stamped = new QuestJournal.Anchor(overworldClock(player), gameTime(player),
                    raidWindowOf(player, req.raidMapId()));
            j.gateAnchors.put(questId, stamped);
            // dirty is a one-element array so callers can make a single setData write after
            // several stamps.
            dirty[0] = true;
            return stamped;
        }
        return have;
    }

    /**
     * The gate verdict for quest {@code questId}: HIDDEN if its non-time prereqs aren't met;
     * otherwise allowed, or withheld with a reason, against the player's own anchor.
     */
    public static Gate check(ServerPlayer player, String questId, QuestDef def) {
        QuestRequirements req = def.requires().orElse(null);
        if (req == null) return Gate.ALLOWED;
        // HIDDEN carries no reason, which is what separates it from a waiting verdict.
        if (!req.nonTimeMet(player)) return Gate.HIDDEN;
        if (!req.hasTimeGate()) return Gate.ALLOWED;

        QuestJournal j = ModAttachments.getQuestJournal(player);
        var dirty = new boolean[]{false};
        QuestJournal.Anchor anchor = anchorFor(player, j, questId, req, dirty);
        // The modified journal is written back to the player only when an anchor was stamped.
        if (dirty[0]) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);

        String waiting = req.waitingOn(player, anchor);
        return waiting == null ? Gate.ALLOWED : new Gate(false, waiting);
    }

    /**
     * Stamps the anchor of every anchored quest the player hasn't started or completed and now
     * qualifies for, and drops anchors of quests that are active or completed.
     */
    public static void sweep(ServerPlayer player) {
        QuestJournal j = ModAttachments.getQuestJournal(player);
        var dirty = new boolean[]{false};
        for (var e : QuestDefinitions.all().entrySet()) {
            String qid = e.getKey().toString();
            QuestRequirements req = e.getValue().requires().orElse(null);
            if (req == null || !req.needsAnchor()) continue;
            // Only stamp quests the player can still start; clear anchors once active or completed.
            if (j.find(qid) != null || j.completed.contains(qid)) {
                if (j.gateAnchors.remove(qid) != null) dirty[0] = true;
                continue;
            }
            // The returned anchor is unused here. A null result only means the prerequisites
            // aren't met yet.
            anchorFor(player, j, qid, req, dirty);
        }
        if (dirty[0]) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
    }

    /** Drops a quest's anchor, if any. */
    public static void clear(ServerPlayer player, String questId) {
        QuestJournal j = ModAttachments.getQuestJournal(player);
        // The journal is written back only when an anchor was actually removed.
        if (j.gateAnchors.remove(questId) != null) {
            player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
        }
    }

    /**
     * A player's standing against one quest's gate.
     *
     * @param allowed true if they can get the quest now
     * @param reason  a short wait message when gated, else {@code null}
     */
    public record Gate(boolean allowed, String reason) {
        public static final Gate ALLOWED = new Gate(true, null);
        public static final Gate HIDDEN = new Gate(false, null);

        /** True if the quest is withheld with a wait message. */
        public boolean waiting() {
            // This is false for HIDDEN, which is also not allowed but has no reason.
            return !allowed && reason != null;
        }
    }
}
