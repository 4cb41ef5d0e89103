package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One rescuable prisoner inside the active raid map: its position, entity
 * {@code type}, and whether it was authored into the map ({@code authored},
 * defaulting to {@code false} when absent from saved data).
 */
public record RescuePrisoner(int x, int y, int z, String type, boolean authored) {

    /**
     * Only authored is optional and defaults to false. A missing x, y, z or type fails decoding of
     * the entry.
     */
    public static final Codec<RescuePrisoner> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(RescuePrisoner::x),
            Codec.INT.fieldOf("y").forGetter(RescuePrisoner::y),
            Codec.INT.fieldOf("z").forGetter(RescuePrisoner::z),
            Codec.STRING.fieldOf("type").forGetter(RescuePrisoner::type),
            Codec.BOOL.optionalFieldOf("authored", false).forGetter(RescuePrisoner::authored)
    ).apply(i, RescuePrisoner::new));
}
