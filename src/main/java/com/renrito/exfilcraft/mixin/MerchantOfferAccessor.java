package com.renrito.exfilcraft.mixin;

import java.util.Optional;

import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for MerchantOffer fields that have no public mutators.
 */
@Mixin(MerchantOffer.class)
public interface MerchantOfferAccessor {

    @Mutable
    @Accessor("rewardExp")
    void exfilcraft$setRewardExp(boolean rewardExp);

    /**
     * Sets an offer's use count; used to seed a lobby sell offer with the player's daily sell usage
     * ({@link LobbyMerchantSellLimitMixin}).
     */
    @Accessor("uses")
    void exfilcraft$setUses(int uses);

    @Mutable
    @Accessor("costB")
    void exfilcraft$setCostB(Optional<ItemCost> costB);
}
