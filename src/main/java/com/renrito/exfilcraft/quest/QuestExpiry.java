package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.MoonPhase;

/**
 * Deadline / expiry for a quest.
 *
 * <p>Several independent conditions; the quest expires when <b>any</b> configured one
 * is met. Each is anchored to a snapshot taken at accept time in
 * {@link QuestJournal.Anchor} so it measures elapsed time <em>since the quest was
 * accepted</em>. Expired quests are handed to {@link QuestManager#expire}.
 *
 * <ul>
 *   <li>{@code dawns}           — expires at the start of the Nth day after the day of accepting.</li>
 *   <li>{@code minutes}         — N game minutes (1200 ticks each) after accepting.</li>
 *   <li>{@code raidWindows}     — expires once N raid windows of the quest's
 *       {@linkplain #raidMap raid map} have elapsed since accepting.</li>
 *   <li>{@code whenWindowCloses} — expires when the quest's availability window closes: the
 *       moon leaves its required phases, or the required time of day ends. Read from the
 *       quest itself via {@link QuestDef#requires()}, so {@link #ticksLeft} needs the {@link QuestDef}.</li>
 * </ul>
 *
 * <p>With nothing configured a quest never expires. The server-side {@link #sweep} expires
 * overdue quests periodically.
 */
public record QuestExpiry(Optional<Integer> dawns, Optional<Integer> minutes,
                          Optional<Integer> raidWindows, Optional<String> raidMap,
                          boolean whenWindowCloses) {

    public static final Codec<QuestExpiry> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.INT.optionalFieldOf("dawns").forGetter(QuestExpiry::dawns),
                    Codec.INT.optionalFieldOf("minutes").forGetter(QuestExpiry::minutes),
                    Codec.INT.optionalFieldOf("raidWindows").forGetter(QuestExpiry::raidWindows),
                    Codec.STRING.optionalFieldOf("raidMap").forGetter(QuestExpiry::raidMap),
                    Codec.BOOL.optionalFieldOf("whenWindowCloses", false).forGetter(QuestExpiry::whenWindowCloses)
            ).apply(i, QuestExpiry::new));

    private static final long DAY = 24_000L;
    private static final int SWEEP_TICKS = 100; // cadence of the periodic expiry sweep

    /** The map a raid-window deadline runs against; the Overworld when unset. */
    public String raidMapId() {
        // An unset raid map falls back to the "overworld" id, both when stamping and when
        // checking.
        return raidMap.orElse("overworld");
    }

    /** True if any deadline condition is configured (means the quest can expire). */
    public boolean any() {
        return dawns.isPresent() || minutes.isPresent() || raidWindows.isPresent() || whenWindowCloses;
    }

    /**
     * Ticks remaining before this quest expires, measured from {@code accepted}'s
     * anchors — the <em>minimum</em> across the configured conditions (whichever runs out
     * first). Returns 0 if already expired, or {@code -1} when nothing here applies (no
     * deadline, or no accept-time anchor). A {@code whenWindowCloses} condition bounds it by
     * the ticks left in the current availability window.
     */
    public long ticksLeft(ServerPlayer player, QuestDef def, QuestJournal.Anchor accepted) {
        if (accepted == null || !any()) return -1L;
        long clock = QuestTimeGate.overworldClock(player);
        long left = Long.MAX_VALUE;
        if (dawns.isPresent()) {
            // Example: if dayOf gives 3 and dawns is 2, the deadline is 5 * 24000 = 120000 on the
            // overworld clock.
            long end = (QuestTimeGate.dayOf(accepted.clockTime()) + dawns.get()) * DAY;
            left = Math.min(left, end - clock);
        }
        if (minutes.isPresent()) {
            // Example: minutes = 5 gives 6000 ticks after the accept-time game time.
            long end = accepted.gameTime() + minutes.get() * 1200L; // 1200 ticks/min
            left = Math.min(left, end - QuestTimeGate.gameTime(player));
        }
        if (raidWindows.isPresent()) {
            int now = QuestTimeGate.raidWindowOf(player, raidMapId());
            // A negative window number is treated as "no reading" and skipped. Once enough windows
            // have passed this returns 0 at once, whatever the other conditions say.
            if (now >= 0 && now - accepted.raidWindow() >= raidWindows.get()) return 0L;
            // Raid windows give no numeric countdown; they only ever mark the quest expired.
        }
        if (whenWindowCloses) {
            long w = ticksOfWindowLeft(player, def, clock);
            if (w >= 0L) left = Math.min(left, w);
        }
        // Still MAX_VALUE means no condition produced a countdown, such as only an unelapsed
        // raid-window limit. The result is -1, so expired() stays false.
        if (left == Long.MAX_VALUE) return -1L;
        // Overdue values are clamped to 0, because expired() tests for exactly 0.
        return Math.max(0L, left);
    }

    public boolean expired(ServerPlayer player, QuestDef def, QuestJournal.Anchor accepted) {
        return ticksLeft(player, def, accepted) == 0L;
    }

    /**
     * Ticks until {@code def}'s availability window closes, measured from "now"
     * ({@code -1} when it has no moon-phase or time-of-day window, or on an unknown quest).
     * The moon-phase window closes at the end of the uninterrupted run of days whose phase
     * still satisfies the requirement. If already closed this returns {@code 0}.
     */
    private static long ticksOfWindowLeft(ServerPlayer player, QuestDef def, long clock) {
        QuestRequirements req = def == null ? null : def.requires().orElse(null);
        if (req == null) return -1L;
        long left = Long.MAX_VALUE;

        if (!req.moonPhase().isEmpty()) {
            if (!req.moonPhase().contains(QuestTimeGate.moonPhaseOf(clock))) return 0L; // already closed
            long day = QuestTimeGate.dayOf(clock);
            long e = day + 1;
            // Scans at most MoonPhase.COUNT days ahead, so the loop ends even when every phase
            // qualifies. Each day's phase is read at that day's tick 0.
            while (e - day < MoonPhase.COUNT
                    && req.moonPhase().contains(QuestTimeGate.moonPhaseOf(e * DAY))) e++;
            left = Math.min(left, e * DAY - clock);
        }

        if (req.timeOfDay().isPresent()) {
            boolean night = QuestTimeGate.isNight(clock);
            String want = req.timeOfDay().get();
            boolean wantNight = want.equalsIgnoreCase("night");
            boolean wantDay = want.equalsIgnoreCase("day");
            if ((wantNight && !night) || (wantDay && night)) return 0L; // already closed
            // Day ends at tick 13000 of the day, night at tick 23000.
            long t = Math.floorMod(clock, DAY);
            if (wantNight) left = Math.min(left, 23_000L - t);
            else if (wantDay) left = Math.min(left, t < 13_000L ? 13_000L - t : DAY + 13_000L - t);
        }
        // -1 when neither window is configured, so ticksLeft ignores this condition.
        return left == Long.MAX_VALUE ? -1L : Math.max(0L, left);
    }

    /** Snapshot "now" as an accept-time anchor. */
    public static QuestJournal.Anchor stamp(ServerPlayer player, QuestExpiry ex) {
        return new QuestJournal.Anchor(QuestTimeGate.overworldClock(player),
                QuestTimeGate.gameTime(player),
                ex == null ? 0 : QuestTimeGate.raidWindowOf(player, ex.raidMapId()));
    }

    /** Synchronize the accept-time anchor for {@code questId}'s deadline: stamp it if the
     *  quest has an {@code expires} block with any condition, drop it otherwise. */
    public static void onAccept(ServerPlayer player, QuestJournal j, String questId, QuestDef def) {
        QuestExpiry ex = def == null ? null : def.expires().orElse(null);
        // Drops a stale anchor so a quest that no longer has a deadline leaves nothing behind.
        if (ex == null || !ex.any()) { j.acceptedAt.remove(questId); return; }
        j.acceptedAt.put(questId, stamp(player, ex));
    }

    /** Drop the accept-time anchor for a quest. */
    public static void clear(QuestJournal j, String questId) {
        j.acceptedAt.remove(questId);
    }

    /** Periodic server sweep: every {@link #SWEEP_TICKS} ticks, re-check every online player's deadlines. */
    public static void tick(MinecraftServer server) {
        // The sweep runs only on ticks divisible by 100, so an overdue quest can stay active up to
        // 99 ticks longer (5 seconds at 20 ticks per second).
        if (server.getTickCount() % SWEEP_TICKS != 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sweep(p);
    }

    /** Check one player's deadlines immediately. Active quests with a deadline but no
     *  anchor yet get stamped <em>now</em>.
     *
     *  <p>Any {@code acceptedAt} entry for a quest the player no longer has active is
     *  dropped.</p> */
    public static void sweep(ServerPlayer player) {
        QuestJournal j = ModAttachments.getQuestJournal(player);
        if (j.active.isEmpty() && j.acceptedAt.isEmpty()) return;
        boolean dirty = false;
        // Pass 1: stamp missing anchors and expire overdue quests.
        for (QuestJournal.Active a : new java.util.ArrayList<>(j.active)) {
            QuestDef def = QuestDefinitions.get(a.questId());
            QuestExpiry ex = def == null ? null : def.expires().orElse(null);
            if (ex == null || !ex.any()) {
                // No deadline any longer — drop any stale anchor.
                if (j.acceptedAt.remove(a.questId()) != null) dirty = true;
                continue;
            }
            QuestJournal.Anchor accepted = j.acceptedAt.get(a.questId());
            if (accepted == null) {
                // A quest with a deadline but no anchor starts counting from this sweep, not from
                // when it was actually accepted.
                accepted = stamp(player, ex); // anchor-less quests start their clock now
                j.acceptedAt.put(a.questId(), accepted);
                dirty = true;
            }
            if (ex.expired(player, def, accepted)) QuestManager.expire(player, a.questId());
        }
        // Pass 2: prune anchors for quests no longer in the active set.
        if (j.acceptedAt.keySet().removeIf(qid -> j.find(qid) == null)) {
            dirty = true;
        }
        // Only anchor changes set dirty; expiring a quest here does not by itself trigger this
        // save.
        if (dirty) player.setData(ModAttachments.QUEST_JOURNAL.get(), j);
    }

    /**
     * Whole game-seconds until {@code questId} expires, or {@code -1} when it has no
     * measurable deadline. Reads the player's accept-time anchors.
     */
    public static int secondsLeft(ServerPlayer player, QuestDef def, String questId) {
        QuestExpiry ex = def == null ? null : def.expires().orElse(null);
        if (ex == null || !ex.any()) return -1;
        long ticks = ex.ticksLeft(player, def, ModAttachments.getQuestJournal(player).acceptedAt.get(questId));
        // 20 ticks per second; for example, 6000 ticks gives 300. Capped at Integer.MAX_VALUE
        // before the cast.
        return ticks < 0L ? -1 : (int) Math.min(Integer.MAX_VALUE, ticks / 20L);
    }
}
