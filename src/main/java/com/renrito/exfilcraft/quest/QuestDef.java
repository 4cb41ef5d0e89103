package com.renrito.exfilcraft.quest;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/**
 * A quest: id, display text, the NPC that offers it (informational), the
 * ordered steps to complete, the rewards granted on full completion, and
 * optional dialogs, requirements and expiry.
 *
 * <p>Parsed from the {@code quests} datapack directory (see {@link QuestDefinitions}).
 */
public record QuestDef(
        // The authored id. When absent, the filename stays the id
        // (resolved by QuestDefinitions).
        Optional<String> questId,
        String displayName, String description,
        Optional<String> offeredBy,
        List<QuestStep> steps,
        List<QuestReward> rewards,
        Optional<QuestDialog> offerDialog,
        Optional<QuestDialog> acceptedDialog,
        Optional<QuestRequirements> requires,
        int priority,
        boolean disabled,
        // Free-form pool labels: a quest listing a token in {@link #tags} joins
        // the pick pool for that token. The bare id always matches too.
        List<String> tags,
        // Optional one-liner hinting at the quest's unmet requirements.
        Optional<String> gateHint,
        // Optional life span of the quest. Empty = the quest never expires.
        // See {@link QuestExpiry}.
        Optional<QuestExpiry> expires
) {
    /** A quest may author one {@code tags} string or a list; accept both. */
    private static final Codec<List<String>> STRING_OR_LIST = Codec.either(
                    Codec.STRING, Codec.STRING.listOf())
            .xmap(e -> e.map(List::of, l -> l),
                  l -> l.size() == 1 ? Either.left(l.get(0)) : Either.right(l));

    /** Explicit constructor: pool tags default to none, no hint, no expiry. */
    public QuestDef(
            Optional<String> questId,
            String displayName, String description,
            Optional<String> offeredBy,
            List<QuestStep> steps,
            List<QuestReward> rewards,
            Optional<QuestDialog> offerDialog,
            Optional<QuestDialog> acceptedDialog,
            Optional<QuestRequirements> requires,
            int priority,
            boolean disabled) {
        // These defaults match what the codec uses when tags, gateHint and expires are absent, so
        // code-built and decoded quests behave alike.
        this(questId, displayName, description, offeredBy, steps, rewards,
                offerDialog, acceptedDialog, requires, priority, disabled,
                List.of(), Optional.empty(), Optional.empty());
    }

    /**
     * displayName and steps are required, so decoding fails without them. The other fields fall
     * back to: description "", rewards none, priority 100, disabled false, tags none. The field
     * order must match the record components, because apply passes them to the canonical
     * constructor by position. A one-element tags list encodes back as a bare string.
     */
    public static final Codec<QuestDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("questId").forGetter(QuestDef::questId),
            Codec.STRING.fieldOf("displayName").forGetter(QuestDef::displayName),
            Codec.STRING.optionalFieldOf("description", "").forGetter(QuestDef::description),
            Codec.STRING.optionalFieldOf("offeredBy").forGetter(QuestDef::offeredBy),
            QuestStep.CODEC.listOf().fieldOf("steps").forGetter(QuestDef::steps),
            QuestRewardTypes.CODEC.listOf().optionalFieldOf("rewards", List.of()).forGetter(QuestDef::rewards),
            QuestDialog.CODEC.optionalFieldOf("offerDialog").forGetter(QuestDef::offerDialog),
            QuestDialog.CODEC.optionalFieldOf("acceptedDialog").forGetter(QuestDef::acceptedDialog),
            QuestRequirements.CODEC.optionalFieldOf("requires").forGetter(QuestDef::requires),
            Codec.INT.optionalFieldOf("priority", 100).forGetter(QuestDef::priority),
            Codec.BOOL.optionalFieldOf("disabled", false).forGetter(QuestDef::disabled),
            STRING_OR_LIST.optionalFieldOf("tags", List.of()).forGetter(QuestDef::tags),
            Codec.STRING.optionalFieldOf("gateHint").forGetter(QuestDef::gateHint),
            QuestExpiry.CODEC.optionalFieldOf("expires").forGetter(QuestDef::expires)
    ).apply(i, QuestDef::new));

    /** Step by id, or null. */
    public QuestStep stepById(String stepId) {
        // The first step with a matching id wins. A null stepId never matches and gives null.
        for (QuestStep s : steps) if (s.id().equals(stepId)) return s;
        return null;
    }

    /** First step, or null if the quest has none. */
    public QuestStep firstStep() {
        // The codec accepts "steps": [], so callers must handle null here.
        return steps.isEmpty() ? null : steps.get(0);
    }
}
