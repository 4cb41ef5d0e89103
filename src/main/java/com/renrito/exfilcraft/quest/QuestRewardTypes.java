/*
 * Maps each reward type string to the codec that reads and writes that reward, so quest data can
 * hold a mixed list of rewards told apart by their "type" field. bootstrap fills the shared map
 * through register, CODEC looks the map up by id when decoding, and encoding finds the id by
 * scanning the map for the reward's codec. These lookups happen when data is decoded or encoded,
 * not when CODEC is built, so bootstrap must run before any reward is parsed.
 */
package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.quest.reward.GiveEmeraldsReward;
import com.renrito.exfilcraft.quest.reward.GiveEnchantedItemReward;
import com.renrito.exfilcraft.quest.reward.GiveFactionBannerReward;
import com.renrito.exfilcraft.quest.reward.GiveFactionCapeReward;
import com.renrito.exfilcraft.quest.reward.GiveFactionPointsReward;
import com.renrito.exfilcraft.quest.reward.GiveItemsReward;
import com.renrito.exfilcraft.quest.reward.GivePotionReward;
import com.renrito.exfilcraft.quest.reward.GiveSchematicReward;
import com.renrito.exfilcraft.quest.reward.GiveXpReward;
import com.renrito.exfilcraft.quest.reward.OfferQuestReward;
import com.renrito.exfilcraft.quest.reward.SetFlagReward;
import com.renrito.exfilcraft.quest.reward.SpawnEntityReward;
import com.renrito.exfilcraft.quest.reward.UnlockShopOfferReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

/** Registry mapping a reward's {@code "type"} to its codec, built via polymorphic dispatch. */
public final class QuestRewardTypes {
    private QuestRewardTypes() {}

    /**
     * Keyed by type id; registering the same id a second time replaces the earlier codec.
     */
    private static final Map<String, MapCodec<? extends QuestReward>> BY_ID = new HashMap<>();

    public static void register(String id, MapCodec<? extends QuestReward> codec) {
        BY_ID.put(id, codec);
    }

    public static final Codec<QuestReward> CODEC = Codec.STRING
            .dispatch("type", QuestRewardTypes::idOf, id -> {
                MapCodec<? extends QuestReward> c = BY_ID.get(id);
                // An id with no registered codec, including any id read before bootstrap has run,
                // throws here with the id in the message.
                if (c == null) throw new IllegalStateException("Unknown quest reward type: " + id);
                return c;
            });

    /** Reverse lookup: the registered id for a reward instance's codec. */
    private static String idOf(QuestReward r) {
        for (Map.Entry<String, MapCodec<? extends QuestReward>> e : BY_ID.entrySet()) {
            // Matches by identity, so a reward's codec() must return the exact instance that was
            // registered, such as its MAP_CODEC constant; if one codec were registered under two
            // ids, whichever entry the map iterates first wins.
            if (e.getValue() == r.codec()) return e.getKey();
        }
        throw new IllegalStateException("Unregistered quest reward: " + r.getClass());
    }

    /** Registers every built-in reward. */
    public static void bootstrap() {
        register("give_items", GiveItemsReward.MAP_CODEC);
        register("give_schematic", GiveSchematicReward.MAP_CODEC);
        register("give_xp", GiveXpReward.MAP_CODEC);
        register("give_emeralds", GiveEmeraldsReward.MAP_CODEC);
        register("set_flag", SetFlagReward.MAP_CODEC);
        register("unlock_shop_offer", UnlockShopOfferReward.MAP_CODEC);
        register("offer_quest", OfferQuestReward.MAP_CODEC);
        register("spawn_entity", SpawnEntityReward.MAP_CODEC);
        register("give_enchanted_item", GiveEnchantedItemReward.MAP_CODEC);
        register("give_potion", GivePotionReward.MAP_CODEC);
        register("give_faction_points", GiveFactionPointsReward.MAP_CODEC);
        register("give_faction_banner", GiveFactionBannerReward.MAP_CODEC);
        register("give_faction_cape", GiveFactionCapeReward.MAP_CODEC);
    }
}
