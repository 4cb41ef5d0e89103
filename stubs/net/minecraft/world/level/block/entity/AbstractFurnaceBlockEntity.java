// Stand-in for Minecraft's class AbstractFurnaceBlockEntity: a furnace-like block entity's three slots and recipe type.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    protected int litTimeRemaining;
    protected int litTotalTime;
    protected int cookingTimer;
    protected int cookingTotalTime;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    // What a furnace menu reads: lit time, lit duration, cooking progress, cooking total.
    protected final net.minecraft.world.inventory.ContainerData dataAccess = new net.minecraft.world.inventory.ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTimeRemaining;
                case 1 -> litTotalTime;
                case 2 -> cookingTimer;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTimeRemaining = value;
                case 1 -> litTotalTime = value;
                case 2 -> cookingTimer = value;
                case 3 -> cookingTotalTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    public RecipeType<? extends AbstractCookingRecipe> recipeType() {
        return recipeType;
    }

    protected int getBurnDuration(FuelValues fuelValues, ItemStack stack) {
        return fuelValues == null ? 0 : fuelValues.burnDuration(stack);
    }

    /** One furnace tick: burning time runs down and the LIT property follows it (no recipe is cooked here). */
    public static void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos, BlockState state,
                                  AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        // Burning only runs down in this stub: unlike Minecraft's furnace, which takes a new item
        // from SLOT_FUEL when the time runs out and an input can cook, nothing here refills
        // litTimeRemaining, so the furnace stays out unless other code sets the field.
        if (furnace.litTimeRemaining > 0) furnace.litTimeRemaining--;
        boolean lit = furnace.isLit();
        if (wasLit != lit && state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)) {
            level.setBlock(pos, state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, lit), 3);
            furnace.setChanged();
        }
    }

    public boolean isLit() {
        return litTimeRemaining > 0;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.furnace");
    }
}
