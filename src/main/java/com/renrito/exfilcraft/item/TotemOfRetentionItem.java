/*
 * Gives the totem_of_retention item a tooltip of three gray, translated description lines, with no
 * other behaviour of its own.
 */
package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * {@code totem_of_retention} - an item with a three-line gray description tooltip.
 */
public class TotemOfRetentionItem extends Item {
    /**
     * The lines are built once as shared constants and reused on every tooltip request; their text
     * comes from the language files under these keys.
     */
    private static final Component LINE_1 = Component
            .translatable("item.exfilcraft.totem_of_retention.desc").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_2 = Component
            .translatable("item.exfilcraft.totem_of_retention.desc2").withStyle(ChatFormatting.GRAY);
    private static final Component LINE_3 = Component
            .translatable("item.exfilcraft.totem_of_retention.desc3").withStyle(ChatFormatting.GRAY);

    public TotemOfRetentionItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // Added in this order, so the desc, desc2 and desc3 lines read top to bottom.
        tooltip.accept(LINE_1);
        tooltip.accept(LINE_2);
        tooltip.accept(LINE_3);
    }
}
