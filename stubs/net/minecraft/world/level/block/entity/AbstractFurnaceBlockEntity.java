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
import net.minecraft.world.item.crafting.SingleRecipeInput;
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

    /**
     * One furnace tick, the game's plain cooking step: burning time runs down; while its recipe type has a recipe for
     * the input whose result fits the output, a fuel item is lit when the last has burnt out and the cook timer counts
     * to the recipe's cooking time, when the result goes to the output and one input item is used; a furnace gone out
     * loses two ticks of cooking a tick. The LIT property follows the burning.
     */
    public static void serverTick(net.minecraft.server.level.ServerLevel level, BlockPos pos, BlockState state,
                                  AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.litTimeRemaining > 0) furnace.litTimeRemaining--;
        ItemStack input = furnace.items.get(SLOT_INPUT), fuel = furnace.items.get(SLOT_FUEL);
        if (furnace.isLit() || !fuel.isEmpty() && !input.isEmpty()) {
            SingleRecipeInput in = new SingleRecipeInput(input);
            AbstractCookingRecipe recipe = input.isEmpty() ? null : level.recipeAccess()
                    .getRecipeFor(furnace.recipeType, in, level).map(h -> (AbstractCookingRecipe) h.value()).orElse(null);
            ItemStack made = recipe == null ? ItemStack.EMPTY : recipe.assemble(in);
            ItemStack out = furnace.items.get(SLOT_RESULT);
            boolean fits = !made.isEmpty() && (out.isEmpty() || ItemStack.isSameItemSameComponents(out, made)
                    && out.getCount() + made.getCount() <= out.getMaxStackSize());
            if (!furnace.isLit() && fits) {
                furnace.litTimeRemaining = furnace.litTotalTime = furnace.getBurnDuration(level.fuelValues(), fuel);
                if (furnace.isLit()) {
                    fuel.shrink(1);
                    changed = true;
                }
            }
            if (furnace.isLit() && fits) {
                furnace.cookingTotalTime = recipe.cookingTime();
                if (++furnace.cookingTimer >= furnace.cookingTotalTime) {
                    furnace.cookingTimer = 0;
                    if (out.isEmpty()) furnace.items.set(SLOT_RESULT, made);
                    else out.grow(made.getCount());
                    input.shrink(1);
                }
                changed = true;
            } else {
                furnace.cookingTimer = 0;
            }
        } else if (furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        boolean lit = furnace.isLit();
        if (wasLit != lit && state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)) {
            level.setBlock(pos, state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, lit), 3);
            changed = true;
        }
        if (changed) furnace.setChanged();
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
