package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.schematic.Schematics;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A sealed book of a given tier. Its name is drawn in that tier's
 * Schematic colour and its tooltip only describes it, not its contents.
 */
public class UnidentifiedBookItem extends Item {
    private final int tier;

    public UnidentifiedBookItem(Properties props, int tier) {
        super(props);
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Every tier shares one translation key and differs only by the colour Schematics gives
        // its tier, so a new tier needs a colour there, not a new name.
        return Component.translatable(getDescriptionId()).withStyle(Schematics.colourOf(tier));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay disp,
                                Consumer<Component> adder, TooltipFlag flag) {
        // This is fixed text that never reads the stack, so the tooltip reveals nothing about what
        // the book holds.
        adder.accept(Component.translatable("item.exfilcraft.unidentified_book.desc")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
