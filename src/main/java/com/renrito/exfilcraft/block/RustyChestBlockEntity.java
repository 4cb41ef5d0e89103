package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A standard chest container that also persists which player locked it, and
 * refuses {@link #canPlaceItem storing} and {@link #removeItem taking} items
 * while the chest is locked.
 */
public class RustyChestBlockEntity extends ChestBlockEntity {

    private @Nullable UUID lockerUuid;
    private @Nullable String lockerName;

    public RustyChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUSTY_CHEST.get(), pos, state);
    }

    public @Nullable UUID getLockerUuid() {
        return lockerUuid;
    }

    public @Nullable String getLockerName() {
        return lockerName;
    }

    public void setLocker(UUID uuid, String name) {
        this.lockerUuid = uuid;
        this.lockerName = name;
        // Marks the chunk dirty so the new locker is saved.
        setChanged();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.exfilcraft.rusty_chest");
    }

    // --- Persist the locker UUID and name across saves / chunk unloads -----

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The name is only written together with a UUID. A name without a UUID is not saved.
        if (lockerUuid != null) {
            out.putString("lockerUuid", lockerUuid.toString());
            if (lockerName != null) {
                out.putString("lockerName", lockerName);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);

        // A missing key reads as "" and leaves no locker. A malformed UUID is also dropped, so the
        // chest is treated as locked by nobody in particular.
        String raw = in.getStringOr("lockerUuid", "");
        if (!raw.isEmpty()) {
            try {
                this.lockerUuid = UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
                this.lockerUuid = null;
            }
        } else {
            this.lockerUuid = null;
        }

        String name = in.getStringOr("lockerName", "");
        // An empty stored name becomes null, and lockerNameOf then falls back to its default.
        this.lockerName = name.isEmpty() ? null : name;
    }

    // --- Base-theft block --------------------------------------------------

    /** True while this chest or its pair is locked. */
    private boolean locked() {
        // With no level yet, the chest is never treated as locked. The lock is read live from
        // block state on each call.
        return level != null && RustyChestBlock.isLocked(level, this.worldPosition, getBlockState());
    }

    /** Allow putting items in only while the chest is unlocked. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Refused while either half of the pair is locked.
        return !locked() && super.canPlaceItem(slot, stack);
    }

    /** Allow taking items out only while the chest is unlocked. */
    @Override
    public ItemStack removeItem(int slot, int count) {
        // A locked chest answers as if the slot were empty and removes nothing.
        return locked() ? ItemStack.EMPTY : super.removeItem(slot, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // The no-update removal path gets the same guard.
        return locked() ? ItemStack.EMPTY : super.removeItemNoUpdate(slot);
    }
}
