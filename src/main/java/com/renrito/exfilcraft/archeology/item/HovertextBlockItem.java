/*
 * Adds one fixed line to a block item's tooltip. The line is given at construction, and the item
 * keeps whatever lines the superclass adds before it.
 */
package com.renrito.exfilcraft.archeology.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * A block item with one fixed tooltip line under its name (the archaeology blocks and fossils).
 */
public class HovertextBlockItem extends BlockItem {

    private final Component hovertext;

    public HovertextBlockItem(Block block, Properties properties, Component hovertext) {
        super(block, properties);
        this.hovertext = hovertext;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Added after the superclass lines, so the fixed text always comes last in the tooltip.
        tooltip.accept(hovertext);
    }
}
