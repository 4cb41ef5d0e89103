// Stand-in for Minecraft's class CraftingMenu: the crafting table's 3x3 grid; its result comes from the loaded recipes.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractContainerMenu {
    private final Player player;
    private final ResultContainer resultSlots = new ResultContainer();
    private final SimpleContainer craftSlots = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.player = inventory.player;
        // Slot 0 is the result; taking it uses up one of each grid stack.
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < 9; i++) {
                    ItemStack here = craftSlots.getItem(i);
                    if (!here.isEmpty()) craftSlots.setItem(i, here.getCount() > 1
                            ? here.copyWithCount(here.getCount() - 1) : ItemStack.EMPTY);
                }
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    // The grid asks the server's crafting recipes; the client's result comes from the server.
    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container != craftSlots || !(player.level() instanceof ServerLevel level)) return;
        CraftingInput input = CraftingInput.of(3, 3, craftSlots.getItems());
        resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    // The result (crafted as taken) and the grid go to the inventory, the inventory between main and hotbar.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean ok = index < 10 ? moveItemStackTo(stack, 10, 46, index == 0)
                : index < 37 ? moveItemStackTo(stack, 37, 46, false) : moveItemStackTo(stack, 10, 37, false);
        if (!ok) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        if (index == 0) slot.onTake(player, moved);
        return moved;
    }

    // The grid goes back to the player as the menu closes.
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }
}
