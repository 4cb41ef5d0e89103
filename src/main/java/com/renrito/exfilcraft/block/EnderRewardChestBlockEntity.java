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
 * Block entity for {@link EnderRewardChestBlock} — the stronghold reward chest.
 *
 * <p>Chest storage is <b>per player</b>, and it persists across re-opens: every player that has
 * opened this chest has their own private inventory instance, rolled once at their claim and kept
 * here afterward so re-opening the same chest preserves whatever they left behind. Each player
 * can claim the chest only once.
 */
public class EnderRewardChestBlockEntity extends ChestBlockEntity implements LidChest {

    /**
     * 27 slots make 3 rows of 9, the size the three-row chest menu expects.
     */
    public static final int SIZE = 27;

    /** One player's persisted instance, for codec serialisation. */
    private record Instance(UUID owner, List<ItemStack> items) {
        /**
         * OPTIONAL_CODEC accepts empty stacks, so empty slots keep their positions in the saved
         * list.
         */
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i
                .group(
                        UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                        ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items))
                .apply(i, Instance::new));
    }

    /** Per-player chest contents, keyed by the opener's UUID. Insertion-ordered so serialisation is deterministic. */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    /** Players who have already claimed (and so already had their instance rolled). */
    private final Set<UUID> claimed = new LinkedHashSet<>();
    /** Whether the chest hands out rewards; set for chests placed by {@link EnderRewardChestBlock#placeDouble}. */
    private boolean eligible = false;

    /** Number of players currently viewing this chest — see {@link #viewerOpened}. */
    private int openCount = 0;

    /** Block event id for a viewer-count sync — see {@link #triggerEvent}. */
    private static final int EVENT_VIEWER_COUNT = 1;

    public EnderRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENDER_REWARD_CHEST.get(), pos, state);
    }

    // --- Viewer count: the menu is opened by hand (see EnderRewardChestBlock#useWithoutItem), not
    // through vanilla chest use/close, so the lid needs its own count of viewers.

    public void viewerOpened() {
        bumpViewers(1);
    }

    public void viewerClosed() {
        bumpViewers(-1);
    }

    private void bumpViewers(int delta) {
        // Only the server counts viewers; clients receive the count through the block event.
        if (level == null || level.isClientSide()) return;
        int before = openCount;
        // The count is clamped at 0, so a close without a matching open cannot drive it negative.
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        // The sound helper gets the counts before and after the change.
        LidChest.playViewerSound(level, worldPosition, getBlockState(), before, openCount);

        // A double cache keeps both halves' counts in step, so both lids move together.
        BlockState state = getBlockState();
        if (!state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return;
        BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
        if (level.getBlockEntity(partnerPos) instanceof EnderRewardChestBlockEntity partner) {
            // The partner's count changes without a second sound, so a double cache plays one open
            // or close sound.
            partner.openCount = Math.max(0, partner.openCount + delta);
            partner.broadcastViewers();
        }
    }

    /** Tells clients (see {@link #triggerEvent}) how many viewers this chest now has. */
    private void broadcastViewers() {
        // The event parameter carries the count itself; two viewers send 2.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    @Override
    public int getOpenCount() {
        return openCount;
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            // The client takes the server's count as-is.
            openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // --- Eligibility / claims ------------------------------------------------------------------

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

    // --- Per-player instances ------------------------------------------------------------------

    /**
     * Returns {@code player}'s chest instance, creating an empty one if they have never opened this
     * chest. Mutating the returned list mutates the stored instance directly (same object).
     */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        // Just asking creates and stores an empty 27-slot instance, which is saved even if it is
        // never filled.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    /** Overwrite {@code player}'s stored instance with {@code items} (padded/truncated to {@link #SIZE}). */
    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // Slots past 27 are dropped and missing slots are left empty. Ten items leave 17 empty
        // slots, and thirty keep only the first 27.
        for (int slot = 0; slot < SIZE && slot < items.size(); slot++) {
            ItemStack s = items.get(slot);
            list.set(slot, s == null ? ItemStack.EMPTY : s);
        }
        // This stores a new list object. Lists obtained earlier from instanceFor are no longer the
        // stored ones.
        instances.put(player, list);
        setChanged();
    }

    // --- Persistence ---------------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        var list = out.list("instances", Instance.CODEC);
        for (var e : instances.entrySet()) {
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key loads as not eligible, so the cache stays sealed.
        eligible = in.getBooleanOr("eligible", false);
        // Both collections are cleared before reading, because loading can run on an entity that
        // already holds data.
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Loaded lists go through setInstance, so every instance is padded or truncated to
            // SIZE.
            setInstance(inst.owner(), inst.items());
        }
    }
}
