// Stand-in for Minecraft's class AbstractFurnaceMenu: input, fuel and result slots of a furnace-like block.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    public static final int INGREDIENT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int RESULT_SLOT = 2;

    private final Container container;
    private final ContainerData data;
    protected final Level level;
    private final RecipeBookType recipeBookType;

    protected AbstractFurnaceMenu(MenuType<?> type, ResourceKey<RecipePropertySet> allowedInputs,
            RecipeBookType recipeBookType, int containerId, Inventory inventory) {
        this(type, allowedInputs, recipeBookType, containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    protected AbstractFurnaceMenu(MenuType<?> type, ResourceKey<RecipePropertySet> allowedInputs,
            RecipeBookType recipeBookType, int containerId, Inventory inventory, Container container, ContainerData data) {
        super(type, containerId);
        this.container = container;
        this.data = data;
        this.recipeBookType = recipeBookType;
        this.level = inventory.player.level();
        addSlot(new Slot(container, INGREDIENT_SLOT, 56, 17));
        // The fuel slot takes only fuel (or a bucket, what lava leaves); the result slot takes nothing put in.
        addSlot(new Slot(container, FUEL_SLOT, 56, 53) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isFuel(stack) || stack.is(Items.BUCKET);
            }
        });
        addSlot(new Slot(container, RESULT_SLOT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    protected boolean canSmelt(ItemStack stack) {
        return false;
    }

    protected boolean isFuel(ItemStack stack) {
        return level.fuelValues().isFuel(stack);
    }

    // Data slots: 0 lit time left, 1 lit duration, 2 cooking progress, 3 cooking total time.
    public boolean isLit() {
        return data.get(0) > 0;
    }

    public float getLitProgress() {
        int total = data.get(1);
        return total == 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, (float) data.get(0) / total));
    }

    public float getBurnProgress() {
        int total = data.get(3);
        return total == 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, (float) data.get(2) / total));
    }

    public RecipeBookType getRecipeBookType() {
        return recipeBookType;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    // A shift-click from the furnace goes back to the inventory; one from the inventory goes to the input slot
    // when the furnace can smelt it, else to the fuel slot when it burns, else between the main inventory and
    // the hotbar.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        int inventoryStart = RESULT_SLOT + 1, hotbarStart = inventoryStart + 27, end = slots.size();
        if (index <= RESULT_SLOT) {
            if (!moveItemStackTo(stack, inventoryStart, end, true)) return ItemStack.EMPTY;
            if (index == RESULT_SLOT) slot.onQuickCraft(stack, result);
        } else if (canSmelt(stack)) {
            if (!moveItemStackTo(stack, INGREDIENT_SLOT, INGREDIENT_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (isFuel(stack)) {
            if (!moveItemStackTo(stack, FUEL_SLOT, FUEL_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (index < hotbarStart) {
            if (!moveItemStackTo(stack, hotbarStart, end, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, inventoryStart, hotbarStart, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return result;
    }
}
