// Stand-in for Minecraft's class ChestBlockEntity: a chest's 27 slots and its opener count.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    protected int openCount;

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return 27;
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
        return Component.translatable("container.chest");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return net.minecraft.world.inventory.ChestMenu.threeRows(containerId, inventory, this);
    }

    @Override
    public void startOpen(ContainerUser user) {
        // Only counts here. Vanilla routes opening through its openers counter, which also plays
        // the open sound and swings the lid.
        openCount++;
    }

    @Override
    public void stopOpen(ContainerUser user) {
        if (openCount > 0) openCount--;
    }

    public int getOpenCount() {
        return openCount;
    }

    public static int getOpenCount(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? chest.getOpenCount() : 0;
    }

    public float getOpenNess(float partialTicks) {
        // Gives only 0 or 1 here, by whether anyone has the chest open. Vanilla eases the lid
        // angle between ticks using partialTicks.
        return openCount > 0 ? 1.0F : 0.0F;
    }

    /**
     * Empty here. Vanilla recounts the chest's current viewers.
     */
    public void recheckOpen() {
    }
}
