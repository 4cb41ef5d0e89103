/*
 * Presents the defector's deals as a merchant for one viewing player. The offer list is built once
 * in the constructor from the deals' own offer objects. Each completed trade raises that offer's
 * use count and adds one to the caller's uses map under the deal's key, so the next deal list
 * built from that map starts with the new counts. Xp, restocking, replacing offers and changing
 * the trading player all do nothing.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.lobby.PrivateTradeSession;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

public final class DefectorMerchantSession implements PrivateTradeSession {

    private final Mob npc;
    private final ServerPlayer viewer;

    private final List<DefectorMerchant.Deal> deals;

    /**
     * This is the caller's map and is updated in place as trades happen.
     */
    private final Map<String, Integer> uses;
    private final MerchantOffers offers;

    public DefectorMerchantSession(Mob npc, ServerPlayer viewer,
                                   List<DefectorMerchant.Deal> deals, Map<String, Integer> uses) {
        this.npc = npc;
        this.viewer = viewer;
        this.deals = deals;
        this.uses = uses;
        this.offers = new MerchantOffers();
        for (DefectorMerchant.Deal d : deals) offers.add(d.offer());
    }

    @Override
    public void playNotifyTradeSound() {
        // The sound is played only when the npc is in a server level, at the npc's position.
        if (npc.level() instanceof ServerLevel level) {
            level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    getNotifyTradeSound(), SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        for (DefectorMerchant.Deal d : deals) {
            // Matching is by object identity, which works because the offer list holds the same
            // instances as the deals and overrideOffers never replaces them.
            if (d.offer() == offer) {
                uses.merge(d.key(), 1, Integer::sum);
                return;
            }
        }
    }

    @Override
    public MerchantOffers getOffers() { return offers; }

    @Override
    public void overrideOffers(MerchantOffers newOffers) {}

    @Override
    public void notifyTradeUpdated(ItemStack itemStack) {}

    @Override
    public @Nullable Player getTradingPlayer() { return viewer; }

    @Override
    public void setTradingPlayer(@Nullable Player player) {}

    @Override
    public int getVillagerXp() { return 0; }

    @Override
    public void overrideXp(int value) {}

    @Override
    public boolean showProgressBar() { return false; }

    @Override
    public boolean canRestock() { return false; }

    @Override
    public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }

    @Override
    public boolean isClientSide() { return npc.level().isClientSide(); }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only for the original viewer, while the npc is alive and the player
        // is within interaction range of it, using an allowance of 4.0.
        return viewer == player && npc.isAlive() && player.isWithinEntityInteractionRange(npc, 4.0);
    }
}
