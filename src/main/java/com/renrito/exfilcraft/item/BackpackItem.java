/*
 * Shows who owned a death backpack and what killed them, taken from the mark component on the
 * stack. If the stack has no mark, only the block item's normal tooltip is shown.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.raid.DeathBackpack;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * The death backpack as an item; its tooltip shows the owner and the cause of death from its
 * {@link DeathBackpack.Mark}.
 */
public class BackpackItem extends BlockItem {

    public BackpackItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        // Who died, and by what.
        DeathBackpack.Mark mark = stack.get(ModDataComponents.BACKPACK_MARK.get());
        if (mark != null) {
            // An empty owner string adds no line, so there is never a blank grey row.
            if (!mark.owner().isEmpty()) {
                lines.accept(Component.literal(mark.owner()).withStyle(ChatFormatting.DARK_GRAY));
            }
            // The raw cause is first passed through DeathBackpack.tidyCause. The line is dropped
            // only if that result is empty.
            String cause = DeathBackpack.tidyCause(mark.cause());
            if (!cause.isEmpty()) {
                lines.accept(Component.literal(cause).withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        // The parent tooltip is added last, so the owner and cause lines appear above anything the
        // block item adds.
        super.appendHoverText(stack, context, display, lines, flag);
    }
}
