package com.renrito.exfilcraft.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * An Echo Axe: a netherite axe that is an {@code EchoTool} and shows the echo tooltip. Like the
 * echo pickaxe it works only the block it is used on.
 */
public class EchoAxeItem extends AxeItem implements EchoTool {

    public EchoAxeItem(Item.Properties properties) {
        // These are the vanilla netherite axe offsets: +5 damage and -3.0 attack speed.
        super(ToolMaterial.NETHERITE, 5.0F, -3.0F, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        // Like the pickaxe, no item-specific description key is passed.
        EchoTool.appendEchoTooltip(lines, null);
    }
}
