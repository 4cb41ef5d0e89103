/*
 * Block entity that runs the vanilla furnace logic for the Kiln, halving every fuel item's burn
 * time. It opens a KilnMenu bound to this container and to its synced furnace data.
 */
package com.renrito.exfilcraft.kiln;

import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;

/** The Kiln's block entity — a furnace that only accepts {@link ModRecipes#KILNING} recipes. */
public class KilnBlockEntity extends AbstractFurnaceBlockEntity {
    private static final Component DEFAULT_NAME = Component.translatable("container.exfilcraft.kiln");

    public KilnBlockEntity(BlockPos worldPosition, BlockState blockState) {
        // The raw cast drops the generic parameter so the registry-supplied kilning type fits the
        // superclass constructor's signature.
        super(
                ModBlockEntities.KILN.get(),
                worldPosition,
                blockState,
                (RecipeType) ModRecipes.KILNING.get());
    }

    @Override
    protected Component getDefaultName() {
        return DEFAULT_NAME;
    }

    /**
     * Integer division rounds down: a 1600-tick fuel burns 800 ticks, and a 1-tick fuel yields 0.
     */
    @Override
    protected int getBurnDuration(FuelValues fuelValues, ItemStack item) {
        // Only half the normal burn time per fuel item.
        return super.getBurnDuration(fuelValues, item) / 2;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Passing this block entity and its dataAccess lets the menu read the slots and sync burn
        // and cook progress to the client.
        return new KilnMenu(containerId, inventory, this, this.dataAccess);
    }
}
