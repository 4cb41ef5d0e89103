package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Extract holding a specific set of items (a "package"). Progress resolves
 * at extraction time: when an Exfil fires, we check that the player is
 * carrying every required item; satisfied progress is 1 (done), anywhere
 * else the stage stays incomplete until the next extraction attempt.
 *
 * gotcha: this deliberately doesn't try to track entities across the raid.
 * If the player picks up a package, drops it, then extracts elsewhere,
 * the objective WILL accrue if they're holding it at the moment of Exfil —
 * re-using CollectItemsObjective#satisfied for that snapshot.
 */
public record ExfilWithItemsObjective(java.util.List<CollectItemsObjective.Entry> items,
                                      java.util.Optional<String> description) implements QuestObjective {

    public static final MapCodec<ExfilWithItemsObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            CollectItemsObjective.Entry.CODEC.listOf().fieldOf("items").forGetter(ExfilWithItemsObjective::items),
            Codec.STRING.optionalFieldOf("description").forGetter(ExfilWithItemsObjective::description)
    ).apply(i, ExfilWithItemsObjective::new));

    @Override public int required() { return 1; }

    @Override
    public int accrue(QuestSignal signal, net.minecraft.server.level.ServerPlayer player, int progress) {
        // Only an Exfil signal resolves this stage. Any other signal passes progress through
        // unchanged, so the inventory check happens only at the moment of extraction.
        if (!(signal instanceof QuestSignal.Exfil)) return progress;
        // A failed check keeps the existing progress rather than resetting it to 0. A stage
        // already at 1 stays done after a later empty-handed extraction.
        return holding(player) ? 1 : progress;
    }

    /** Reuse the inventory scan from CollectItemsObjective — extraction only counts what's on the player when Exfil fires. */
    private boolean holding(net.minecraft.server.level.ServerPlayer player) {
        // A fresh CollectItemsObjective is built on each call from the same entries, and only its
        // satisfied result is used.
        return new CollectItemsObjective(items).satisfied(player, 0);
    }

    @Override
    public String describe() {
        if (description.isPresent()) return description.get();
        // Build a sensible default from the items list — strip the leading
        // "Collect " off the CollectItemsObjective describe of the same payload.
        return "Extract carrying " + new CollectItemsObjective(items).describe().replaceFirst("^Collect ", "");
    }

    @Override
    public String progressText(net.minecraft.server.level.ServerPlayer player, int progress) {
        return describe() + (progress >= 1 ? "  (done)" : "");
    }

    @Override
    public java.util.List<Bar> progressBars(net.minecraft.server.level.ServerPlayer player, int progress) {
        // Progress is clamped to 0..1 so an out-of-range stored value still draws a valid bar; for
        // example, 3 draws as 1/1.
        return java.util.List.of(new Bar(describe(),
                Math.min(java.lang.Math.max(progress, 0), 1), 1));
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
