/*
 * Holds one player's quest state as mutable lists and maps and converts it to and from stored data
 * through MAP_CODEC. Each Active entry pairs a quest id with its current step id, a list of
 * progress counts and a map of banked counts. Anchor values hold a clock time, a game time and a
 * raid window, and are stored by string key in gateAnchors and acceptedAt. Both constructors route
 * through the copying constructor, so decoded or default collections become editable ArrayList and
 * HashMap instances.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-player quest state: active quests with their current step and progress counts,
 * completed quests, flags, pinned quests and per-key time anchors.
 */
public final class QuestJournal {

    /**
     * quest and step are required when decoding, while progress and banked fall back to empty
     * collections when absent.
     */
    public record Active(String questId, String stepId, List<Integer> progress, Map<String, Integer> banked) {
        public static final Codec<Active> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING .fieldOf("quest").forGetter(Active::questId),
                Codec.STRING .fieldOf("step") .forGetter(Active::stepId),
                Codec.INT    .listOf().optionalFieldOf("progress", List.of()).forGetter(Active::progress),
                Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("banked", Map.of()).forGetter(Active::banked)
        ).apply(i, Active::new));

        public Active(String questId, String stepId, List<Integer> progress) {
            // Supplies an empty immutable banked map for callers that track only progress.
            this(questId, stepId, progress, Map.of());
        }
    }

    /** Timestamp snapshot: clock time, game time and raid window. */
    public record Anchor(long clockTime, long gameTime, int raidWindow) {
        /**
         * clock and game are required fields, so an anchor missing either fails to decode, while
         * window falls back to 0.
         */
        public static final Codec<Anchor> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("clock").forGetter(Anchor::clockTime),
                Codec.LONG.fieldOf("game") .forGetter(Anchor::gameTime),
                Codec.INT .optionalFieldOf("window", 0).forGetter(Anchor::raidWindow)
        ).apply(i, Anchor::new));
    }

    public final List<Active> active;
    public final List<String> completed;
    public final List<String> flags;
    public final List<String> pinned;
    public final Map<String, Anchor> gateAnchors;
    public final Map<String, Anchor> acceptedAt;

    public QuestJournal() {
        // The immutable Map.of() arguments are safe to pass here because the main constructor
        // copies them into HashMaps.
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), Map.of(), Map.of());
    }

    public QuestJournal(List<Active> active, List<String> completed,
                        List<String> flags, List<String> pinned,
                        Map<String, Anchor> gateAnchors, Map<String, Anchor> acceptedAt) {
        // Copying detaches the journal from the caller's collections and makes the immutable
        // defaults from the codec editable.
        this.active = new ArrayList<>(active);
        this.completed = new ArrayList<>(completed);
        this.flags = new ArrayList<>(flags);
        this.pinned = new ArrayList<>(pinned);
        this.gateAnchors = new HashMap<>(gateAnchors);
        this.acceptedAt = new HashMap<>(acceptedAt);
    }

    public Active find(String questId) {
        // Linear scan that returns the first entry with a matching quest id, or null when none
        // matches.
        for (Active a : active) if (a.questId().equals(questId)) return a;
        return null;
    }

    /** {@code true} iff {@code questId} is in {@link #pinned}. */
    public boolean isPinned(String questId) { return pinned.contains(questId); }

    /**
     * Toggle pinned state for {@code questId}. Returns {@code true} if the quest is now
     * pinned, {@code false} if it was previously pinned and is now unpinned.
     */
    public boolean togglePinned(String questId) {
        // A null or empty id returns false without touching pinned, so the result is the same as
        // an unpin.
        if (questId == null || questId.isEmpty()) return false;
        // remove(Object) both tests for and removes the first occurrence, so a pinned quest is
        // unpinned in one step.
        if (pinned.remove(questId)) return false;
        pinned.add(questId);
        return true;
    }

    /**
     * Every field is optional, so an empty input decodes to an empty journal, and decoding passes
     * all six values through the copying constructor.
     */
    public static final MapCodec<QuestJournal> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Active.CODEC.listOf().optionalFieldOf("active",     List.of()).forGetter(q -> q.active),
            Codec.STRING.listOf() .optionalFieldOf("completed",  List.of()).forGetter(q -> q.completed),
            Codec.STRING.listOf() .optionalFieldOf("flags",      List.of()).forGetter(q -> q.flags),
            Codec.STRING.listOf() .optionalFieldOf("pinned",     List.of()).forGetter(q -> q.pinned),
            Codec.unboundedMap(Codec.STRING, Anchor.CODEC).optionalFieldOf("gateAnchors", Map.of()).forGetter(q -> q.gateAnchors),
            Codec.unboundedMap(Codec.STRING, Anchor.CODEC).optionalFieldOf("acceptedAt",  Map.of()).forGetter(q -> q.acceptedAt)
    ).apply(i, QuestJournal::new));
}
