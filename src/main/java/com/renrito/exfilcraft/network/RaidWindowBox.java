/*
 * Describes a square window in block coordinates by its centre and half extent, with one codec for
 * saved data and one for the network.
 */
package com.renrito.exfilcraft.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The raid window box: centre and half extent in blocks.
 * A {@code halfBlocks} of 0 or less means "no window".
 */
public record RaidWindowBox(int centerX, int centerZ, int halfBlocks) {
    public static final RaidWindowBox NONE = new RaidWindowBox(0, 0, 0);

    /**
     * A zero or negative half extent, NONE included, counts as no window.
     */
    public boolean present() {
        return this.halfBlocks > 0;
    }

    /**
     * The saved form uses the keys x, z and half.
     */
    public static final Codec<RaidWindowBox> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(RaidWindowBox::centerX),
            Codec.INT.fieldOf("z").forGetter(RaidWindowBox::centerZ),
            Codec.INT.fieldOf("half").forGetter(RaidWindowBox::halfBlocks))
            .apply(i, RaidWindowBox::new));

    /**
     * Centres go as fixed four-byte ints, which take the same space for negative coordinates,
     * while the half extent goes as a varint.
     */
    public static final StreamCodec<ByteBuf, RaidWindowBox> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RaidWindowBox::centerX,
            ByteBufCodecs.INT, RaidWindowBox::centerZ,
            ByteBufCodecs.VAR_INT, RaidWindowBox::halfBlocks,
            RaidWindowBox::new);
}
