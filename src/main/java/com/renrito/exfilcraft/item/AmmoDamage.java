package com.renrito.exfilcraft.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The damage tooltip line shared by the ammo items.
 */
public final class AmmoDamage {

    /** Vanilla's arrow base damage, the number every percentage here is measured against. */
    public static final double VANILLA_ARROW = 2.0;

    private AmmoDamage() {}

    /** The damage bonus over a vanilla arrow, as a percentage (e.g. {@code +10%} for 2.2). */
    public static Component line(double baseDamage) {
        // 2.5 gives (1.25 - 1) * 100 = 25, and 2.2 rounds to 10. Damage below 2.0 gives a negative
        // percentage.
        int percent = Math.round((float) ((baseDamage / VANILLA_ARROW - 1.0) * 100.0));
        return Component.translatable("exfilcraft.tooltip.ammo_damage", percent)
                .withStyle(ChatFormatting.GRAY);
    }
}
