/*
 * Quest reward that records one flag string for a player through QuestUnlocks when applied;
 * codec() returns the shared MAP_CODEC so the reward can be read and written by its own type.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/** Grants a named progress flag to the player. */
public record SetFlagReward(String flag) implements QuestReward {

    /**
     * Decodes from a map with a required "flag" string; a missing key fails decoding.
     */
    public static final MapCodec<SetFlagReward> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("flag").forGetter(SetFlagReward::flag)
    ).apply(i, SetFlagReward::new));

    @Override public void apply(ServerPlayer player) { QuestUnlocks.set(player, flag); }
    @Override public MapCodec<? extends QuestReward> codec() { return MAP_CODEC; }
}
