package com.renrito.exfilcraft.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/**
 * A shield whose name is always its plain translated description id.
 */
public class TieredShieldItem extends ShieldItem {

    public TieredShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Reads nothing from the stack, so the name is the same for every stack of this item.
        return Component.translatable(this.descriptionId);
    }
}
