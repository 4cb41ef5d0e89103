package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Washing a woven bed in a water cauldron, as a banner is washed: each wash takes off the top
 * pattern layer and one level of water. A bed washed clean loses its banner colour too, so it
 * can be woven again.
 */
public final class PatternedBedCauldron {

    private PatternedBedCauldron() {}

    /** Adds the wash to the water cauldron's interactions; run once during common setup. */
    public static void register() {
        CauldronInteraction.WATER.map().put(ModItems.PATTERNED_BED.get(), (state, level, pos, player, hand, stack) -> {
            BannerPatternLayers layers = stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
            // A plain bed has nothing to wash off.
            if (layers.layers().isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (!level.isClientSide()) {
                ItemStack washed = stack.copyWithCount(1);
                BannerPatternLayers left = layers.removeLast();
                washed.set(DataComponents.BANNER_PATTERNS, left);
                if (left.layers().isEmpty()) washed.remove(ModDataComponents.BANNER_COLOR.get());
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, washed, false));
                LayeredCauldronBlock.lowerFillLevel(state, level, pos);
            }
            return InteractionResult.SUCCESS;
        });
    }
}
