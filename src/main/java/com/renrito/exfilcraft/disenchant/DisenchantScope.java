package com.renrito.exfilcraft.disenchant;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * What a {@link DisenchantMenu} accepts in its sacrifice slot. {@code ANY}
 * accepts everything; {@code ROD} and {@code BOW} accept only their own tools.
 */
public enum DisenchantScope {
    ANY,
    ROD,
    BOW;

    /** Whether {@code s} may be placed in the sacrifice slot under this scope. */
    public boolean accepts(ItemStack s) {
        // The switch has no default, so each new constant needs its own case. The slot still
        // requires canDisenchant as well.
        return switch (this) {
            case ANY -> true;
            case ROD -> s.is(Items.FISHING_ROD);
            // The bow scope accepts both bows and crossbows.
            case BOW -> s.is(Items.BOW) || s.is(Items.CROSSBOW);
        };
    }
}
