/*
 * Keeps a separate 27-slot inventory for each player UUID beside the chest's own contents, along
 * with a set of players who have claimed, an eligibility flag and an optional loot-table id. Each
 * setter marks the entity changed, and saveAdditional and loadAdditional carry all of these
 * alongside the inherited chest data. The lid is driven by a viewer count that viewerOpened and
 * viewerClosed change on the server only. The new count goes to clients as a block event, which
 * triggerEvent stores. For a double chest, the connected half's count moves by the same step.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class NetherChestBlockEntity extends ChestBlockEntity implements LidChest {

    /**
     * Slots per player inventory: setInstance cuts longer lists down to this size and pads shorter
     * ones with empty stacks.
     */
    public static final int SIZE = 27;

    /**
     * Saved form of one player's inventory. OPTIONAL_CODEC accepts empty stacks, so empty slots
     * keep their positions in the list.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion order is kept, so saved instances come out in the order players first got one.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    /**
     * A set, so marking the same player twice leaves one entry.
     */
    private final Set<UUID> claimed = new LinkedHashSet<>();
    private boolean eligible = true;
    /**
     * Empty means no override. It is never null, because the setter and load both map a missing
     * value to "".
     */
    private String lootTableOverride = "";

    // Open-viewer count for the lid animation.
    private static final int EVENT_VIEWER_COUNT = 1;
    /**
     * Clamped at zero on the server. On the client it is overwritten from the event parameter.
     */
    private int openCount = 0;

    public NetherChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NETHER_CHEST.get(), pos, state);
    }

    public void viewerOpened() {
        bumpViewers(+1);
    }

    public void viewerClosed() {
        bumpViewers(-1);
    }

    /**
     * Clamps before broadcasting: a close on a count of 0 leaves 0, not -1.
     */
    private void bumpViewers(int delta) {
        // Counts change only server-side; clients learn them through triggerEvent.
        if (level == null || level.isClientSide()) return;
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        // A double chest's lid is one animation; open/close both halves in step.
        BlockState state = getBlockState();
        // Single chests, or states without a chest type, have no partner to update.
        if (!state.hasProperty(ChestBlock.TYPE)
                || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return;
        BlockPos otherPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
        // The partner is changed directly rather than through its bumpViewers, which would call
        // back into this half without end.
        if (level.getBlockEntity(otherPos) instanceof NetherChestBlockEntity other) {
            other.openCount = Math.max(0, other.openCount + delta);
            other.broadcastViewers();
        }
    }

    private void broadcastViewers() {
        // The count rides as the event parameter, under the same id that triggerEvent checks.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    // LidChest: the current viewer count.
    @Override
    public int getOpenCount() {
        return openCount;
    }

    // Receives the synced viewer count on the client.
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            openCount = param;
            return true;
        }
        // Any other id goes to the chest's own event handling.
        return super.triggerEvent(id, param);
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean value) {
        this.eligible = value;
        this.setChanged();
    }

    public String lootTableOverride() {
        return lootTableOverride;
    }

    public void setLootTableOverride(String id) {
        // Null becomes "", so saveAdditional's isEmpty check never sees null.
        this.lootTableOverride = id == null ? "" : id;
        this.setChanged();
    }

    public boolean hasClaimed(UUID player) {
        return claimed.contains(player);
    }

    public void markClaimed(UUID player) {
        claimed.add(player);
        this.setChanged();
    }

    public NonNullList<ItemStack> instanceFor(UUID player) {
        // Creates and stores an empty 27-slot list the first time a player asks. It returns the
        // stored list itself, so edits go straight into that player's inventory.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    /**
     * Builds a fresh list, for example 30 items keeps the first 27, and 5 items leaves slots 5 to
     * 26 empty. Null entries become EMPTY, and any earlier list for the player is replaced.
     */
    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        for (int slot = 0; slot < SIZE && slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            list.set(slot, stack == null ? ItemStack.EMPTY : stack);
        }
        instances.put(player, list);
        this.setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        if (!lootTableOverride.isEmpty()) {
            out.putString("lootTableOverride", lootTableOverride);
        }
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // Snapshots the live list into an immutable copy for the record.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Absent keys fall back to the field defaults: eligible true, no override.
        this.eligible = in.getBooleanOr("eligible", true);
        this.lootTableOverride = in.getStringOr("lootTableOverride", "");
        // Cleared first, so loading onto an existing entity replaces its data rather than merging
        // into it.
        this.claimed.clear();
        this.claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        this.instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Routing through setInstance pads or truncates each saved list to SIZE.
            setInstance(inst.owner(), inst.items());
        }
    }
}
