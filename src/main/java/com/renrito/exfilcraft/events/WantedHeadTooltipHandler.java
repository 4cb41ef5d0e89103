/*
 * Adds two lines to the tooltip of any stack that WantedHead.infoOf recognizes: the captured
 * Wanted level in red, then a gray italic turn-in hint.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.wanted.WantedHead;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Tooltip for Wanted heads: the Wanted level the head was taken at and
 *  where to turn it in. */
@EventBusSubscriber(modid = "exfilcraft")
public final class WantedHeadTooltipHandler {

    private WantedHeadTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        WantedHead.Info info = WantedHead.infoOf(event.getItemStack());
        // A null info means the stack is not a Wanted head, so its tooltip stays unchanged.
        if (info == null) return;
        // The level is concatenated as a number, so a head taken at level 3 reads "Taken at Wanted
        // level 3".
        event.getToolTip().add(Component.literal("Taken at Wanted level "
                + info.capturedLevel()).withStyle(ChatFormatting.RED));
        event.getToolTip().add(Component.literal(
                "Turn in at the Plot Trader for a reward.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
