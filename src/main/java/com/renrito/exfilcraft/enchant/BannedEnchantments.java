/*
 * Decides whether an enchantment is banned: Mending and Infinity always are, and Riptide only
 * while the REMOVE_RIPTIDE rule flag is set.
 */
package com.renrito.exfilcraft.enchant;

import com.renrito.exfilcraft.config.ServerRules;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Enchantments the server bans: Mending and Infinity always, Riptide when the rule says so.
 */
public final class BannedEnchantments {

    private BannedEnchantments() {
    }

    public static boolean is(Holder<Enchantment> enchantment) {
        // && binds tighter than ||, so the rule flag is read only when the holder is Riptide.
        return enchantment.is(Enchantments.MENDING)
                || enchantment.is(Enchantments.INFINITY)
                || enchantment.is(Enchantments.RIPTIDE) && riptideRemoved();
    }

    private static boolean riptideRemoved() {
        return ServerRules.flag(ServerRules.Rule.REMOVE_RIPTIDE);
    }
}
