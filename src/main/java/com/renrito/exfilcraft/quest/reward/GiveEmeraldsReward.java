/*
 * Quest reward that builds a single emerald stack of the configured count and gives it to the
 * player, dropping it into the world when the inventory does not accept it; describe() shows the
 * same count as text.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Plain reward: hand the player a stack of emeralds on completion. */
public record GiveEmeraldsReward(int count) implements QuestReward {

    /**
     * The "count" field is required, so a reward entry without it fails to decode instead of
     * falling back to a default.
     */
    public static final MapCodec<GiveEmeraldsReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("count").forGetter(GiveEmeraldsReward::count)
            ).apply(i, GiveEmeraldsReward::new));

    @Override
    public void apply(ServerPlayer player) {
        ItemStack stack = new ItemStack(Items.EMERALD, count);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public String describe() {
        return count + " Emeralds";
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
