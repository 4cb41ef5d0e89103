// Stand-in for Minecraft's class ItemCombinerMenu: a two-or-three input, one result menu (anvil, smithing).
package net.minecraft.world.inventory;

import com.renrito.exfilcraft.mixin.ItemCombinerMenuAccessor;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements ItemCombinerMenuAccessor {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();
    private final int resultSlot;

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access,
            int inputCount) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        // Any change to the inputs asks for the result again.
        this.inputSlots = new SimpleContainer(inputCount) {
            @Override
            public void setChanged() {
                super.setChanged();
                slotsChanged(this);
            }
        };
        for (int i = 0; i < inputCount; i++) addSlot(new Slot(inputSlots, i, 27 + i * 49, 47));
        this.resultSlot = inputCount;
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return ItemCombinerMenu.this.mayPickup(player, hasItem());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public abstract void createResult();

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true in this stub, unlike Minecraft, which checks the block at the menu's
        // position and the player's reach.
        return true;
    }

    // The result (taken) and the inputs go to the inventory; the inventory fills the inputs.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        int inventory = resultSlot + 1;
        boolean ok = index <= resultSlot ? moveItemStackTo(stack, inventory, slots.size(), true)
                : moveItemStackTo(stack, 0, resultSlot, false);
        if (!ok) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        if (index == resultSlot) slot.onTake(player, moved);
        return moved;
    }

    // The inputs go back to the player as the menu closes.
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Clears even when the menu has no level access, unlike Minecraft, which clears only
        // through its access.
        clearContainer(player, inputSlots);
    }

    @Override
    public Container exfilcraft$inputSlots() {
        return inputSlots;
    }

    @Override
    public Player exfilcraft$player() {
        return player;
    }

    @Override
    public ResultContainer exfilcraft$resultSlots() {
        return resultSlots;
    }
}
