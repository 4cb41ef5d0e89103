/*
 * Quest reward that unlocks a shop offer by setting a player flag made of the prefix shop_offer:
 * and the offer id. Its codec reads the id from the "offer" key, and describe() returns fixed text
 * rather than naming the offer.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.quest.QuestUnlocks;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;

/**
 * Marks a shop offer as unlocked for the player by setting the flag
 * {@code shop_offer:<offerId>}.
 */
public record UnlockShopOfferReward(String offerId) implements QuestReward {

    public static final MapCodec<UnlockShopOfferReward> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("offer").forGetter(UnlockShopOfferReward::offerId)
    ).apply(i, UnlockShopOfferReward::new));

    @Override
    public void apply(ServerPlayer player) {
        // For offer "medkit" the stored flag is "shop_offer:medkit".
        QuestUnlocks.set(player, "shop_offer:" + offerId);
    }

    @Override
    public String describe() {
        return "Unlocks a special shop offer";
    }

    @Override
    public MapCodec<? extends QuestReward> codec() { return MAP_CODEC; }
}
