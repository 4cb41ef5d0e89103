package com.renrito.exfilcraft.quest;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * A single goal a player must satisfy to complete a quest. Quest <em>kinds</em>
 * (collect, exfil, kill, visit, …) are different implementations of this one interface;
 * a multi-step quest is several objectives.
 *
 * <p>Strategy interface + dispatch-codec registry: each implementation provides its
 * {@link #codec()}, and {@link QuestObjectiveTypes} maps a stable type id to it.
 */
public interface QuestObjective {

    /** Progress value at which this objective is complete. */
    int required();

    /** True if {@code progress} is enough. The default is {@code progress >= required()};
     *  override for objectives that must re-check the player's current state. */
    default boolean satisfied(ServerPlayer player, int progress) {
        // Stored progress alone decides completion; overrides can add a live check of the player.
        return progress >= required();
    }

    /** Whether turning the quest in should remove this objective's items from the player.
     *  Defaults to {@code true}. */
    default boolean consumeOnTurnIn(ServerPlayer player) {
        return true;
    }

    /** Whether this objective settles by banking at turn-in. Defaults to {@code false}. */
    default boolean banksAtTurnIn() {
        return false;
    }

    /** Performs the turn-in banking and returns how much was banked; 0 by default. */
    default int doBankAtTurnIn(ServerPlayer player) {
        return 0;
    }

    /** Whether this objective could bank at turn-in right now. {@code false} by default. */
    default boolean canBankAtTurnIn(ServerPlayer player) {
        return false;
    }

    /** A short note of what is still needed for turn-in banking; "" by default. */
    default String bankRemainingText(ServerPlayer player) {
        return "";
    }

    /** Advance this objective by {@code signal}, returning the new progress value.
     *  Default is a no-op that returns {@code progress} unchanged. */
    default int accrue(QuestSignal signal, ServerPlayer player, int progress) {
        // Objectives that don't override this ignore every signal and never advance.
        return progress;
    }

    /** One-line, player-facing description of this objective. */
    String describe();

    /** Human-facing progress readout — default {@code "<describe>  (<cur>/<req>)"} with
     *  the current value clamped to {@code 0..required()} and the requirement at least 1. */
    default String progressText(ServerPlayer player, int progress) {
        // Example: required 5 with progress 7 shows "(5/5)", and progress -2 shows "(0/5)". A
        // requirement of 0 displays as 1, never "/0".
        int req = Math.max(1, required());
        int cur = Math.min(Math.max(progress, 0), req);
        return describe() + "  (" + cur + "/" + req + ")";
    }

    /** One progress bar: a label, current and target counts, and an optional unit
     *  suffix ("" by default). */
    record Bar(String label, int current, int target, String unit) {
        public Bar(String label, int current, int target) {
            // Uses an empty unit, the same as the default progressUnit.
            this(label, current, target, "");
        }
    }

    /** Unit suffix for the default single {@link #progressBars} bar; "" by default. */
    default String progressUnit() {
        return "";
    }

    /**
     * Per-bar progress. The default returns a single bar built from {@link #describe()},
     * the clamped progress, {@link #required()} (at least 1) and {@link #progressUnit()};
     * objectives with several independent elements override it to return one bar each.
     */
    default List<Bar> progressBars(ServerPlayer player, int progress) {
        int req = Math.max(1, required());
        int cur = Math.min(Math.max(progress, 0), req);
        // Uses the same clamping as progressText, so the bar and the text agree.
        return List.of(new Bar(describe(), cur, req, progressUnit()));
    }

    /** Codec for this objective's fields; {@link QuestObjectiveTypes} adds the
     *  {@code "type"} discriminator. */
    MapCodec<? extends QuestObjective> codec();
}
