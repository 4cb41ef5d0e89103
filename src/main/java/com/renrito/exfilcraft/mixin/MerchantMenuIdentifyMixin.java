/*
 * Runs on the server only, at the end of a quick-move in the merchant menu. It first calls
 * DecipherResult.resolve for the player, then scans every inventory slot for stacks carrying an
 * IDENTIFY_LEVEL component. Each such stack loses both pending components, gets its default item
 * name back and is passed to BookIdentifier.applyIdentification. MerchantResultSlotMixin runs the
 * same steps when a result is taken normally.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.item.BookIdentifier;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.schematic.DecipherResult;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After a quick-move in the merchant menu, resolves deciphered results and identifies any books in the
 * player's inventory that still carry a pending identification.
 */
@Mixin(MerchantMenu.class)
public class MerchantMenuIdentifyMixin {

    @Inject(method = "quickMoveStack", at = @At("TAIL"))
    private void exfilcraft$identifyQuickMovedBooks(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        if (!(player.level() instanceof ServerLevel server)) return;

        DecipherResult.resolve(player);

        Inventory inventory = player.getInventory();
        // Scans every inventory slot rather than using slotIndex, which indexes the menu's slots,
        // not the inventory's.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            Integer level = stack.get(ModDataComponents.IDENTIFY_LEVEL.get());
            if (level == null) continue;

            stack.remove(ModDataComponents.IDENTIFY_LEVEL.get());
            BookIdentifier.Category category = BookIdentifier.Category.fromName(
                    stack.get(ModDataComponents.IDENTIFY_CATEGORY.get()));
            stack.remove(ModDataComponents.IDENTIFY_CATEGORY.get());
            // Copying ITEM_NAME from a fresh stack of the same item restores the default name.
            stack.set(DataComponents.ITEM_NAME, new ItemStack(stack.getItem()).get(DataComponents.ITEM_NAME));
            BookIdentifier.applyIdentification(stack, server, player.getRandom(), level, category);
            if (player instanceof ServerPlayer sp) Achievements.grant(sp, "market/identified");
        }
    }
}
