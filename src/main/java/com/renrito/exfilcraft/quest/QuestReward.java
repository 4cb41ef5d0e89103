package com.renrito.exfilcraft.quest;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerPlayer;

/** A quest-step reward. */
public interface QuestReward {
    /** Grant the reward to the player. Called server-side. */
    void apply(ServerPlayer player);

    /** What the player sees for this reward. Empty by default. */
    default String describe() { return ""; }

    /** Whether this reward is shown to the player. Defaults to always visible. */
    default boolean visibleTo(ServerPlayer player) { return true; }

    /**
     * Remove this reward's grant, returning whether anything was taken back.
     * Default {@code false} = this reward can't be revoked.
     */
    default boolean revoke(ServerPlayer player) { return false; }

    /**
     * This must return the same instance registered in QuestRewardTypes, because idOf matches
     * codecs by reference. A new codec per call makes encoding throw.
     */
    MapCodec<? extends QuestReward> codec();
}
