package com.renrito.exfilcraft.kiln;

import com.renrito.exfilcraft.registry.ModItemTags;
import com.renrito.exfilcraft.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The Kiln menu. Reuses {@link AbstractFurnaceMenu} and overrides only which input stacks
 * are "smeltable" — the input slot accepts items in the kiln input tag rather than vanilla
 * furnace smeltables. Fuel logic uses vanilla smelting fuel values.
 */
public class KilnMenu extends AbstractFurnaceMenu {
    /**
     * No container or data is passed in here, so the base class supplies its own.
     */
    public KilnMenu(int containerId, Inventory inventory) {
        super((MenuType) ModMenus.KILN.get(), RecipePropertySet.FURNACE_INPUT, KilnBookType.KILN, containerId, inventory);
    }

    public KilnMenu(int containerId, Inventory inventory, Container container, ContainerData recipePropertyDelegate) {
        // FURNACE_INPUT is still passed to the base, but canSmelt below decides what counts as an
        // input.
        super((MenuType) ModMenus.KILN.get(), RecipePropertySet.FURNACE_INPUT, KilnBookType.KILN, containerId, inventory, container, recipePropertyDelegate);
    }

    /**
     * Only items in the kiln input tag count as smeltable, whatever vanilla furnaces accept.
     */
    @Override protected boolean canSmelt(ItemStack itemStack) {
        return itemStack.is(ModItemTags.KILN_INPUTS);
    }

    @Override protected boolean isFuel(ItemStack itemStack) {
        // Fuel is judged with smelting burn times. Any burn time of 0 or less means it is not
        // fuel.
        return itemStack.getBurnTime(RecipeType.SMELTING, this.level.fuelValues()) > 0;
    }
}
