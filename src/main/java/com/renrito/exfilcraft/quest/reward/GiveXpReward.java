/*
 * Quest reward that adds the configured number of experience levels to the player and describes
 * the amount with a singular or plural label.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/** Plain reward: grant the player experience levels on completion. */
public record GiveXpReward(int levels) implements QuestReward {

    public static final MapCodec<GiveXpReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("levels").forGetter(GiveXpReward::levels)
            ).apply(i, GiveXpReward::new));

    @Override
    public void apply(ServerPlayer player) {
        player.giveExperienceLevels(levels);
    }

    @Override
    public String describe() {
        // Only exactly 1 is singular: 1 gives "1 XP level", while 0 and 5 give "0 XP levels" and
        // "5 XP levels".
        return levels + " XP level" + (levels == 1 ? "" : "s");
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
