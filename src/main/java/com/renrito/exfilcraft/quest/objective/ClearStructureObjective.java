/*
 * Defines a one-step objective that completes when a raid-action signal arrives whose id equals
 * the clear action for its single named structure. Progress is only 0 or 1, and it is shown as one
 * bar and a "(done)" suffix.
 */
package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.raid.StructureClear;
import com.renrito.exfilcraft.raid.WorldSchematics;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * "Clear &lt;structure&gt;" — complete when the raid action for clearing that ONE structure
 * fires. Progress tracks this structure only, not a raid total.
 */
public record ClearStructureObjective(String structure, Optional<String> description)
        implements QuestObjective {

    /**
     * The "structure" field must be present. A missing "description" leaves the Optional empty, so
     * describe falls back to generated text.
     */
    public static final MapCodec<ClearStructureObjective> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("structure").forGetter(ClearStructureObjective::structure),
                    Codec.STRING.optionalFieldOf("description")
                            .forGetter(ClearStructureObjective::description)
            ).apply(i, ClearStructureObjective::new));

    /** The raid action id that clearing THIS structure fires — see {@link StructureClear#actionFor}. */
    public String action() {
        return StructureClear.actionFor(structure);
    }

    @Override
    public int required() {
        return 1;
    }

    @Override
    public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
        // The match is against the action id derived from structure on every call. A repeated
        // matching signal still returns 1, so duplicates never push progress past the target, and
        // any other signal leaves progress unchanged.
        if (signal instanceof QuestSignal.RaidAction a && a.id().equals(action())) {
            return 1;
        }
        return progress;
    }

    @Override
    public String describe() {
        // orElseGet means the label lookup runs only when no description was authored.
        return description.orElseGet(() -> "Clear " + prettify(structure));
    }

    /** Readable title when no explicit {@code description} was authored. */
    private static String prettify(String id) {
        return "the " + WorldSchematics.labelFor(id);
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() {
        return MAP_CODEC;
    }

    @Override
    public java.util.List<com.renrito.exfilcraft.quest.QuestObjective.Bar> progressBars(ServerPlayer player, int progress) {
        // Clamps progress into 0..1: for example, 3 displays as 1/1 and -1 as 0/1.
        return java.util.List.of(new com.renrito.exfilcraft.quest.QuestObjective.Bar(describe(), Math.min(Math.max(progress, 0), 1), 1));
    }

    @Override
    public String progressText(ServerPlayer player, int progress) {
        // Uses the same threshold as the clamp, so any progress of 1 or more reads as done.
        return describe() + (progress >= 1 ? "  (done)" : "");
    }
}
