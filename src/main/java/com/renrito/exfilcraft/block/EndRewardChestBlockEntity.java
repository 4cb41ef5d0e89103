/*
 * Holds the per-player reward state for one chest: one shared eligibility flag, the set of players
 * who have claimed, and a separate 27-slot item list per player UUID. The block reads and writes
 * this state through the eligibility, claim and instance accessors. All of it is saved and loaded
 * through a codec record per instance. A server-side viewer count drives the lid: open and close
 * calls change it, play the open or close sound, and send it to clients as a block event that
 * triggerEvent applies.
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

/**
 * Per-player instance chest. State is one shared eligibility flag, the set of players who
 * have claimed, and a UUID-keyed copy of all 27 slots for each player.
 */
public class EndRewardChestBlockEntity extends ChestBlockEntity implements LidChest {
    public static final int SIZE = 27;

    /**
     * Used only to encode and decode one player's slots in saved data.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion order is kept, so instances are written in the order players were first given one.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();
    private boolean eligible = false;
    /**
     * This block event id carries the viewer count as its parameter; other ids go to the
     * superclass.
     */
    private static final int EVENT_VIEWER_COUNT = 1;

    public EndRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.END_REWARD_CHEST.get(), pos, state);
    }

    // ---- Lid animation: the viewer count is tracked on the server and sent to clients
    // through a block event. ----------------------------------------------------------

    private int openCount = 0;

    public void viewerOpened() {
        bumpViewers(1);
    }

    public void viewerClosed() {
        bumpViewers(-1);
    }

    /** Updates the viewer count here and on the partner half of a double chest. */
    private void bumpViewers(int delta) {
        // The count only changes on the server. Clients learn it through the block event.
        if (level != null && !level.isClientSide()) {
            int before = openCount;
            // The count is clamped at zero, so an extra close cannot make it negative.
            openCount = Math.max(0, openCount + delta);
            broadcastViewers();
            // The sound is played only from this half, using the count before and after the
            // change. For example, 0→1 or 1→0 crossing between no viewers and some viewers.
            LidChest.playViewerSound(level, worldPosition, getBlockState(), before, openCount);
            BlockState state = getBlockState();
            // The partner half gets the same change so both lids of a double chest animate
            // together. No second sound is played for it.
            if (state.hasProperty(ChestBlock.TYPE) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
                if (level.getBlockEntity(partnerPos) instanceof EndRewardChestBlockEntity partner) {
                    partner.openCount = Math.max(0, partner.openCount + delta);
                    partner.broadcastViewers();
                }
            }
        }
    }

    private void broadcastViewers() {
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            // On the client this replaces the count with the server's value rather than adding to
            // it.
            openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    @Override
    public int getOpenCount() {
        return openCount;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean value) {
        eligible = value;
        setChanged();
    }

    public boolean hasClaimed(UUID player) {
        return claimed.contains(player);
    }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    /** The player's instance contents, creating an empty one if none exists yet. Live reference —
     *  the container writes it back through {@link #setInstance}. */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // The result is normalised to exactly SIZE slots, with nulls turned into empty stacks. A
        // 30-item list keeps the first 27, and a 5-item list leaves slots 5 to 26 empty.
        for (int i = 0; i < SIZE && i < items.size(); i++) list.set(i, items.get(i) == null ? ItemStack.EMPTY : items.get(i));
        instances.put(player, list);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        // Each instance is written with an immutable copy of its slots, so empty slots are saved
        // too and keep their positions.
        for (var e : instances.entrySet()) list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        eligible = in.getBooleanOr("eligible", false);
        // Existing state is cleared before reading, so a load replaces the state rather than
        // merging with it. Missing keys give an ineligible chest with no claims.
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        // Loading goes through setInstance, so each saved list is brought back to exactly SIZE
        // slots.
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) setInstance(inst.owner(), inst.items());
    }
}
