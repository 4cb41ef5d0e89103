package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-block extraction activator state. The arming countdown, close tick and tunnel flag are
 * saved with the block entity and synced to clients.
 */
public class ExtractionActivatorBlockEntity extends BlockEntity {
    /** Game tick at which arming will complete. -1 = not arming. */
    private long armEndTick = -1L;

    /** Total ticks the arming countdown was set to. */
    private int armTotalTicks = 0;

    /** Game tick at which this activator closes. -1 = not set. */
    private long closeTick = -1L;

    /** Whether this activator is a tunnel activator. */
    private boolean tunnel = false;

    public ExtractionActivatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXTRACTION_ACTIVATOR.get(), pos, state);
    }

    public void beginArming(long endTick, int totalTicks) {
        this.armEndTick = endTick;
        // Clamped to at least 1, so a zero or negative total is stored as 1. The total is 0 only
        // when not arming.
        this.armTotalTicks = Math.max(1, totalTicks);
        // setChanged only marks the entity for saving. Arming changes are not pushed to clients
        // here.
        setChanged();
    }

    public void clearArming() {
        this.armEndTick = -1L;
        this.armTotalTicks = 0;
        setChanged();
    }

    /** Sets the close tick and syncs it to clients. */
    public void setCloseTick(long tick) {
        // Skips marking dirty and resending a block update when the value is unchanged.
        if (this.closeTick == tick) return;
        this.closeTick = tick;
        setChanged();
        // Only the server sends the update. A client-side call just changes the local value.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Game tick at which this activator closes, or -1 if not set. */
    public long closeTick() {
        return closeTick;
    }

    public long armEndTick() {
        return armEndTick;
    }

    public int armTotalTicks() {
        return armTotalTicks;
    }

    /** Marks this activator as a tunnel activator. Idempotent. */
    public void setTunnel(boolean tunnel) {
        if (this.tunnel == tunnel) return;
        this.tunnel = tunnel;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // UPDATE_ALL also notifies neighbours, unlike setCloseTick, which only updates
            // clients.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** True if this activator is a tunnel activator. */
    public boolean isTunnel() {
        return tunnel;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // These keys must match the ones read in loadAdditional.
        out.putLong("armEnd", armEndTick);
        out.putInt("armTotal", armTotalTicks);
        out.putLong("closeTick", closeTick);
        out.putBoolean("tunnel", tunnel);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Defaults equal the field initialisers, so missing keys load as not arming, no close tick
        // and not a tunnel.
        this.armEndTick = in.getLongOr("armEnd", -1L);
        this.armTotalTicks = in.getIntOr("armTotal", 0);
        this.closeTick = in.getLongOr("closeTick", -1L);
        this.tunnel = in.getBooleanOr("tunnel", false);
    }

    /** Sync state to clients. */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Sends the same fields saveAdditional writes, so clients get all four values.
        return saveCustomOnly(provider);
    }
}
