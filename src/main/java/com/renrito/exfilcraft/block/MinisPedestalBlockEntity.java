package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the one mini item shown on a minis pedestal. The stack is saved and synced to clients,
 * where the renderer stands the mini's mob on the block.
 */
public class MinisPedestalBlockEntity extends BlockEntity {
    private ItemStack mini = ItemStack.EMPTY;

    public MinisPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINIS_PEDESTAL.get(), pos, state);
    }

    public boolean isEmpty() {
        return mini.isEmpty();
    }

    /** The displayed mini item; empty when nothing stands on the pedestal. */
    public ItemStack getMini() {
        return mini;
    }

    public void setMini(ItemStack stack) {
        this.mini = stack;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Takes the mini off the pedestal and returns it. */
    public ItemStack takeMini() {
        ItemStack taken = mini;
        setMini(ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A broken pedestal drops its mini rather than losing it.
        if (level != null && !mini.isEmpty()) Block.popResource(level, pos, mini);
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        if (!mini.isEmpty()) out.store("mini", ItemStack.CODEC, mini);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        mini = in.read("mini", ItemStack.CODEC).orElse(ItemStack.EMPTY);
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
