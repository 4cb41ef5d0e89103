/*
 * Adds three grey translated lines to the fishing bait's tooltip and gives the item no use
 * behaviour of its own.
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
 * Fishing Bait. The item itself only adds its tooltip lines; its effect is handled elsewhere.
 */
public class FishingBaitItem extends Item {

    /**
     * The lines are built once and reused for every stack.
     */
    private static final Component LINE_1 = Component.translatable("item.exfilcraft.fishing_bait.desc")
            .withStyle(ChatFormatting.GRAY);
    private static final Component LINE_2 = Component.translatable("item.exfilcraft.fishing_bait.desc2")
            .withStyle(ChatFormatting.GRAY);
    private static final Component LINE_3 = Component.translatable("item.exfilcraft.fishing_bait.desc3")
            .withStyle(ChatFormatting.GRAY);

    public FishingBaitItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // The lines always appear in the order desc, desc2, desc3; if a key has no translation,
        // the raw key is shown instead.
        tooltip.accept(LINE_1);
        tooltip.accept(LINE_2);
        tooltip.accept(LINE_3);
    }
}
