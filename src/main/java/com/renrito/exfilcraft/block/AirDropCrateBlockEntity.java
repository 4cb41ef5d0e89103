package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 27-slot loot crate used by air-drops.
 *
 * Tiering: "tier" is the beam-colour marker set by {@link #setTier(int)}; "lootTier" is
 * the crate's authoritative quality, which decides the key required. -1 = no tier.
 */
public class AirDropCrateBlockEntity extends BaseContainerBlockEntity {

    /**
     * 27 slots must match getContainerSize() and the three-row chest menu.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    /** Beam-colour marker carried by the in-world crate. -1 = unmarked. */
    private int tier = -1;
    /** Authoritative crate quality — survives the beam extinguishing. See {@link #setLockedTier}. */
    private int lootTier = -1;
    /** True once a keyed crate has been opened with the right Crate Key. Starts locked. */
    private boolean unlocked = false;
    /** True once the loot has been rolled into this crate. */
    private boolean filled = false;

    public AirDropCrateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIR_DROP_CRATE.get(), pos, state);
    }

    /** Beam colour tag (-1 = unmarked). The crate's actual quality is {@link #lootTier}. */
    public void setTier(int tier) {
        // A -1 call leaves lootTier alone, which is what lets extinguishBeam keep the quality.
        if (tier >= 0) lootTier = tier; // a real beam assignment also sets the authoritative tier
        // An unchanged beam tier skips the save and client sync.
        if (this.tier == tier) return;
        this.tier = tier;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 3 notifies neighbours and sends the change to clients, so the beam updates at
            // once.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Sets the crate's authoritative quality WITHOUT putting a beam on it. The loot tier
     * is what determines the key required — so it must survive an extinguished marker.
     */
    public void setLockedTier(int tierIndex) {
        // Negative values are ignored, so this can never clear an existing loot tier.
        if (tierIndex < 0) return;
        this.lootTier = tierIndex;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    /** Beam colour tag; -1 when no beam is active. Prefer {@link #keyTier()} for gameplay. */
    public int tier() {
        return tier;
    }

    /**
     * The KEY tier this crate requires: {@code lootTier + 1}, so T1 loot → key I,
     * T2 → key II, T3 → key III. Prefers the authoritative {@link #lootTier}, then falls
     * back to the block's own baked tier. A crate with neither returns 0.
     */
    public int keyTier() {
        // Example: lootTier 2 gives key tier 3.
        if (lootTier >= 0) return lootTier + 1;            // authoritative (survives extinguish)
        int fromBlock = ModBlocks.crateTierOf(getBlockState().getBlock());
        // A result of 0 makes denyLocked show the tierless message, and no key matches it.
        return fromBlock >= 0 ? fromBlock + 1 : 0;         // block fallback
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isFilled() {
        return filled;
    }

    public void markFilled() {
        // Filling is one-way. The flag is saved but not sent to clients.
        if (filled) return;
        filled = true;
        setChanged();
    }

    /** Marks the crate unlocked and syncs it to clients. */
    public void unlock() {
        if (unlocked) return;
        unlocked = true;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    /** Clears the beam tier so the marker goes dark; the loot tier is kept. */
    public void extinguishBeam() {
        setTier(-1);
    }

    @Override public int getContainerSize() { return 27; }
    @Override protected Component getDefaultName() {
        return Component.translatable("container.exfilcraft.air_drop_crate");
    }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> list) { this.items = list; }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory playerInv) {
        // Three rows of 9 cover exactly the 27 slots.
        return ChestMenu.threeRows(id, playerInv, this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
        out.putInt("tier", tier);
        out.putInt("lootTier", lootTier);
        out.putBoolean("unlocked", unlocked);
        out.putBoolean("filled", filled);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Reset first so slots missing from the save load as empty instead of keeping old stacks.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items);
        this.tier = in.getIntOr("tier", -1);
        // Saves without "lootTier": default it to the beam tier.
        this.lootTier = in.getIntOr("lootTier", this.tier);
        this.unlocked = in.getBooleanOr("unlocked", false);
        // Saves without a "filled" flag: a crate whose lootTier is already set is
        // treated as filled (won't double-scatter); an un-tiered crate defaults to not-filled.
        this.filled = in.getBooleanOr("filled", this.lootTier >= 0);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The update tag carries tier, lootTier and unlocked only. Items and filled stay
        // server-side, and contents reach players through the menu.
        CompoundTag tag = new CompoundTag();
        tag.putInt("tier", tier);
        tag.putInt("lootTier", lootTier);
        tag.putBoolean("unlocked", unlocked);
        return tag;
    }
}
