/*
 * Slot that can be seen and used only while the unlocked supplier returns true, and that refuses
 * bundles and shulker boxes.
 */
package com.renrito.exfilcraft.inventory;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class SafePocketSlot extends Slot {
    /**
     * Checked on every call, so locking or unlocking takes effect at once.
     */
    private final BooleanSupplier unlocked;

    public SafePocketSlot(Container container, int index, int x, int y, BooleanSupplier unlocked) {
        super(container, index, x, y);
        this.unlocked = unlocked;
    }

    @Override
    public boolean isActive() {
        // While locked, the menu treats the slot as inactive.
        return unlocked.getAsBoolean();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        if (!unlocked.getAsBoolean()) return false;
        // Bundles are refused, and so are shulker-box block items on the next line, which keeps
        // item-holding containers out of the pocket.
        if (stack.getItem() instanceof BundleItem) return false;
        if (stack.getItem() instanceof BlockItem bi && bi.getBlock() instanceof ShulkerBoxBlock) return false;
        return true;
    }

    @Override
    public boolean mayPickup(Player player) {
        // A locked slot cannot be emptied either, so its contents stay put until it is unlocked
        // again.
        return unlocked.getAsBoolean();
    }
}
