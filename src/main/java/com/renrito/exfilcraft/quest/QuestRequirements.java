package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.MoonPhase;

/**
 * The conditions checked before a quest is offered. All fields optional; empty = no requirement.
 * Generic gates (level / xp / playtime / completed quests / flags / faction) check instantly. The
 * time/raid gates are resolved against a {@link QuestJournal.Anchor} (see {@link QuestTimeGate}).
 */
public record QuestRequirements(
        Optional<Integer> minLevel,
        Optional<Integer> minTotalXp,
        Optional<Integer> minPlaytimeMinutes,
        List<String> questCompleted,
        List<String> flags,
        Optional<Boolean> inFaction,
        // --- Time / raid gates (all optional, AND'd). ---
        Optional<Integer> afterDawns,
        Optional<Integer> afterMinutes,
        Optional<Integer> afterRaidWindows,
        Optional<String> raidMap,
        Optional<MoonPhase> afterMoonPhase,
        List<MoonPhase> moonPhase,
        Optional<String> timeOfDay) {

    /** Accepts a single string or a list of strings (e.g. {@code flag} / {@code questCompleted}). */
    private static final Codec<List<String>> STRING_OR_LIST = Codec.either(
                    Codec.STRING, Codec.STRING.listOf())
            .xmap(e -> e.map(List::of, l -> l), l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /** Accepts a single {@link MoonPhase} name or a list of them (e.g. {@code moonPhase}). */
    private static final Codec<List<MoonPhase>> PHASE_OR_LIST = Codec.either(
                    MoonPhase.CODEC, MoonPhase.CODEC.listOf())
            .xmap(e -> e.map(List::of, l -> l), l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /**
     * The JSON key for flags is "flag" while the component is flags. Missing list keys decode as
     * empty lists, and an empty list sets no requirement.
     */
    public static final Codec<QuestRequirements> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("minLevel").forGetter(QuestRequirements::minLevel),
            Codec.INT.optionalFieldOf("minTotalXp").forGetter(QuestRequirements::minTotalXp),
            Codec.INT.optionalFieldOf("minPlaytimeMinutes").forGetter(QuestRequirements::minPlaytimeMinutes),
            STRING_OR_LIST.optionalFieldOf("questCompleted", List.of()).forGetter(QuestRequirements::questCompleted),
            STRING_OR_LIST.optionalFieldOf("flag", List.of()).forGetter(QuestRequirements::flags),
            Codec.BOOL.optionalFieldOf("inFaction").forGetter(QuestRequirements::inFaction),
            Codec.INT.optionalFieldOf("afterDawns").forGetter(QuestRequirements::afterDawns),
            Codec.INT.optionalFieldOf("afterMinutes").forGetter(QuestRequirements::afterMinutes),
            Codec.INT.optionalFieldOf("afterRaidWindows").forGetter(QuestRequirements::afterRaidWindows),
            Codec.STRING.optionalFieldOf("raidMap").forGetter(QuestRequirements::raidMap),
            MoonPhase.CODEC.optionalFieldOf("afterMoonPhase").forGetter(QuestRequirements::afterMoonPhase),
            PHASE_OR_LIST.optionalFieldOf("moonPhase", List.of()).forGetter(QuestRequirements::moonPhase),
            Codec.STRING.optionalFieldOf("timeOfDay").forGetter(QuestRequirements::timeOfDay)
    ).apply(i, QuestRequirements::new));

    /** 5-gate constructor (no flags, no time gates). */
    public QuestRequirements(Optional<Integer> minLevel, Optional<Integer> minTotalXp,
            Optional<Integer> minPlaytimeMinutes, Optional<String> questCompleted, Optional<Boolean> inFaction) {
        // A present prerequisite becomes a one-element list and an absent one an empty list. All
        // flag and time gates stay unset.
        this(minLevel, minTotalXp, minPlaytimeMinutes,
                questCompleted.map(List::of).orElse(List.of()), List.of(),
                inFaction, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), List.of(), Optional.empty());
    }

    /** True if any time/raid gate is set. */
    public boolean hasTimeGate() {
        // Unlike needsAnchor, this also counts the world gates moonPhase and timeOfDay. raidMap on
        // its own is not a gate, because it only scopes afterRaidWindows.
        return afterDawns.isPresent() || afterMinutes.isPresent() || afterRaidWindows.isPresent()
                || afterMoonPhase.isPresent() || !moonPhase.isEmpty() || timeOfDay.isPresent();
    }

    /** True if any RELATIVE gate (dawns / minutes / raid windows / moon phase after anchor) needs an anchor. */
    public boolean needsAnchor() {
        // moonPhase and timeOfDay are left out because they read the current world cycle and work
        // with a null anchor.
        return afterDawns.isPresent() || afterMinutes.isPresent() || afterRaidWindows.isPresent()
                || afterMoonPhase.isPresent();
    }

    /** Raid map id scoping {@code afterRaidWindows} (defaults to the overworld). */
    public String raidMapId() {
        return raidMap.orElse("overworld");
    }

    /** True if every NON-time gate (level / xp / playtime / prior quests / flags / faction) passes. */
    public boolean nonTimeMet(ServerPlayer player) {
        // Each minimum uses <, so a value equal to the minimum passes.
        if (minLevel.isPresent() && player.experienceLevel < minLevel.get()) return false;
        if (minTotalXp.isPresent() && ModAttachments.get(player).lifetimeXp < minTotalXp.get()) return false;
        if (minPlaytimeMinutes.isPresent()) {
            long ticks = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
            // The playtime stat counts ticks: 20 per second and 60 seconds per minute, so 30
            // minutes is 36000 ticks. The 20L widens to long before multiplying, so large minute
            // counts cannot overflow int.
            if (ticks < minPlaytimeMinutes.get() * 20L * 60L) return false;
        }
        for (String flag : flags) {
            if (!QuestUnlocks.has(player, flag)) return false;
        }
        if (!questCompleted.isEmpty()) {
            for (String token : questCompleted) {
                if (!QuestManager.hasCompleted(player, token)) return false;
            }
        }
        // An absent or false inFaction sets no requirement. Only true is checked, and it needs the
        // stored faction id to resolve through Faction.byId.
        if (inFaction.orElse(false) && Faction.byId(ModAttachments.get(player).faction) == null) return false;
        return true;
    }

    /**
     * Why the TIME/raid part isn't met yet, or {@code null} if it IS met (or there is no time gate).
     * Relative gates read "not available" while {@code anchor} is null. Walked in a fixed order and
     * returns the FIRST unmet gate, so the dialog gives one reason rather than listing them all.
     */
    public String waitingOn(ServerPlayer player, QuestJournal.Anchor anchor) {
        if (!hasTimeGate()) return null;
        // Once past this check, anchor is non-null whenever one of the relative gates below reads
        // it.
        if (needsAnchor() && anchor == null) return "Not available yet.";

        long clock = QuestTimeGate.overworldClock(player);
        long gameTime = QuestTimeGate.gameTime(player);

        if (afterDawns.isPresent()) {
            // This counts day boundaries crossed, not full 24000-tick spans. An anchor at clock
            // 23000 and a clock of 24000 already count one dawn.
            long waited = QuestTimeGate.dayOf(clock) - QuestTimeGate.dayOf(anchor.clockTime());
            if (waited < afterDawns.get()) {
                long left = afterDawns.get() - waited;
                // left is at least 1 here, so "at dawn" covers exactly one remaining boundary.
                return left <= 1 ? "Come back at dawn." : "Come back in " + left + " days.";
            }
        }
        if (afterMinutes.isPresent()) {
            // These are whole minutes of the player's level game time, truncated. For example,
            // 2399 ticks since the anchor counts as 1 minute.
            long waited = (gameTime - anchor.gameTime()) / 20L / 60L;
            if (waited < afterMinutes.get()) return "Give it a little time.";
        }
        if (afterRaidWindows.isPresent()) {
            int now = QuestTimeGate.raidWindowOf(player, raidMapId());
            // A negative current window means the raid level isn't available, and the gate then
            // stays closed.
            if (now < 0 || now - anchor.raidWindow() < afterRaidWindows.get()) {
                return "Come back after the next raid window.";
            }
        }
        if (afterMoonPhase.isPresent()) {
            MoonPhase want = afterMoonPhase.get();
            long waited = QuestTimeGate.dayOf(clock) - QuestTimeGate.dayOf(anchor.clockTime());
            // steps is the number of days from the anchor's phase forward to the wanted phase,
            // wrapping at MoonPhase.COUNT. If COUNT is 8, an anchor phase index of 6 and a wanted
            // index of 1 give floorMod(-5, 8) = 3. The same phase gives 0 and passes at once.
            int steps = Math.floorMod(want.index() - QuestTimeGate.moonPhaseOf(anchor.clockTime()).index(),
                    MoonPhase.COUNT);
            if (waited < steps) return "Come back at the " + QuestTimeGate.phaseName(want) + ".";
        }

        // World-time gates read the current world cycle, not the anchor.
        if (!moonPhase.isEmpty() && !moonPhase.contains(QuestTimeGate.moonPhaseOf(clock))) {
            // Any one listed phase satisfies the gate.
            return "Only under " + QuestTimeGate.phaseList(moonPhase) + ".";
        }
        if (timeOfDay.isPresent()) {
            boolean night = QuestTimeGate.isNight(clock);
            String want = timeOfDay.get();
            // A timeOfDay value other than "night" or "day" (case-insensitive) sets no
            // requirement.
            if (want.equalsIgnoreCase("night") && !night) return "Only at night.";
            if (want.equalsIgnoreCase("day") && night) return "Only during the day.";
        }
        return null;
    }

    /** True if the TIME/raid part is met (anchor may be null for non-anchored gates). */
    public boolean timeMet(ServerPlayer player, QuestJournal.Anchor anchor) {
        return waitingOn(player, anchor) == null;
    }

    /** True if all gates (generic + time/raid) pass. */
    public boolean met(ServerPlayer player, QuestJournal.Anchor anchor) {
        return nonTimeMet(player) && timeMet(player, anchor);
    }
}
