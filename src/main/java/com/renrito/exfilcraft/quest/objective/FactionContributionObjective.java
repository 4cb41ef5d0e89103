/*
 * Turns a faction-points total into quest progress for one cape tier. The target comes from
 * CapeTiers.thresholdFor for the configured tier. Progress is not built up from signals: it is
 * re-read whole from FactionDonationData each time a Location signal arrives, and any other signal
 * leaves it as it was. The value written back is clamped between zero and that target, and the
 * progress bar reads it.
 */
package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.faction.CapeTiers;
import com.renrito.exfilcraft.faction.FactionDonationData;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cape-tier gate: contribute {@link CapeTiers#thresholdFor(int)} total
 * faction points across all your donations. Re-reads the running total
 * from {@link FactionDonationData} any time a Location signal fires.
 */
public record FactionContributionObjective(int tier, Optional<String> description) implements QuestObjective {

    public static final MapCodec<FactionContributionObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(FactionContributionObjective::tier),
            Codec.STRING.optionalFieldOf("description").forGetter(FactionContributionObjective::description)
    ).apply(i, FactionContributionObjective::new));

    @Override
    public int required() { return CapeTiers.thresholdFor(tier); }

    @Override
    public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
        // Trigger refresh = any Location signal.
        // Then read the actual total — clamps to required.
        if (!(signal instanceof QuestSignal.Location)) return progress;
        var server = player.level().getServer();
        // With no server reachable from the player's level, the donation data cannot be read, so
        // the stored progress is kept rather than reset.
        if (server == null) return progress;
        long total = FactionDonationData.get(server).totalFor(player.getUUID());
        // Clamping to required before the cast keeps the long total inside int range. With a
        // target of 500, a total of 730 yields 500 and a negative total yields 0.
        return (int) Math.min(required(), Math.max(0, total));
    }

    @Override
    public String describe() {
        return description.orElse("Contribute " + required() + " faction points to your faction");
    }

    @Override
    public java.util.List<Bar> progressBars(ServerPlayer player, int progress) {
        return java.util.List.of(new Bar(describe(),
                Math.min(java.lang.Math.max(progress, 0), required()), required(),
                "faction points contributed"));
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
