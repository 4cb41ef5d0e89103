package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The persisted position of a loot chest buried below the surface of a raid map.
 * See {@link BuriedCaches}.
 */
public record BuriedCache(int x, int y, int z) {

    /**
     * The keys "x", "y" and "z" are the saved field names. Renaming them stops existing saved
     * caches from decoding.
     */
    public static final Codec<BuriedCache> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(BuriedCache::x),
            Codec.INT.fieldOf("y").forGetter(BuriedCache::y),
            Codec.INT.fieldOf("z").forGetter(BuriedCache::z)
    ).apply(i, BuriedCache::new));
}
