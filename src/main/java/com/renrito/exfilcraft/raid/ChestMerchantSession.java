package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.lobby.PrivateTradeSession;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/**
 * Trade session for the chest collector: a fixed offer list shown to one
 * viewer through the given trader NPC, with no restock and no villager XP.
 */
public final class ChestMerchantSession implements PrivateTradeSession {
    private final WanderingTrader npc;
    private final ServerPlayer viewer;
    private final MerchantOffers offers;

    public ChestMerchantSession(WanderingTrader npc, ServerPlayer viewer, MerchantOffers offers) {
        this.npc = npc;
        this.viewer = viewer;
        this.offers = offers;
    }

    // === Merchant API the vanilla trade screen/handler expect ===

    @Override public void playNotifyTradeSound() {
        // The sound plays only on a server-side level; on a client level nothing happens.
        if (npc.level() instanceof ServerLevel level) {
            level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    getNotifyTradeSound(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
    }

    @Override public void notifyTrade(MerchantOffer offer) {
        // Uses only ever climb. Because overrideOffers does nothing and canRestock is false, an
        // offer stays locked once it reaches its max uses.
        offer.increaseUses(); // counted, never refreshed
    }

    @Override public MerchantOffers getOffers() { return offers; }
    /**
     * Ignoring replacement keeps the counted uses on the list this session was built with.
     */
    @Override public void overrideOffers(MerchantOffers newOffers) { /* fixed list, no restocks */ }
    @Override public void notifyTradeUpdated(ItemStack itemStack) { /* no-op */ }
    /**
     * This always reports the fixed viewer, even after the screen has closed.
     */
    @Override public @Nullable Player getTradingPlayer() { return viewer; }

    /**
     * Non-null players are ignored because the viewer is fixed at construction.
     */
    @Override public void setTradingPlayer(@Nullable Player player) {
        // Only release the NPC if it is still trading with this session's viewer.
        if (player == null && npc.getTradingPlayer() == viewer) {
            // The identity check keeps this screen closing from freeing an NPC that has since
            // started trading with another player.
            npc.setTradingPlayer(null);
        }
    }

    @Override public int getVillagerXp() { return 0; }
    @Override public void overrideXp(int value) { /* no XP */ }
    @Override public boolean showProgressBar() { return false; }
    @Override public boolean canRestock() { return false; }

    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.WANDERING_TRADER_YES; }

    @Override public boolean isClientSide() { return npc.level().isClientSide(); }

    /**
     * The screen closes if another player asks, the NPC dies, or the viewer leaves entity
     * interaction range beyond a 4.0 allowance.
     */
    @Override public boolean stillValid(Player player) {
        return viewer == player && npc.isAlive()
                && player.isWithinEntityInteractionRange(npc, 4.0);
    }
}
