package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.lobby.LobbySellLimits;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps the player's daily sell usage onto a lobby villager's sell offers as the player opens its
 * trading screen. Each sell offer's {@code uses} is set to the amount the opening player has already sold
 * today (from their {@link PlayerHomeData}, keyed by lobby day and the villager's job), capped at the
 * offer's {@code maxUses}, so an exhausted sell offer shows as used up.
 */
@Mixin(Villager.class)
public abstract class LobbyMerchantSellLimitMixin {

    /**
     * At HEAD, uses are stamped before the rest of startTrading runs, so the opened screen already
     * reflects this player's usage.
     */
    @Inject(method = "startTrading", at = @At("HEAD"))
    private void exfilcraft$applyLobbySellLimits(Player player, CallbackInfo ci) {
        Villager self = (Villager) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) return;
        if (!ModDimensions.isLobbyLevel(level.dimension())) return;
        // Only a ServerPlayer has PlayerHomeData to read.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        String job = LobbyVillagers.jobOf(self);
        // Villagers without a lobby job keep their offers untouched.
        if (job.isEmpty()) return;
        PlayerHomeData data = ModAttachments.get(serverPlayer);
        long day = LobbySellLimits.day(level);
        MerchantOffers offers = self.getOffers();
        // The offer index is part of the usage key, so reordering a villager's offers would pair
        // them with another offer's stored usage.
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            // Only sell offers carry a daily limit.
            if (!LobbySellLimits.isSellOffer(offer)) continue;
            // Overwrites uses on every opening with the opener's own count, so one player's usage
            // never carries over to the next player. The count is capped, e.g. 20 used with
            // maxUses 16 stores 16.
            int used = data.lobbySellUsed(day, LobbySellLimits.key(job, i));
            ((MerchantOfferAccessor) offer).exfilcraft$setUses(Math.min(used, offer.getMaxUses()));
        }
    }
}
