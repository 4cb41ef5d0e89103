/*
 * Stores the reward chest's per-player item lists, the set of players who have already claimed, an
 * eligibility flag and an optional loot table id, and writes all of them to disk and reads them
 * back. It also keeps a server-side count of open viewers, copies that count to a paired half, and
 * sends it to clients as a block event so the lid animation can follow it. Every stored list is
 * normalized to exactly 27 slots when it is set or loaded, so callers can index it without bounds
 * checks.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-player instance storage. Each player gets their own 3-row container keyed by UUID;
 * the first click rolls a fresh loot instance and stores it under that UUID. Items persist so a
 * player can leave and return without losing what the cache gave them.
 */
public class DeepDarkRewardChestBlockEntity extends ChestBlockEntity implements LidChest {

    /**
     * 27 slots is three rows of nine, the size ChestMenu.threeRows expects.
     */
    public static final int SIZE = 27;

    /**
     * Save format for one player's entry: the owner UUID and their item list, where empty stacks
     * are allowed.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion order is kept, so entries are saved in the order players first got a list.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    /**
     * Kept apart from instances because instanceFor can create a list without a claim; this set
     * alone decides whether a roll happens.
     */
    private final Set<UUID> claimed = new LinkedHashSet<>();
    private boolean eligible = false;
    /** Loot table id rolled into the instance on first open. Empty = inherit
     *  {@link DeepDarkRewardChestBlock#REWARD_LOOT}. */
    private String lootTableOverride = "";

    // ---- Lid-open animation state ---------------------------------------------------------------
    /** Server-side count of players currently holding an open lid container. */
    private int openCount = 0;
    /** Block event id sent to clients to keep openCount in sync for the animation. */
    private static final int EVENT_VIEWER_COUNT = 1;

    public DeepDarkRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEEP_DARK_REWARD_CHEST.get(), pos, state);
    }

    // ---- LidChest -----------------------------------------------------------------------------
    public void viewerOpened() { bumpViewers(+1); }

    /**
     * Called from stopOpen on the container; the count is clamped so an extra close cannot push it
     * below zero.
     */
    public void viewerClosed() { bumpViewers(-1); }

    /**
     * Runs only on the server. Example: a count of 1 with delta −1 becomes 0, and both 1 and 0 go
     * to playViewerSound. The partner half gets the same delta and broadcast but no second sound.
     */
    private void bumpViewers(int delta) {
        Level l = this.level;
        if (l == null || l.isClientSide()) return;

        int before = openCount;
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        LidChest.playViewerSound(l, worldPosition, getBlockState(), before, openCount);

        // Mirror onto a double-chest partner so both halves open together. Single chests
        // (TYPE=SINGLE) just stop here.
        BlockState state = getBlockState();
        // hasProperty guards against a state without TYPE before getValue reads it.
        if (!state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return;
        BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
        if (l.getBlockEntity(partnerPos) instanceof DeepDarkRewardChestBlockEntity partner) {
            partner.openCount = Math.max(0, partner.openCount + delta);
            partner.broadcastViewers();
        }
    }

    /**
     * Relies on level being non-null, which bumpViewers has already checked. Clients get the count
     * through triggerEvent.
     */
    private void broadcastViewers() {
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    @Override
    public int getOpenCount() { return openCount; }

    /**
     * On clients this takes the broadcast count as-is; any other event id goes to the vanilla
     * chest handling.
     */
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            this.openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    public boolean isEligible() { return eligible; }
    /**
     * setChanged makes sure the flag is saved.
     */
    public void setEligible(boolean value) { this.eligible = value; setChanged(); }

    /** Loot table override, or empty string to inherit the default REWARD_LOOT. */
    public String lootTableOverride() { return lootTableOverride; }
    /**
     * Null is stored as the empty string, which keeps the default table.
     */
    public void setLootTableOverride(String id) {
        this.lootTableOverride = id == null ? "" : id;
        setChanged();
    }

    public boolean hasClaimed(UUID player) { return claimed.contains(player); }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    /**
     * Returns the stored list itself, so changes to it change the saved contents. The first call
     * for a UUID stores 27 empty slots.
     */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    /**
     * Always builds a new 27-slot list: a longer input is cut off after slot 27, a shorter one is
     * padded with empty stacks, and nulls become empty stacks. For example, 5 stacks give 5 filled
     * slots and 22 empty ones.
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

    /**
     * The override is written only when it is non-empty; loading uses an empty string when the key
     * is missing.
     */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        if (!lootTableOverride.isEmpty()) out.putString("lootTableOverride", lootTableOverride);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // List.copyOf is safe here because the stored lists never hold null, which it would
            // reject.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    /**
     * Clears both collections first so data from a previous load is not kept. Each list read from
     * disk goes through setInstance and gets its 27-slot size.
     */
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        eligible = in.getBooleanOr("eligible", false);
        lootTableOverride = in.getStringOr("lootTableOverride", "");
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            setInstance(inst.owner(), inst.items());
        }
    }
}
