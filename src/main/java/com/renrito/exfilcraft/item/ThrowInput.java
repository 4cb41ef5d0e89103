package com.renrito.exfilcraft.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/**
 * Input checks for thrown weapons.
 */
public final class ThrowInput {
    private ThrowInput() {}

    /**
     * Whether a main-hand click should block with the offhand shield instead of throwing.
     * Sneaking lets the click through to the throw.
     */
    public static boolean shieldTakesTheClick(Player player, InteractionHand hand) {
        // Offhand clicks never yield. Any offhand item with the BLOCKS_ATTACKS component counts,
        // not only shields.
        return hand == InteractionHand.MAIN_HAND
                && !player.isShiftKeyDown()
                && player.getOffhandItem().has(DataComponents.BLOCKS_ATTACKS);
    }
}
