/*
 * Decides whether a player has finished the defector quest line and builds the defector's fixed
 * trade list. In each deal the player hands over goat horns or ominous banners and receives
 * emeralds. Each deal has a string key, and its starting use count is read from the caller's map
 * under that key. The list order is always regular horns by id, then screaming horns by id, then
 * the banner deal.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.InstrumentTags;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class DefectorMerchant {

    public static final String LINE_TAG = "defector_line";

    public static final int MAX_USES = 8;

    private DefectorMerchant() {}

    public record Deal(String key, MerchantOffer offer) {}

    /**
     * Quests that are undefined or disabled are skipped. The result is true only if at least one
     * remains and the player has completed every one of them, so an empty or fully disabled pool
     * returns false.
     */
    public static boolean unlocked(ServerPlayer player) {
        List<String> line = QuestDefinitions.poolFor(LINE_TAG);
        if (line.isEmpty()) return false;
        QuestJournal journal = ModAttachments.getQuestJournal(player);
        boolean anyLive = false;
        for (String id : line) {
            QuestDef def = QuestDefinitions.get(id);
            if (def == null || def.disabled()) continue;
            anyLive = true;
            if (!journal.completed.contains(id)) return false;
        }
        return anyLive;
    }

    public static List<Deal> buildDeals(ServerLevel level, Map<String, Integer> uses) {
        List<Deal> deals = new ArrayList<>();

        List<Holder.Reference<Instrument>> regular = new ArrayList<>();
        List<Holder.Reference<Instrument>> screaming = new ArrayList<>();
        level.registryAccess().lookupOrThrow(Registries.INSTRUMENT).listElements().forEach(holder -> {
            if (holder.is(InstrumentTags.REGULAR_GOAT_HORNS)) regular.add(holder);
            else if (holder.is(InstrumentTags.SCREAMING_GOAT_HORNS)) screaming.add(holder);
        });
        // Sorting by the registry id string gives the same offer order every time the list is
        // built.
        Comparator<Holder.Reference<Instrument>> byId =
                Comparator.comparing(h -> h.key().identifier().toString());
        regular.sort(byId);
        screaming.sort(byId);

        // Regular horns pay 1 emerald and screaming horns pay 2.
        for (Holder.Reference<Instrument> h : regular) deals.add(horn(h, 1, uses));
        for (Holder.Reference<Instrument> h : screaming) deals.add(horn(h, 2, uses));

        deals.add(banners(level, uses));

        return deals;
    }

    private static Deal horn(Holder.Reference<Instrument> instrument, int emeralds,
                             Map<String, Integer> uses) {
        // The cost requires the specific instrument component, so each horn variant matches only
        // its own offer.
        ItemCost cost = new ItemCost(Items.GOAT_HORN, 1)
                .withComponents(b -> b.expect(DataComponents.INSTRUMENT,
                        new InstrumentComponent(instrument)));
        // For example, a horn whose registry id is a:b gets the key "horn:a:b", which is the key
        // its use count is stored under.
        String key = "horn:" + instrument.key().identifier();
        return new Deal(key, offer(cost, new ItemStack(Items.EMERALD, emeralds),
                uses.getOrDefault(key, 0)));
    }

    private static Deal banners(ServerLevel level, Map<String, Integer> uses) {
        ItemStack omen = Raid.getOminousBannerInstance(
                level.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        // Requires two banners whose banner patterns and item name match the game's ominous banner
        // instance.
        ItemCost cost = new ItemCost(omen.getItem(), 2)
                .withComponents(b -> b
                        .expect(DataComponents.BANNER_PATTERNS, omen.get(DataComponents.BANNER_PATTERNS))
                        .expect(DataComponents.ITEM_NAME, omen.get(DataComponents.ITEM_NAME)));
        String key = "ominous_banner";
        return new Deal(key, offer(cost, new ItemStack(Items.EMERALD, 1),
                uses.getOrDefault(key, 0)));
    }

    private static MerchantOffer offer(ItemCost cost, ItemStack pay, int used) {
        // Each offer allows MAX_USES trades, with zero villager xp and a price multiplier of 0f.
        MerchantOffer o = new MerchantOffer(cost, Optional.empty(), pay,
                MAX_USES, 0, 0f);
        MerchantOfferAccessor acc = (MerchantOfferAccessor) (Object) o;
        acc.exfilcraft$setRewardExp(false);
        // The stored count is clamped to MAX_USES, so a saved value of 11 shows as 8 and the offer
        // starts used up.
        acc.exfilcraft$setUses(Math.min(used, MAX_USES));
        return o;
    }
}
