package com.renrito.exfilcraft.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * The tipped bolt: a {@link BoltItem} whose stack carries a potion. The bolt it fires carries the
 * stack, so the potion lands with it (at the stack's duration scale); the name shows the potion
 * like a vanilla tipped arrow.
 */
public class TippedBoltItem extends BoltItem {

    public TippedBoltItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        // The ".effect." suffix starts a per-potion translation key, as for tipped arrows.
        return potion != null ? potion.getName(this.descriptionId + ".effect.") : super.getName(stack);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // Default stacks carry Poison, so a tipped bolt never shows up without a potion.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.POISON));
        return stack;
    }
}
