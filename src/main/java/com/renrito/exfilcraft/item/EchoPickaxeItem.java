package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * EchoPickaxe: a plain item that is an {@code EchoTool} and shows the echo tooltip.
 */
public class EchoPickaxeItem extends Item implements EchoTool {

    /**
     * Not a PickaxeItem, so any mining behaviour must come from the Properties it is built with.
     */
    public EchoPickaxeItem(Item.Properties properties) { super(properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        // Unlike the hoe and shovel, no item-specific description key is passed.
        EchoTool.appendEchoTooltip(lines, null);
    }
}
