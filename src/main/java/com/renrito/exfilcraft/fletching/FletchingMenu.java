package com.renrito.exfilcraft.fletching;

import com.renrito.exfilcraft.registry.ModMenus;
import com.renrito.exfilcraft.registry.ModRecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/**
 * The Fletching Station's window: a 3x3 grid and a result over the player inventory, laid out on
 * the crafting-table panel. The grid is matched against the {@code exfilcraft:fletching} recipe
 * type; a recipe that is a {@link FletchingCraft} says how much of each stack one craft uses,
 * any other takes one item from every filled slot.
 */
public class FletchingMenu extends AbstractContainerMenu {

    public static final int RESULT_SLOT = 0;
    /** Menu slots 1-9 are the grid, row by row. */
    public static final int GRID_START = 1;
    private static final int GRID_SIDE = 3;
    private static final int GRID_SLOTS = GRID_SIDE * GRID_SIDE;
    private static final int INV_START = GRID_START + GRID_SLOTS;
    private static final int INV_END = INV_START + 36;

    private final Container grid = new SimpleContainer(GRID_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            FletchingMenu.this.slotsChanged(this);
        }
    };
    private final Container result = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Player owner;

    /** The recipe behind the shown result, server side; null when there is none. */
    private @Nullable CraftingRecipe current;

    /** The client's menu, and any opened without a block behind it. */
    public FletchingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public FletchingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.FLETCHING.get(), containerId);
        this.access = access;
        this.owner = inventory.player;

        // Same places as the crafting table's slots, to fit its panel.
        addSlot(new Slot(result, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack taken) {
                FletchingMenu.this.craftTaken();
            }
        });
        for (int r = 0; r < GRID_SIDE; r++) {
            for (int c = 0; c < GRID_SIDE; c++) {
                addSlot(new Slot(grid, c + r * GRID_SIDE, 30 + c * 18, 17 + r * 18));
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player slots 9-35 are the main rows, and 0-8 below them are the hotbar.
                addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == grid) refreshResult();
    }

    /** Matches the grid on the server and shows the recipe's output; the client gets it by slot sync. */
    private void refreshResult() {
        if (!(owner.level() instanceof ServerLevel level)) return;
        Trimmed in = trimmed();
        Optional<RecipeHolder<CraftingRecipe>> match = in == null ? Optional.empty()
                : level.recipeAccess().getRecipeFor(ModRecipes.FLETCHING.get(), in.input(), level);
        current = match.map(RecipeHolder::value).orElse(null);
        result.setItem(0, current == null ? ItemStack.EMPTY : current.assemble(in.input()));
    }

    /** One craft was taken from the result: use up the grid and show what it makes next. */
    private void craftTaken() {
        Trimmed in = trimmed();
        if (in == null || current == null) return;
        int[] use = current instanceof FletchingCraft craft ? craft.consumption(in.input()) : null;
        for (int i = 0; i < in.input().size(); i++) {
            int slot = in.slot(i);
            ItemStack stack = grid.getItem(slot);
            if (stack.isEmpty()) continue;
            // Without a consumption table every filled slot gives one item.
            int take = use == null ? 1 : (i < use.length ? use[i] : 0);
            if (take <= 0) continue;
            stack.shrink(take);
            grid.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
        refreshResult();
    }

    /**
     * The grid cut down to the rectangle its stacks fill, as the recipe sees it, with where each
     * of its cells sits in the grid; null for an empty grid.
     */
    private @Nullable Trimmed trimmed() {
        int left = GRID_SIDE, top = GRID_SIDE, right = -1, bottom = -1;
        for (int i = 0; i < GRID_SLOTS; i++) {
            if (grid.getItem(i).isEmpty()) continue;
            int x = i % GRID_SIDE, y = i / GRID_SIDE;
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        if (right < 0) return null;
        int width = right - left + 1, height = bottom - top + 1;
        List<ItemStack> cells = new ArrayList<>(width * height);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) cells.add(grid.getItem(x + y * GRID_SIDE));
        }
        return new Trimmed(CraftingInput.of(width, height, cells), left, top, width);
    }

    /** A trimmed grid and the offset that maps its cells back into the 3x3 grid. */
    private record Trimmed(CraftingInput input, int left, int top, int width) {
        int slot(int cell) {
            return (left + cell % width) + (top + cell / width) * GRID_SIDE;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index == RESULT_SLOT) {
            // One craft per shift-click: into the inventory, hotbar first.
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
            slot.onTake(player, before);
            return ItemStack.EMPTY;
        }
        if (index < INV_START) {
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, GRID_START, INV_START, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The grid goes back to the player; the result was only ever a preview.
        if (!player.level().isClientSide()) clearContainer(player, grid);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.FLETCHING_TABLE);
    }
}
