package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeader;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.lobby.MissingMerchant;
import com.renrito.exfilcraft.mixin.MerchantOfferAccessor;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Merchant discounts for members of the winning faction, plus missing-merchant rescue
 * discounts. Applied server-side to the live {@link MerchantOffer}s when a player
 * right-clicks a merchant.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FactionDiscountHandler {

    private FactionDiscountHandler() {}

    /** Each offer's original result count, captured once so the discount is a stable %. */
    private static final Map<MerchantOffer, Integer> BASE_RESULT = new WeakHashMap<>();
    /**
     * For offers with two input items (costA + costB): each offer's original costB,
     * captured once. Such offers are discounted by scaling costB.
     */
    private static final Map<MerchantOffer, ItemCost> BASE_COST_B = new WeakHashMap<>();
    /**
     * Persistent data is saved with the merchant, so the bases of its live offers survive a reload
     * that builds new offer objects: four ints per offer index (base result, result count left at,
     * base costB count, costB count left at; 0 without a costB).
     */
    private static final String TAG_BASES = "exfilcraft:discountBases";

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // EntityInteract fires once per hand; only scale on the main hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof AbstractVillager merchant)) return;

        applyMerchantDiscounts(player, merchant);
    }

    /** Applies this player's discounts to {@code merchant}'s live offers, if it is a discount
     *  merchant, and grants any missing-merchant rescue reward on the first talk. */
    public static void applyMerchantDiscounts(ServerPlayer player, AbstractVillager merchant) {
        // Discounted: the raid's tagged wandering traders and lobby villagers other than
        // faction officers.
        if (!isDiscountMerchant(merchant, player)) return;

        applyDiscount(player, merchant, merchant.getOffers());

        if (merchant instanceof Villager v) {
            MissingMerchant.grantRewardIfFirstTalk(player, v);
        }
    }

    private static boolean isDiscountMerchant(AbstractVillager merchant, ServerPlayer player) {
        if (merchant instanceof WanderingTrader wt) {
            // Only wandering traders carrying this tag give discounts. Lobby villagers qualify
            // only in the lobby and only when they are not faction officers.
            return wt.entityTags().contains("exfilcraft_raid_trader");
        }
        return merchant instanceof Villager v
                && ModDimensions.isLobbyLevel(player.level().dimension())
                && !LobbyVillagers.isFactionOfficer(v);
    }

    /**
     * Applies the player's discount to {@code offers}: the winning faction's discount
     * ({@code ExfilCraftConfig.FACTION_WINNER_DISCOUNT}, see {@link FactionLeader}) plus any
     * missing-merchant rescue discount for a villager, capped at 90%.
     *
     * <p>Two-input offers get costB scaled down; single-input offers get a costA cut via
     * {@code specialPriceDiff} and a bonus on the result count.
     *
     * <p>Each offer's original result count and costB are captured once so the discount is
     * always applied to the base, not to an already-discounted value. For the merchant's live
     * offers they are also kept in its persistent data by index, with the counts the offers were
     * left at; an offer first seen after a reload takes the saved base back only while its count
     * still equals the count left at (an offer rebuilt since then keeps its own).
     */
    public static void applyDiscount(ServerPlayer player, AbstractVillager merchant, MerchantOffers offers) {
        if (offers == null || offers.isEmpty()) return;

        // The winning faction's discount, with rescue discounts stacked on top under a 90% cap.
        double factionPct = ExfilCraftConfig.FACTION_WINNER_DISCOUNT.get();
        Faction winner = FactionLeader.current(player.level().getServer());
        boolean winnerMember = factionPct > 0 && winner != null
                && winner.id().equals(ModAttachments.get(player).faction);
        double pct = winnerMember ? factionPct : 0.0;
        if (merchant instanceof Villager v) pct += MissingMerchant.rescueDiscountFor(player, v);
        // For example, a 0.5 winner discount plus a 0.5 rescue discount is held at 0.9.
        pct = Math.min(pct, 0.9);

        // The lobby trade session's copies are never saved, so only the live offers have bases kept.
        int[] saved = offers == merchant.getOffers()
                ? merchant.getPersistentData().getIntArray(TAG_BASES).orElse(new int[0]) : new int[0];
        for (MerchantOffer o : offers) {
            // Each call first restores the captured base values, so repeat clicks never compound.
            // With a result of 4 at 20%, the bonus is round(0.8)=1, giving 5 on every click and
            // never 6.
            int base = BASE_RESULT.computeIfAbsent(o, k -> savedOr(saved, offers.indexOf(o) * 4, o.getResult().getCount()));
            o.resetSpecialPriceDiff();
            o.getResult().setCount(base);
            // costB is captured the first time the offer is seen with one. A single-input offer
            // never gets an entry.
            var baseB = o.getItemCostB().map(c -> BASE_COST_B.computeIfAbsent(o,
                    k -> new ItemCost(c.item(), savedOr(saved, offers.indexOf(o) * 4 + 2, c.count()), c.components()))).orElse(null);
            // restore the original costB before discounting
            if (baseB != null) setCostB(o, baseB);

            // When pct is 0, the restored base values stay, which undoes an earlier discount if
            // the player no longer qualifies.
            if (pct <= 0) continue;

            if (baseB != null) {
                // two-input trade: scale costB, never below 1
                int cut = (int) Math.round(baseB.count() * pct);
                if (cut > 0) setCostB(o, new ItemCost(baseB.item(), Math.max(1, baseB.count() - cut), baseB.components()));
            } else {
                // single-input trade: cut costA and add a bonus to the result
                int costCut = (int) Math.round(o.getBaseCostA().getCount() * pct);
                if (costCut > 0) o.setSpecialPriceDiff(-costCut);
                int bonus = (int) Math.round(base * pct);
                // The result never goes above the item's maximum stack size.
                if (bonus > 0) o.getResult().setCount(Math.min(o.getResult().getMaxStackSize(), base + bonus));
            }
        }

        // The discount stays on the live offers, so a save writes the discounted counts; keep
        // the bases beside them.
        if (offers != merchant.getOffers()) return;
        int[] kept = new int[offers.size() * 4];
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            kept[i * 4] = BASE_RESULT.get(o);
            kept[i * 4 + 1] = o.getResult().getCount();
            kept[i * 4 + 2] = o.getItemCostB().map(c -> BASE_COST_B.get(o).count()).orElse(0);
            kept[i * 4 + 3] = o.getItemCostB().map(ItemCost::count).orElse(0);
        }
        merchant.getPersistentData().putIntArray(TAG_BASES, kept);
    }

    /** The saved base at {@code at} when the count left at beside it is still {@code now}, else {@code now}. */
    private static int savedOr(int[] saved, int at, int now) {
        return at + 1 < saved.length && saved[at + 1] == now ? saved[at] : now;
    }

    /** Writes {@code cost} into {@code offer}'s costB slot (private access via mixin accessor). */
    private static void setCostB(MerchantOffer offer, ItemCost cost) {
        ((MerchantOfferAccessor) offer).exfilcraft$setCostB(Optional.of(cost));
    }

}
