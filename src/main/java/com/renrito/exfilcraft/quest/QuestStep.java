/*
 * Describes one quest step as read from data: its objectives, how it ends, the rewards given on
 * acceptance and on completion, its dialogs and indicators, and which step follows. The codec
 * requires only id and objectives; every other field falls back to an empty list, an empty
 * Optional, the AUTO resolution or the PERSISTENT scope. Objectives and rewards are decoded
 * through type-keyed dispatch codecs, so their registries must be filled before any step is
 * parsed.
 */
package com.renrito.exfilcraft.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/**
 * One step of a parsed quest. {@code id} is the stable stage token quests chain by; {@code next}
 * names the step that follows. {@code scope} is PERSISTENT by default, or RAID.
 */
public record QuestStep(
        String id,
        List<QuestObjective> objectives,
        QuestResolution resolution,
        Scope scope,
        List<QuestReward> rewards,
        Optional<String> next,
        Optional<QuestDialog> turninDialog,
        Optional<QuestDialog> thankyouDialog,
        List<String> dims,
        List<QuestReward> onAccepted,
        Optional<String> offerIndicator,
        Optional<String> turnInIndicator,
        Optional<QuestDialog> incompleteDialog,
        Optional<String> activeIndicator) {

    /**
     * Read by exact enum name through valueOf, so a lowercase "raid" in data is rejected rather
     * than matched.
     */
    public enum Scope { PERSISTENT, RAID }

    /**
     * The dims component is read from the key "in", so a step that writes "dims" decodes with an
     * empty list. Fields are handed to the canonical constructor by position, so their order here
     * must match the record components.
     */
    public static final Codec<QuestStep> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(QuestStep::id),
            QuestObjectiveTypes.CODEC.listOf().fieldOf("objectives").forGetter(QuestStep::objectives),
            QuestResolution.CODEC.optionalFieldOf("resolution", QuestResolution.AUTO).forGetter(QuestStep::resolution),
            Codec.STRING.xmap(Scope::valueOf, Scope::name)
                    .optionalFieldOf("scope", Scope.PERSISTENT).forGetter(QuestStep::scope),
            QuestRewardTypes.CODEC.listOf().optionalFieldOf("rewards", List.of()).forGetter(QuestStep::rewards),
            Codec.STRING.optionalFieldOf("next").forGetter(QuestStep::next),
            QuestDialog.CODEC.optionalFieldOf("turninDialog").forGetter(QuestStep::turninDialog),
            QuestDialog.CODEC.optionalFieldOf("thankyouDialog").forGetter(QuestStep::thankyouDialog),
            Codec.STRING.listOf().optionalFieldOf("in", List.of()).forGetter(QuestStep::dims),
            QuestRewardTypes.CODEC.listOf().optionalFieldOf("onAccepted", List.of()).forGetter(QuestStep::onAccepted),
            Codec.STRING.optionalFieldOf("offerIndicator").forGetter(QuestStep::offerIndicator),
            Codec.STRING.optionalFieldOf("turnInIndicator").forGetter(QuestStep::turnInIndicator),
            QuestDialog.CODEC.optionalFieldOf("incompleteDialog").forGetter(QuestStep::incompleteDialog),
            Codec.STRING.optionalFieldOf("activeIndicator").forGetter(QuestStep::activeIndicator)
    ).apply(i, QuestStep::new));
}
