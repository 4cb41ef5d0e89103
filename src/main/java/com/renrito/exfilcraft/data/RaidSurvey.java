/*
 * Immutable value holding an optional owner UUID, a list of surveyed chunk longs, a count of
 * unmapped chunks remaining and a list of phoenix longs. CODEC reads and writes it as stored data
 * and STREAM_CODEC as a byte stream, while EMPTY is the value with no owner and no entries.
 */
package com.renrito.exfilcraft.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Survey state: optional owner, surveyed chunks, remaining unmapped count and phoenix entries.
 */
public record RaidSurvey(Optional<UUID> owner, List<Long> chunks, int unmappedRemaining,
                         List<Long> phoenix) {

    public static final RaidSurvey EMPTY = new RaidSurvey(Optional.empty(), List.of(), 0, List.of());

    /**
     * chunks is the only required field, so input without it fails to decode, while the other
     * fields fall back to empty or 0.
     */
    public static final Codec<RaidSurvey> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(RaidSurvey::owner),
            Codec.LONG.listOf().fieldOf("chunks").forGetter(RaidSurvey::chunks),
            Codec.INT.optionalFieldOf("unmappedRemaining", 0).forGetter(RaidSurvey::unmappedRemaining),
            Codec.LONG.listOf().optionalFieldOf("phoenix", List.of()).forGetter(RaidSurvey::phoenix)
    ).apply(i, RaidSurvey::new));

    /**
     * Writes the four fields in this order with variable-length numbers, and reads them back in
     * the same order into the constructor.
     */
    public static final StreamCodec<ByteBuf, RaidSurvey> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), RaidSurvey::owner,
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), RaidSurvey::chunks,
                    ByteBufCodecs.VAR_INT, RaidSurvey::unmappedRemaining,
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), RaidSurvey::phoenix,
                    RaidSurvey::new);
}
