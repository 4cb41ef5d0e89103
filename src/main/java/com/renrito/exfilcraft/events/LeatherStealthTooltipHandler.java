/*
 * Adds a gray tooltip line with an item's leather-stealth reduction as a percentage; display-only
 * stacks and items whose reduction is zero or negative get no line.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.item.LeatherStealth;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Puts the leather-stealth percentage in the item's tooltip.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class LeatherStealthTooltipHandler {
    private LeatherStealthTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Display-only stacks do not advertise stats.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        double reduction = LeatherStealth.reduction(event.getItemStack());
        // A reduction of zero or below means the item gives no stealth, so no line is added.
        if (reduction <= 0) return;
        event.getToolTip().add(
                Component.literal(percent(reduction) + "% harder for mobs to notice you")
                        .withStyle(ChatFormatting.GRAY));
    }

    /** 0.18 -> "18", 0.065 -> "6.5". */
    private static String percent(double fraction) {
        // Keeps one decimal place of the percentage: for example, 0.1234 becomes round(123.4) =
        // 123, which is divided by 10 to give 12.3.
        double v = Math.round(fraction * 1000.0) / 10.0;
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
