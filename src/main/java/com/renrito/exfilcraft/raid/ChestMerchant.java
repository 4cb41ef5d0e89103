package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Offer list and unlock gate for the "Chest Collector" NPC's
 * {@link net.minecraft.world.item.trading.MerchantOffers}.
 *
 * <p>Buy ladder: each of this mod's chest blocks is bought from the player
 * for emeralds, the price rising with the chest's tier.
 */
public final class ChestMerchant {

    /**
     * Quest pool tag of the chest-collector line. The collector unlocks once
     * every live (non-disabled) quest in this pool is completed.
     */
    public static final String LINE_TAG = "chest_collector_line";

    /**
     * Each offer locks after this many trades, because ChestMerchantSession counts uses and never
     * restocks.
     */
    private static final int MAX_USES = 64;

    private ChestMerchant() {}

    /**
     * Has the player completed the whole active chest-collector line? True only
     * if the line has at least one live (non-disabled) quest and every one is in
     * {@code QuestJournal.completed}.
     */
    public static boolean unlocked(ServerPlayer player) {
        List<String> line = QuestDefinitions.poolFor(LINE_TAG);
        // An empty pool means no line is configured, so the collector stays locked.
        if (line.isEmpty()) return false;
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        boolean anyLive = false;
        for (String id : line) {
            QuestDef def = QuestDefinitions.get(id);
            if (def == null || def.disabled()) continue; // disabled quests don't block the gate
            anyLive = true;
            if (!journal.completed.contains(id)) return false;
        }
        // If every quest in the line is disabled or unknown, anyLive stays false and the gate
        // stays shut instead of opening by default.
        return anyLive;
    }

    /**
     * A fresh list is built on each call, so uses counted against one list never carry over to
     * another.
     */
    public static MerchantOffers buildOffers() {
        MerchantOffers offers = new MerchantOffers();
        // Buy ladder (one chest block -> emeralds):
        //   rusty 1  village 4  nether 8  reward 16  ender_reward 24  end 32
        //   deep_dark 48  mother_cache 48
        offers.add(buy(ModItems.RUSTY_CHEST.get(), 1));
        offers.add(buy(ModItems.VILLAGE_REWARD_CHEST.get(), 4));
        offers.add(buy(ModItems.NETHER_CHEST.get(), 8));
        offers.add(buy(ModItems.REWARD_CHEST.get(), 16));
        offers.add(buy(ModItems.ENDER_REWARD_CHEST.get(), 24));
        offers.add(buy(ModItems.END_REWARD_CHEST.get(), 32));
        offers.add(buy(ModItems.DEEP_DARK_REWARD_CHEST.get(), 48));
        // The mother cache shares the deep-dark price of 48 instead of continuing the ladder.
        offers.add(buy(ModItems.MOTHER_CACHE.get(), 48));
        return offers;
    }

    private static MerchantOffer buy(Item chest, int emeralds) {
        // The player pays exactly one chest with no second cost and receives the emerald stack.
        // Each offer holds for MAX_USES trades.
        MerchantOffer offer = new MerchantOffer(
                new ItemCost(chest, 1),
                Optional.empty(),
                new ItemStack(Items.EMERALD, emeralds),
                MAX_USES,
                0,      // xp granted to the trader
                0.0f);  // no price multiplier
        // No experience reward for the player on these trades.
        ((MerchantOfferAccessor) offer).exfilcraft$setRewardExp(false);
        return offer;
    }
}
