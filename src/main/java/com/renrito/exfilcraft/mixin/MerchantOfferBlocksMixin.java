package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.enchant.EmeraldBlocks;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets emerald blocks pay emerald costs on a trade. When blocks are used, the owed number of blocks is
 * taken and any change is banked through {@link EmeraldBlocks#owe}, to be handed back as loose emeralds
 * when the result is taken ({@link MerchantResultSlotMixin}).
 */
@Mixin(MerchantOffer.class)
public abstract class MerchantOfferBlocksMixin {

    /**
     * An empty Optional means the offer has no second cost.
     */
    @Shadow
    private Optional<ItemCost> costB;

    @Unique
    private int exfilcraft$owedA(MerchantOffer self) {
        // getCostA is the price-adjusted first cost, so demand and discounts also apply when
        // paying in blocks.
        return self.getCostA().getCount();
    }

    @Unique
    private boolean exfilcraft$blocksPayA(MerchantOffer self, ItemStack buyA) {
        return EmeraldBlocks.paysWithBlocks(self.getItemCostA(), buyA, exfilcraft$owedA(self));
    }

    @Unique
    private boolean exfilcraft$blocksPayB(ItemStack buyB) {
        // Cost B is checked against its base count, with no price adjustment.
        return EmeraldBlocks.paysWithBlocks(costB.orElse(null), buyB);
    }

    // Where vanilla rejects the inputs, each cost may still be met either by the item itself or by
    // emerald blocks.
    @Inject(method = "satisfiedBy", at = @At("RETURN"), cancellable = true)
    private void exfilcraft$blocksSatisfy(ItemStack buyA, ItemStack buyB, CallbackInfoReturnable<Boolean> cir) {
        // Inputs vanilla already accepts are left as they are.
        if (cir.getReturnValue()) return;
        MerchantOffer self = (MerchantOffer) (Object) this;
        // Cost A is met either by enough of the item itself or by blocks.
        boolean okA = (self.getItemCostA().test(buyA) && buyA.getCount() >= exfilcraft$owedA(self))
                || exfilcraft$blocksPayA(self, buyA);
        if (!okA) return;
        ItemCost cost = costB.orElse(null);
        // With no second cost, slot B must be empty.
        boolean okB = cost == null
                ? buyB.isEmpty()
                : (cost.test(buyB) && buyB.getCount() >= cost.count()) || exfilcraft$blocksPayB(buyB);
        // Only ever turns a rejection into acceptance; it never rejects what vanilla accepted.
        if (okB) cir.setReturnValue(true);
    }

    // When either cost is paid in blocks, take the payment here instead of vanilla and bank the change.
    @Inject(method = "take", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$takeBlocks(ItemStack buyA, ItemStack buyB, CallbackInfoReturnable<Boolean> cir) {
        MerchantOffer self = (MerchantOffer) (Object) this;
        // Both checks use the inputs before anything is shrunk.
        boolean blocksA = exfilcraft$blocksPayA(self, buyA);
        boolean blocksB = exfilcraft$blocksPayB(buyB);
        // Trades paid entirely in items go through vanilla take.
        if (!blocksA && !blocksB) return;
        // Runs the full check again, including the block fallback above.
        if (!self.satisfiedBy(buyA, buyB)) {
            cir.setReturnValue(false);
            return;
        }
        // Each cost is paid independently, so A in blocks and B in items, or the reverse, both
        // work.
        int change = 0;
        int owedA = exfilcraft$owedA(self);
        if (blocksA) {
            buyA.shrink(EmeraldBlocks.blocksFor(owedA));
            change += EmeraldBlocks.changeFor(owedA);
        } else {
            buyA.shrink(owedA);
        }
        ItemCost cost = costB.orElse(null);
        if (cost != null) {
            if (blocksB) {
                buyB.shrink(EmeraldBlocks.blocksFor(cost.count()));
                change += EmeraldBlocks.changeFor(cost.count());
            } else {
                // Uses getCostB for the item-paid branch, matching vanilla's amount.
                buyB.shrink(self.getCostB().getCount());
            }
        }
        // The change is banked here and paid out only when the result is taken.
        EmeraldBlocks.owe(change);
        // Returning true cancels vanilla take, so inputs are never shrunk twice.
        cir.setReturnValue(true);
    }
}
