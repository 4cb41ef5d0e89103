/*
 * Adds two lines to the tooltip of any stack whose item is a TwoHandedWeapon: a gold "Two-Handed"
 * label, then a dark gray note that the off hand cannot be used.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.DisplayOnly;
import com.renrito.exfilcraft.item.TwoHandedWeapon;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a small "two-handed" note to two-handed weapon tooltips so players know
 * why they cannot use their off hand while holding one.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TwoHandedTooltipHandler {

    private TwoHandedTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // The DisplayOnly check runs first, so a suppressed stack gets no note even when it is a
        // two-handed weapon.
        if (DisplayOnly.suppressed(event.getItemStack())) return;
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof TwoHandedWeapon)) return;
        // Lines are appended in call order after the existing tooltip, so the label always sits
        // above the explanation.
        event.getToolTip().add(Component.literal("Two-Handed").withStyle(ChatFormatting.GOLD));
        event.getToolTip().add(
                Component.literal("Your off hand is unusable while this is held")
                        .withStyle(ChatFormatting.DARK_GRAY));
    }
}
