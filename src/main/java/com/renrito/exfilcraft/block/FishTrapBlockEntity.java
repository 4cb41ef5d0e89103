/*
 * Holds the fish trap's one item stack, saves it with the block and mirrors it to clients.
 * setItem, removeItem and clearContent all go through contentsChanged, which marks the entity
 * dirty and, on the server, sends a block update. Clients then receive the packet from
 * getUpdatePacket, built from getUpdateTag, which is the full saved content.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The fish trap's single slot: it holds either a fishing bait or what the bait caught. The
 * content is synced to clients so the renderer can show it.
 */
public class FishTrapBlockEntity extends BlockEntity implements Container {
    /**
     * Always one slot; any slot index other than 0 is out of range for the list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);

    public FishTrapBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FISH_TRAP.get(), pos, state);
    }

    /** True while the slot holds bait waiting for a catch. */
    public boolean isBaited() {
        // Only the item type is checked, so a stack of any count counts as bait; the block's use
        // path inserts one at a time.
        return items.get(0).is(ModItems.FISHING_BAIT.get());
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.get(0).isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Splits off up to the asked amount; an empty result means nothing changed, so no save or
        // packet follows.
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) contentsChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the stack without marking the entity dirty or sending an update, unlike
        // removeItem.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Replaces the stack outright, with no item or count check; the block uses this for both
        // bait and catches.
        items.set(slot, stack);
        contentsChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.set(0, ItemStack.EMPTY);
        contentsChanged();
    }

    // Saved and pushed to clients, so the rendered bait or catch follows the slot.
    private void contentsChanged() {
        setChanged();
        // level is null before the entity is placed in a world, and only the server pushes updates
        // to clients.
        if (level != null && !level.isClientSide()) {
            // Old and new state are the same, so only the entity data is resent, not a block
            // change.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A fresh list first, so a saved tag with no items leaves the slot empty rather than
        // keeping the previous stack.
        items = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(in, items);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full saved content, items included, so the rendered bait or catch
        // matches the server.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so each update carries the same data as the
        // initial sync.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
