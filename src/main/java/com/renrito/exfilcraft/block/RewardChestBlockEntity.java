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
 * Block-entity for {@link RewardChestBlock} that carries the open-per-player
 * contract. The {@code lootTable} and the {@code claimed} set are shared across
 * every viewer of this chest, but each player gets their own populated
 * inventory rolled the first time they open it. Once rolled, that inventory
 * persists like a normal chest's items.
 *
 * <p>Persistence shape:
 * <ul>
 *   <li>{@code lootTable} : string id, e.g. {@code exfilcraft:chests/tomb_reward}</li>
 *   <li>{@code eligible} : boolean set at place time; the chest refuses to
 *       open while it is false. Missing values load as true.</li>
 *   <li>{@code instances} : list of {@code {player, items}} pairs; {@code items}
 *       is a list of {@link ItemStack}s using {@code OPTIONAL_CODEC}.</li>
 *   <li>{@code claimed} : comma-joined UUID list of players who have already
 *       had their per-instance inventory rolled.</li>
 * </ul>
 */
public class RewardChestBlockEntity extends ChestBlockEntity implements LidChest {
    /**
     * 27 slots = 3 rows of 9, matching ChestMenu.threeRows.
     */
    public static final int SIZE = 27;

    /** {@code blockEvent} event id that keeps every client's open-count in sync. */
    private static final int EVENT_VIEWER_COUNT = 1;

    private record Instance(UUID player, List<ItemStack> items) {
        static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Instance::player),
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(Instance::items))
                .apply(i, Instance::new));
    }

    /**
     * Insertion order is kept so the saved instance list is in a stable order.
     */
    private final Map<UUID, NonNullList<ItemStack>> instances = new LinkedHashMap<>();
    private final Set<UUID> claimed = new LinkedHashSet<>();
    private String lootTable = "";
    /**
     * A fresh entity refuses to open until setEligible is called, but saved data without the key
     * loads as eligible.
     */
    private boolean eligible = false;

    /** How many viewers are in this chest; drives the animation and sounds. */
    private int openCount = 0;

    public RewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REWARD_CHEST.get(), pos, state);
    }

    public String lootTable() {
        return lootTable;
    }

    public void setLootTable(String id) {
        // Null becomes "", so saveAdditional's isEmpty check never sees null.
        this.lootTable = id == null ? "" : id;
        setChanged();
    }

    // -------- Viewer tracking / animation --------

    /** A player began viewing this chest. */
    public void viewerOpened() {
        bumpViewers(1);
    }

    /** A player stopped viewing this chest. */
    public void viewerClosed() {
        bumpViewers(-1);
    }

    private void bumpViewers(int delta) {
        // The count is kept on the server only; clients receive it through the block event.
        if (level == null || level.isClientSide()) return;
        // The count before clamping feeds the sound call. Clamping keeps an extra close from going
        // below zero (0 - 1 → 0).
        int before = openCount;
        openCount = Math.max(0, openCount + delta);
        broadcastViewers();
        LidChest.playViewerSound(level, worldPosition, getBlockState(), before, openCount);
        // A double chest animates as a single unit: keep the partner half's
        // count in step so both lids track the same viewer total.
        BlockState state = getBlockState();
        if (state.hasProperty(ChestBlock.TYPE) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partnerPos = worldPosition.relative(ChestBlock.getConnectedDirection(state));
            if (level.getBlockEntity(partnerPos) instanceof RewardChestBlockEntity partner) {
                // The partner's count is set directly rather than through its bumpViewers, so no
                // second sound plays and the two halves do not recurse.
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
            // The absolute count is sent, not a delta, so a missed event is corrected by the next
            // one.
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

    public boolean hasClaimed(UUID player) {
        return claimed.contains(player);
    }

    public void markClaimed(UUID player) {
        claimed.add(player);
        setChanged();
    }

    /**
     * Returns the per-player inventory, lazy-creating an empty (27-slot, all
     * EMPTY) entry the first time someone asks. The caller is responsible
     * for populating it from the loot table and persisting changes back via
     * {@link #setInstance(UUID, List)}.
     */
    public NonNullList<ItemStack> instanceFor(UUID player) {
        // This returns the live stored list; changes to it persist without setInstance but are not
        // marked changed.
        return instances.computeIfAbsent(player, p -> NonNullList.withSize(SIZE, ItemStack.EMPTY));
    }

    public void setInstance(UUID player, List<ItemStack> items) {
        // The list is always rebuilt at 27 slots: longer input is cut, shorter input is padded
        // with EMPTY.
        NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        for (int i = 0; i < SIZE && i < items.size(); i++) list.set(i, items.get(i));
        instances.put(player, list);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty id is not written and loads back as "".
        if (!lootTable.isEmpty()) out.putString("lootTable", lootTable);
        out.putBoolean("eligible", eligible);
        ValueOutput.TypedOutputList<Instance> list = out.list("instances", Instance.CODEC);
        for (Map.Entry<UUID, NonNullList<ItemStack>> e : instances.entrySet()) {
            // NonNullList holds no nulls, so List.copyOf cannot reject the entry.
            list.add(new Instance(e.getKey(), List.copyOf(e.getValue())));
        }
        // claimed: stored as a comma-joined string of UUIDs.
        out.putString("claimed", String.join(",",
                claimed.stream().map(UUID::toString).toList()));
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.lootTable = in.getStringOr("lootTable", "");
        // A missing key loads as true, unlike the false default of a new entity.
        this.eligible = in.getBooleanOr("eligible", true);
        instances.clear();
        for (Instance inst : in.listOrEmpty("instances", Instance.CODEC)) {
            NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            // Saved lists are padded or cut to 27 slots, like setInstance.
            for (int i = 0; i < SIZE && i < inst.items().size(); i++) list.set(i, inst.items().get(i));
            instances.put(inst.player(), list);
        }
        claimed.clear();
        String raw = in.getStringOr("claimed", "");
        if (!raw.isEmpty()) {
            for (String s : raw.split(",")) {
                if (s.isBlank()) continue;
                try {
                    // Entries that do not parse are dropped, and the rest of the claim set still
                    // loads.
                    claimed.add(UUID.fromString(s.trim()));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }
}
