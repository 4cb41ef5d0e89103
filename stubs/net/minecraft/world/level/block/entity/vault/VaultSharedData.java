// Stand-in for Minecraft's class VaultSharedData: what a vault shows its viewers.
package net.minecraft.world.level.block.entity.vault;

import net.minecraft.world.item.ItemStack;

public class VaultSharedData {
    private ItemStack displayItem = ItemStack.EMPTY;

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public void setDisplayItem(ItemStack stack) {
        this.displayItem = stack;
    }
}
