// Stand-in for Minecraft's class BaseContainerBlockEntity: a block entity holding a list of item stacks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    @Nullable
    private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract NonNullList<ItemStack> getItems();

    protected abstract void setItems(NonNullList<ItemStack> items);

    protected abstract Component getDefaultName();

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    public abstract int getContainerSize();

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory);
    }

    public Component getDisplayName() {
        return name != null ? name : getDefaultName();
    }

    public Component getName() {
        return getDisplayName();
    }

    @Nullable
    public Component getCustomName() {
        return name;
    }

    public void setCustomName(@Nullable Component name) {
        this.name = name;
    }

    public boolean hasCustomName() {
        return name != null;
    }

    // Removed from the level, the container drops what it holds.
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) Containers.dropContents(level, pos, this);
    }

    public boolean canOpen(Player player) {
        return true;
    }

    public boolean isEmpty() {
        for (ItemStack s : getItems()) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        return getItems().get(slot);
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItems().get(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(count);
        setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return s;
    }

    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        setChanged();
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public void clearContent() {
        getItems().clear();
    }

    public int getMaxStackSize() {
        return 64;
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    public void startOpen(ContainerUser user) {
    }

    public void stopOpen(ContainerUser user) {
    }
}
