/*
 * Holds the state behind a reward chest: whether it may be opened, an optional loot-table id, the
 * players who have claimed, and a 27-slot item list per player. The setters for eligibility,
 * override, claims and instances each call setChanged so the state is saved. saveAdditional and
 * loadAdditional store this state as a claimed UUID set and a list of owner-plus-items records. A
 * separate viewer count, raised and lowered by the block's per-player containers, is sent to
 * clients as a block event and mirrored onto the other half of a double chest.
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
 * Per-player instanced contents. The map is keyed by player UUID; each player's
 * instance is rolled once, on their first open, and tracked in the claimed set.
 */
public class VillageRewardChestBlockEntity extends ChestBlockEntity implements LidChest {

    /**
     * 27 slots, the size of a three-row chest menu; setInstance pads or cuts every list it stores
     * to this length.
     */
    public static final int SIZE = 27;

    /**
     * Serialized form of one map entry; OPTIONAL_CODEC keeps empty stacks, so slot positions
     * survive a save.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion-ordered, so instances are saved in the order each player's list was first created.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();
    /**
     * Starts false, so a chest opens for rewards only after setEligible(true), as the block's
     * placement does.
     */
    private boolean eligible = false;
    /** Empty means the block's default reward loot table is used. */
    private String lootTableOverride = "";

    public VillageRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VILLAGE_REWARD_CHEST.get(), pos, state);
    }

    // Block event that syncs the viewer count to clients for the lid animation.
    private static final int EVENT_VIEWER_COUNT = 1;
    /**
     * Counts open per-player containers on the server; on clients it holds the value from the last
     * event received.
     */
    private int openCount = 0;

    public void viewerOpened() {
        bumpViewers(1);
    }

    public void viewerClosed() {
        bumpViewers(-1);
    }

    private void bumpViewers(int delta) {
        // Counting runs only on the server, and clients learn the value through the block event.
        if (level == null || level.isClientSide()) return;
        int before = openCount;
        // Clamped at zero, so an extra close cannot push the count negative.
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        // The sound helper receives the count before and after this change, and it is called only
        // for this half, not for the partner.
        LidChest.playViewerSound(level, worldPosition, getBlockState(), before, openCount);
        // Keep the other half of a double chest in step so both lids move together.
        BlockState state = getBlockState();
        if (state.hasProperty(ChestBlock.TYPE) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
            if (level.getBlockEntity(partnerPos) instanceof VillageRewardChestBlockEntity partner) {
                // The partner is moved by the same delta, not set to this count, so each half
                // keeps its own tally.
                partner.openCount = Math.max(0, partner.openCount + delta);
                partner.broadcastViewers();
            }
        }
    }

    private void broadcastViewers() {
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    @Override
    public int getOpenCount() {
        return openCount;
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            // On the client, this adopts the count the server sent in broadcastViewers.
            openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean value) {
        this.eligible = value;
        setChanged();
    }

    public String lootTableOverride() {
        return lootTableOverride;
    }

    public void setLootTableOverride(String id) {
        // A null id is stored as empty, which means the default table is used.
        this.lootTableOverride = id == null ? "" : id;
        setChanged();
    }

    public boolean hasClaimed(UUID player) {
        return claimed.contains(player);
    }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    /** Live backing list for the player's instance; created empty on first access. */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    /**
     * Copies the items into a new SIZE list: shorter input is padded with empty stacks, anything
     * past index 26 is dropped, and null entries become empty.
     */
    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        for (int i = 0; i < SIZE && i < items.size(); i++) {
            ItemStack s = items.get(i);
            list.set(i, s == null ? ItemStack.EMPTY : s);
        }
        instances.put(player, list);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        // The key is left out when the override is empty, and loading reads a missing key back as
        // empty.
        if (!lootTableOverride.isEmpty()) out.putString("lootTableOverride", lootTableOverride);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // List.copyOf snapshots the slot list, so the record does not share the live map
            // entry.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.eligible = in.getBooleanOr("eligible", false);
        this.lootTableOverride = in.getStringOr("lootTableOverride", "");
        // Both collections are cleared first, so a load replaces any earlier state instead of
        // merging with it.
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Loading through setInstance normalizes every stored list to SIZE slots.
            setInstance(inst.owner(), inst.items());
        }
    }

}
