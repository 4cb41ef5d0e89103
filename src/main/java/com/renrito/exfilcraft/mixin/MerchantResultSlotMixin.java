package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.enchant.EmeraldBlocks;
import com.renrito.exfilcraft.item.BookIdentifier;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.DecipherResult;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks taking a trade result: hands out the emerald change banked by {@link MerchantOfferBlocksMixin},
 * resolves deciphered results and identifies books carrying a pending identification.
 */
@Mixin(MerchantResultSlot.class)
public class MerchantResultSlotMixin {

    /** Gives the banked change back as emeralds, in stacks of at most the emerald's max stack size. */
    @Inject(method = "onTake", at = @At("TAIL"))
    private void exfilcraft$giveBlockChange(Player player, ItemStack stack, CallbackInfo ci) {
        // Only the server drains the bank and pays out.
        if (!(player.level() instanceof ServerLevel)) return;
        int owed = EmeraldBlocks.drain();
        while (owed > 0) {
            // Splits the payout into stacks; 130 owed with a stack size of 64 pays 64, 64, then 2.
            int n = Math.min(owed, Items.EMERALD.getDefaultMaxStackSize());
            // Anything that doesn't fit in the inventory is dropped by the player.
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.EMERALD, n));
            owed -= n;
        }
    }

    /**
     * Runs at TAIL, after vanilla has handled the taken result.
     */
    @Inject(method = "onTake", at = @At("TAIL"))
    private void exfilcraft$resolveDeciphered(Player player, ItemStack stack, CallbackInfo ci) {
        if (!(player.level() instanceof ServerLevel)) return;
        DecipherResult.resolve(player);
    }

    /**
     * Strips the pending identification from the taken stack, restores its default item name and, on the
     * server, applies the identification and grants the achievement.
     */
    @Inject(method = "onTake", at = @At("HEAD"))
    private void exfilcraft$identifyBook(Player player, ItemStack stack, CallbackInfo ci) {
        // Runs at HEAD so the stack is already identified before vanilla onTake handles it.
        Integer level = stack.get(ModDataComponents.IDENTIFY_LEVEL.get());
        if (level == null) return;
        // The pending components are stripped on both sides, but only the server rolls the
        // identification.
        stack.remove(ModDataComponents.IDENTIFY_LEVEL.get());
        BookIdentifier.Category category = BookIdentifier.Category.fromName(
                stack.get(ModDataComponents.IDENTIFY_CATEGORY.get()));
        stack.remove(ModDataComponents.IDENTIFY_CATEGORY.get());
        stack.set(DataComponents.ITEM_NAME, new ItemStack(stack.getItem()).get(DataComponents.ITEM_NAME));
        if (player.level() instanceof ServerLevel server) {
            BookIdentifier.applyIdentification(stack, server, player.getRandom(), level, category);
            if (player instanceof ServerPlayer sp) Achievements.grant(sp, "market/identified");
        }
    }
}
