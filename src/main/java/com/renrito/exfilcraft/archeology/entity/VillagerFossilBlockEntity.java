package com.renrito.exfilcraft.archeology.entity;

import com.renrito.exfilcraft.archeology.block.VillagerFossilBlock;
import com.renrito.exfilcraft.archeology.screen.FossilInventoryMenu;
import com.renrito.exfilcraft.registry.ModArcheologyBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The villager fossil's row of items, shown in the {@link FossilInventoryMenu}. The first slot is
 * the item the fossil holds out, so the contents are synced to clients for the renderer, which
 * also takes the fossil as the item's owner.
 */
public class VillagerFossilBlockEntity extends BaseContainerBlockEntity implements ItemOwner {
    /** One row of slots. */
    public static final int SLOTS = 9;

    private static final Component DEFAULT_NAME = Component.translatable("container.exfilcraft.villager_fossil");

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public VillagerFossilBlockEntity(BlockPos pos, BlockState state) {
        super(ModArcheologyBlockEntities.VILLAGER_FOSSIL.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> list) {
        this.items = list;
    }

    @Override
    protected Component getDefaultName() {
        return DEFAULT_NAME;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new FossilInventoryMenu(containerId, inventory, this);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // The held item is drawn on clients, so every change is sent out.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The fossil faces out along its FACING; the held item turns with it. */
    @Override
    public float getVisualRotationYInDegrees() {
        BlockState state = getBlockState();
        return state.hasProperty(VillagerFossilBlock.FACING) ? state.getValue(VillagerFossilBlock.FACING).toYRot() : 0.0F;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
