/*
 * Ties a quest stage to how many chunks the player's exploration atlas holds. Stored progress
 * counters are ignored: satisfied, progressText and progressBars each call atlasCount for a fresh
 * count. Turn-in is the only step here that changes the atlas, through AtlasImprint.imprint.
 * canBankAtTurnIn allows that step only when AtlasImprint.hasPending reports something to merge.
 */
package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.data.AtlasImprint;
import com.renrito.exfilcraft.data.ExplorationAtlasData;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/**
 * Survey-and-imprint gate: progress reads the live atlas chunk count.
 * The quest consumes NOTHING: on turn-in {@link AtlasImprint#imprint}
 * merges whatever is pending into the atlas.
 */
public record ImprintMapObjective(int required, java.util.Optional<String> description) implements QuestObjective {

    public static final MapCodec<ImprintMapObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("required").forGetter(ImprintMapObjective::required),
            Codec.STRING.optionalFieldOf("description").forGetter(ImprintMapObjective::description)
    ).apply(i, ImprintMapObjective::new));

    /**
     * Reads the count from the server-wide ExplorationAtlasData, keyed by the player's UUID.
     */
    private static int atlasCount(ServerPlayer player) {
        return ExplorationAtlasData.get(player.level().getServer())
                .count(player.getUUID());
    }

    @Override
    public boolean satisfied(ServerPlayer player, int progress) {
        return atlasCount(player) >= required;
    }

    @Override
    public String describe() {
        return description.orElse("Survey and imprint " + required + " chunks");
    }

    @Override
    public String progressUnit() { return "chunks imprinted"; }

    @Override
    public String progressText(ServerPlayer player, int progress) {
        // Capping at required keeps the text from overshooting: with 40 required and 55 chunks, it
        // shows 40/40.
        int cur = Math.min(atlasCount(player), required);
        return describe() + "  (" + cur + "/" + required + ")";
    }

    @Override
    public java.util.List<Bar> progressBars(ServerPlayer player, int progress) {
        int cur = Math.min(atlasCount(player), required);
        return java.util.List.of(new Bar(describe(), cur, required));
    }

    /** Turn-in is where the imprint lands. */
    @Override public boolean banksAtTurnIn() { return true; }

    @Override
    public int doBankAtTurnIn(ServerPlayer player) {
        return AtlasImprint.imprint(player);
    }

    @Override
    public boolean canBankAtTurnIn(ServerPlayer player) {
        return AtlasImprint.hasPending(player);
    }

    @Override
    public String bankRemainingText(ServerPlayer player) {
        // Floors at zero so a player already past the target sees 0 rather than a negative number.
        // With 40 required and 25 imprinted, it gives 15 more chunks.
        return java.lang.Math.max(0, required - atlasCount(player)) + " more chunks";
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
