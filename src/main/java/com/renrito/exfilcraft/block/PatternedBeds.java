package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDataComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;

/**
 * The reading of a woven bed's two colours off their one component map.
 *
 * <p>Vanilla's bed-colour component is single-valued, and a woven bed needs two, so the banner
 * colour rides beside it as our own typed component (see {@link ModDataComponents#BANNER_COLOR}).
 */
public final class PatternedBeds {

    private PatternedBeds() {}

    /** The frame colour a stack carries, white when it carries none. */
    public static DyeColor frameColor(ItemStack stack) {
        // White when the stack has no BASE_COLOR.
        return stack.getOrDefault(DataComponents.BASE_COLOR, DyeColor.WHITE);
    }

    /** The banner colour a stack carries, the frame colour when it carries none of its own. */
    public static DyeColor bannerColor(ItemStack stack) {
        // The fallback frame colour is computed even when the stack carries its own banner colour.
        return stack.getOrDefault(ModDataComponents.BANNER_COLOR, frameColor(stack));
    }

    /**
     * The single colour of a bed stack: its frame colour when it carries one, otherwise the
     * colour of a plain bed item, otherwise white.
     */
    public static DyeColor colorOfBed(ItemStack stack) {
        // An explicit frame colour wins over the colour of the item's block.
        if (stack.has(DataComponents.BASE_COLOR)) {
            return frameColor(stack);
        }
        // A plain red bed item gives RED. A non-bed item without BASE_COLOR gives WHITE.
        return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof BedBlock bed
                ? bed.getColor() : DyeColor.WHITE;
    }
}
