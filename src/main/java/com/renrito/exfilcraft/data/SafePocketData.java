package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player Safe Pocket state: which slots are bought and the items held in
 * them.
 */
public final class SafePocketData {

    /** Slot count — stable list size so the codec/stream shape never shifts. */
    public static final int MAX_SLOTS = 2;

    /**
     * The bought flags are independent of what the items list holds.
     */
    public boolean slotABought;
    public boolean slotBBought;

    /** The shelf — always exactly {@link #MAX_SLOTS} entries. An empty slot is
     *  an {@link ItemStack#EMPTY} entry, never a gap. */
    public final List<ItemStack> items;

    public SafePocketData() {
        this(false, false, defaultItems());
    }

    public SafePocketData(boolean slotABought, boolean slotBBought, List<ItemStack> items) {
        this.slotABought = slotABought;
        this.slotBBought = slotBBought;
        // Whatever length arrives from disk or the network, the list ends up exactly MAX_SLOTS
        // long.
        this.items = normalize(items);
    }

    /** Note: NOT {@code items.size()} — the entry count is pinned at
     *  {@link #MAX_SLOTS}; this counts bought slots. */
    public int unlockedCount() {
        return (this.slotABought ? 1 : 0) + (this.slotBBought ? 1 : 0);
    }

    private static List<ItemStack> defaultItems() {
        return new ArrayList<>(Collections.nCopies(MAX_SLOTS, ItemStack.EMPTY));
    }

    private static List<ItemStack> normalize(List<ItemStack> in) {
        List<ItemStack> out = defaultItems();
        // Extra entries are dropped and short lists are padded with EMPTY. For example, 3 entries
        // keep the first 2, and 1 entry gives [item, EMPTY].
        for (int i = 0; i < Math.min(in.size(), MAX_SLOTS); i++) {
            // A null entry becomes EMPTY, so the list never holds null.
            out.set(i, in.get(i) == null ? ItemStack.EMPTY : in.get(i));
        }
        return out;
    }

    /**
     * OPTIONAL_CODEC lets EMPTY entries round-trip. "items" itself is a required field.
     */
    public static final MapCodec<SafePocketData> MAP_CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.BOOL.optionalFieldOf("slotA", false).forGetter(d -> d.slotABought),
            Codec.BOOL.optionalFieldOf("slotB", false).forGetter(d -> d.slotBBought),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(d -> d.items)
            ).apply(inst, SafePocketData::new));

    /**
     * The pairs must follow the constructor's parameter order. The decoded list still passes
     * through normalize.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SafePocketData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, d -> d.slotABought,
            ByteBufCodecs.BOOL, d -> d.slotBBought,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), d -> d.items,
            SafePocketData::new);
}
