/*
 * Block entity for a reward chest that keeps a separate 27-slot inventory for each player UUID,
 * along with a set of players who have claimed, an eligibility flag and an optional loot table id.
 * Viewer counting runs only on the server. Each change is sent as a block event that
 * `triggerEvent` applies on the receiving side, so `getOpenCount` reports the same value
 * everywhere. All of this state goes through `saveAdditional` and `loadAdditional`, and loading
 * rebuilds each inventory through `setInstance`.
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class TombRewardChestBlockEntity extends BlockEntity implements LidChest {
    public static final int SIZE = 27;

    /**
     * Block event id that carries the viewer count as its parameter; `triggerEvent` matches on it
     * and passes any other id to the superclass.
     */
    private static final int EVENT_VIEWER_COUNT = 1;

    /**
     * Saved form of one player's inventory; `OPTIONAL_CODEC` lets empty slots be written instead
     * of failing.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion order is kept, so `saveAdditional` writes instances in the order players were
     * first added.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();
    private boolean eligible = false;
    private String lootTableOverride = "";

    /**
     * On the server this is counted by `viewerOpened`/`viewerClosed`; on the receiving side of the
     * block event it is overwritten with the sent count.
     */
    private int openCount = 0;

    public TombRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TOMB_REWARD_CHEST.get(), pos, state);
    }

    public void viewerOpened() {
        // Clients never count locally; they only learn the count through `triggerEvent`.
        if (level == null || level.isClientSide()) return;
        openCount++;
        broadcastViewers();
    }

    public void viewerClosed() {
        if (level == null || level.isClientSide()) return;
        // Clamped so an unmatched close cannot go negative, e.g. a count of 0 stays 0.
        openCount = Math.max(0, openCount - 1);
        broadcastViewers();
    }

    private void broadcastViewers() {
        // Sends the current count as the event parameter, so receivers set an absolute value
        // rather than adding to one.
        level.blockEvent(worldPosition, getBlockState().getBlock(),
                EVENT_VIEWER_COUNT, openCount);
    }

    @Override
    public int getOpenCount() { return openCount; }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    public boolean isEligible() { return eligible; }

    public void setEligible(boolean value) {
        this.eligible = value;
        setChanged();
    }

    public String lootTableOverride() { return lootTableOverride; }

    public void setLootTableOverride(String id) {
        // Null becomes the empty string, which `saveAdditional` treats as "no override" and leaves
        // out of the saved data.
        this.lootTableOverride = id == null ? "" : id;
        setChanged();
    }

    public boolean hasClaimed(UUID player) { return claimed.contains(player); }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    public NonNullList<ItemStack> instanceFor(UUID player) {
        // Returns the stored list itself, creating and keeping an empty 27-slot list on first
        // access, so slot edits by callers change the stored inventory.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // Copies at most `SIZE` entries: a 30-item list keeps its first 27, and a 5-item list
        // leaves slots 5–26 empty; null entries become `EMPTY`.
        for (int slot = 0; slot < SIZE && slot < items.size(); slot++) {
            ItemStack s = items.get(slot);
            list.set(slot, s == null ? ItemStack.EMPTY : s);
        }
        instances.put(player, list);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        // An empty override is skipped here because loading falls back to "" when the key is
        // absent.
        if (!lootTableOverride.isEmpty()) out.putString("lootTableOverride", lootTableOverride);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // `List.copyOf` takes a snapshot of the slot list for the record being written.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        eligible = in.getBooleanOr("eligible", false);
        lootTableOverride = in.getStringOr("lootTableOverride", "");
        // Cleared first so that entries held before the load do not mix with the saved ones.
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Going through `setInstance` pads or truncates each saved list to exactly `SIZE`
            // slots.
            setInstance(inst.owner(), inst.items());
        }
    }
}
