/*
 * Appends one gray line to the Raid Compass tooltip, choosing one of two fixed sentences by
 * reading the RAID_COMPASS_REQUIRED server rule each time a tooltip is built; stacks that
 * DisplayOnly reports as suppressed get no line.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a tooltip line to the Raid Compass whose wording depends on the live
 * {@link com.renrito.exfilcraft.config.ServerRules.Rule#RAID_COMPASS_REQUIRED} rule.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class RaidCompassTooltipHandler {

    private RaidCompassTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Suppression is checked first, so even a compass stack gets no line when suppressed.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        if (!event.getItemStack().is(ModItems.RAID_COMPASS.get())) return;
        // The rule is read on every tooltip event, so a changed flag shows on the next hover.
        String line = ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)
                ? "Carry it in a raid to place map markers and track your squad."
                : "This server grants map markers and squad tracking without it.";
        // Added after all existing lines, so it appears last in the tooltip.
        event.getToolTip().add(Component.literal(line).withStyle(ChatFormatting.GRAY));
    }
}
