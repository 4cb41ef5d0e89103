package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A single stored world structure record. {@code kindOrdinal} is serialized as {@code "kind"};
 * {@code tier} defaults to 1. {@code lootTable} (serialized as {@code "loot"}) is an optional
 * table id, blank when unset.
 */
public record WorldStructure(int x, int y, int z, int kindOrdinal, int tier, String lootTable) {
    /**
     * A missing "tier" decodes to 1, not 0, and a missing "loot" decodes to "", which means no
     * table. The key "kind" feeds kindOrdinal, and group order must follow the constructor.
     */
    public static final Codec<WorldStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(WorldStructure::x),
            Codec.INT.fieldOf("y").forGetter(WorldStructure::y),
            Codec.INT.fieldOf("z").forGetter(WorldStructure::z),
            Codec.INT.fieldOf("kind").forGetter(WorldStructure::kindOrdinal),
            Codec.INT.optionalFieldOf("tier", 1).forGetter(WorldStructure::tier),
            Codec.STRING.optionalFieldOf("loot", "").forGetter(WorldStructure::lootTable)
            ).apply(i, WorldStructure::new));
}
