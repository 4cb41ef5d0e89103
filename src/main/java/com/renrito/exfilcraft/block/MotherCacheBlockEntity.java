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

/** Stores a private inventory per player, the set of players who have claimed their reward, the
 *  eligibility flag and an optional loot table override. {@link #viewerOpened}/{@link #viewerClosed}
 *  keep a viewer count that drives the lid animation and sounds; the count is not saved. */
public class MotherCacheBlockEntity extends ChestBlockEntity implements LidChest {
    /** Slots in each player's instance. */
    public static final int SIZE = 27;

    /**
     * Save format for one player's instance. An empty slot is kept as an empty stack through
     * OPTIONAL_CODEC, so slot positions survive.
     */
    private record Instance(UUID owner, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Instance::owner),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items)
        ).apply(i, Instance::new));
    }

    /**
     * Insertion order keeps the saved instance and claim lists in first-claim order.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();
    /** Whether the cache may be opened; set to true when the block is placed. */
    private boolean eligible = false;
    /** Loot table id to roll instead of the default reward table. Empty = default table. */
    private String lootTableOverride = "";

    /**
     * Block event id that carries the viewer count to clients; triggerEvent handles it before the
     * parent class does.
     */
    private static final int EVENT_VIEWER_COUNT = 1;

    private int openCount = 0;

    public MotherCacheBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MOTHER_CACHE.get(), pos, state);
    }

    /** Called when a player opens or closes their instance menu. */
    public void viewerOpened() {
        bumpViewers(+1);
    }

    public void viewerClosed() {
        bumpViewers(-1);
    }

    private void bumpViewers(int delta) {
        // The count is changed only on the server; clients receive it through the block event.
        if (level == null || level.isClientSide()) return;
        int before = openCount;
        // Clamped at zero so an extra close cannot push the count negative.
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        LidChest.playViewerSound(level, worldPosition, getBlockState(), before, openCount);
        // Mirror the count on the other half so both lids of a double cache move together.
        BlockState state = getBlockState();
        // A single cache has no partner to mirror.
        if (!state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return;
        BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
        if (level.getBlockEntity(partnerPos) instanceof MotherCacheBlockEntity partner) {
            // The partner gets the same clamped delta and a broadcast but no sound, so each open
            // or close plays one sound.
            partner.openCount = Math.max(0, partner.openCount + delta);
            partner.broadcastViewers();
        }
    }

    private void broadcastViewers() {
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_VIEWER_COUNT, openCount);
    }

    @Override public int getOpenCount() { return openCount; }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_VIEWER_COUNT) {
            // The client takes the server's count as is rather than counting on its own.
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
        // Null is stored as empty, which means the default table.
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

    /** The player's instance, created empty on first access. */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        // The returned list is the stored one, so writes to it change the instance directly.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    /** Stores a copy of the items as the player's instance, padded or cut to {@link #SIZE} slots. */
    public void setInstance(UUID player, List<ItemStack> items) {
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        // Example: a 30-item list keeps its first 27 items, and a 5-item list is padded with 22
        // empty stacks. Null entries become empty stacks.
        for (int i = 0; i < SIZE && i < items.size(); i++) list.set(i, items.get(i) == null ? ItemStack.EMPTY : items.get(i));
        instances.put(player, list);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean("eligible", eligible);
        // Written only when set; loading defaults a missing key back to empty.
        if (!lootTableOverride.isEmpty()) out.putString("lootTableOverride", lootTableOverride);
        out.store("claimed", UUIDUtil.CODEC_SET, claimed);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // List.copyOf rejects nulls, which a NonNullList never holds.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A cache saved without the flag loads sealed.
        eligible = in.getBooleanOr("eligible", false);
        lootTableOverride = in.getStringOr("lootTableOverride", "");
        // Cleared first so a reload replaces the previous state rather than merging with it.
        claimed.clear();
        claimed.addAll(in.read("claimed", UUIDUtil.CODEC_SET).orElseGet(LinkedHashSet::new));
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            // Goes through setInstance so every loaded list is padded or cut to SIZE.
            setInstance(inst.owner(), inst.items());
        }
    }
}
