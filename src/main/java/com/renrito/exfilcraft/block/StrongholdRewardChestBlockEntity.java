/*
 * Block entity that stores, for each player UUID, a 27-slot item list, plus a separate set of
 * players who have claimed the chest. The chest blocks read a player's list with instanceFor,
 * replace it with setInstance and track claims with hasClaimed and markClaimed. Both mutators call
 * setChanged so the data is saved. Saving writes the claim set and one owner-plus-items record per
 * player, and loading rebuilds both from those.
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

/**
 * Data for the {@link StrongholdRewardChestBlock}.
 * Contains:
 * - The records of every player who has claimed it.
 * - Their generated items.
 */
public class StrongholdRewardChestBlockEntity extends BlockEntity {

    public static final int SIZE = 27;

    /**
     * Save record pairing an owner UUID with their items; OPTIONAL_CODEC accepts empty stacks, so
     * slot positions are kept.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion-ordered, so instances and claims are saved in the order players first appeared.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();

    public StrongholdRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STRONGHOLD_REWARD_CHEST.get(), pos, state);
    }

    public boolean hasClaimed(UUID player) {
        return claimed.contains(player);
    }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    public NonNullList<ItemStack> instanceFor(UUID player) {
        // On first access, creates and stores an empty 27-slot list. It returns the stored list
        // itself, so edits by callers change the held data without calling setChanged.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // Normalises to SIZE. A 30-item list keeps slots 0 to 26, a 5-item list leaves slots 5 to
        // 26 empty, and null entries become empty stacks.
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
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        claimed.clear();
        // Clearing first keeps stale entries from surviving a reload; a missing "claimed" value
        // loads as an empty set.
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Going through setInstance pads or truncates each saved list to SIZE.
            setInstance(inst.owner(), inst.items());
        }
    }
}
