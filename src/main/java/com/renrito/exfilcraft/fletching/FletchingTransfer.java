package com.renrito.exfilcraft.fletching;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

/**
 * What a fletching recipe's material carries forward into its product.
 */
public enum FletchingTransfer implements StringRepresentable {
    /** Nothing is carried forward. */
    NONE("none", 0),
    /** A potion is carried forward. */
    POTION("potion", 1);

    /** Stable string codec used for serialization. */
    public static final Codec<FletchingTransfer> CODEC =
            StringRepresentable.fromEnum(FletchingTransfer::values);

    /**
     * Stable ID-based stream codec, independent of enum ordinals. Out-of-range ids fall back to
     * {@link #NONE}.
     */
    public static final IntFunction<FletchingTransfer> BY_ID =
            ByIdMap.continuous(FletchingTransfer::id, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
    /**
     * The explicit id goes on the wire, so constants may be reordered. Ids must stay gap-free from
     * 0 for ByIdMap.continuous.
     */
    public static final StreamCodec<ByteBuf, FletchingTransfer> STREAM_CODEC =
            ByteBufCodecs.idMapper(BY_ID, FletchingTransfer::id);

    private final String name;
    private final int id;

    FletchingTransfer(final String name, final int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /**
     * Private, and read only through the codec method references above.
     */
    private int id() {
        return this.id;
    }
}
