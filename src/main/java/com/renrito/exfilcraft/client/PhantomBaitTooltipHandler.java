/*
 * Client-only listener that adds one gray, translated lore line to the phantom-bait item's
 * tooltip. Stacks that DisplayOnly marks as suppressed get no extra line. The annotation registers
 * the static handler on the client event bus.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Appends the lore tooltip line to the phantom-bait item, unless the stack's tooltip is suppressed.
 */
@EventBusSubscriber(modid = "exfilcraft", value = Dist.CLIENT)
public final class PhantomBaitTooltipHandler {

    private PhantomBaitTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // The suppression check runs before the item check, so a suppressed phantom-bait stack is
        // left untouched.
        if (DisplayOnly.suppressed(event.getItemStack())) {
            return;
        }
        if (!event.getItemStack().is(ModItems.PHANTOM_BAIT.get())) {
            return;
        }
        // add appends, so the lore line goes after any entries already in the tooltip list.
        event.getToolTip().add(Component.translatable("tooltip.exfilcraft.phantom_bait.1")
                .withStyle(ChatFormatting.GRAY));
    }
}
