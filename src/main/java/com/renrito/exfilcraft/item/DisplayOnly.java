package com.renrito.exfilcraft.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Helpers for display-only stacks, whose tooltip is hidden entirely.
 */
public final class DisplayOnly {

    private DisplayOnly() {}

    /** A tooltip display that hides the whole tooltip. */
    public static final TooltipDisplay HIDDEN = new TooltipDisplay(true,
                    TooltipDisplay.DEFAULT.hiddenComponents());

    /** Whether a stack's tooltip is hidden. */
    public static boolean suppressed(ItemStack stack) {
        // A stack with no TOOLTIP_DISPLAY component counts as not suppressed.
        return stack.getOrDefault(DataComponents.TOOLTIP_DISPLAY,
                TooltipDisplay.DEFAULT).hideTooltip();
    }
}
