package com.renrito.exfilcraft.item;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * The reinforced tipped arrow: a {@link ReinforcedArrowItem} (2.2 base damage) whose stack
 * carries a potion. The arrow it fires carries the stack, so the potion lands with it; the name
 * shows the potion in gold, like the generated reinforced tipped ammo.
 */
public class ReinforcedTippedArrowItem extends ReinforcedArrowItem {

    public ReinforcedTippedArrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        Component name = potion != null ? potion.getName(this.descriptionId + ".effect.") : super.getName(stack);
        // Wrapping in an empty parent styles the whole name gold without restyling the potion part.
        return Component.empty().append(name).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // Default stacks carry Poison, so the arrow never shows up without a potion.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.POISON));
        return stack;
    }
}
