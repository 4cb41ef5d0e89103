// Stand-in for Minecraft's interface ItemSupplier: an entity that shows an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
