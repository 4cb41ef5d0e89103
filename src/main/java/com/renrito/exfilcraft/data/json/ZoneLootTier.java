/*
 * Maps a zone tier to a loot-table id, loaded from the zone_loot JSON folder.
 */
package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One zone tier → vanilla loot-table id. */
public record ZoneLootTier(int tier, String lootTable) {

    /**
     * Both keys are required, so a file missing either one fails to decode.
     */
    public static final Codec<ZoneLootTier> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(ZoneLootTier::tier),
            Codec.STRING.fieldOf("loot_table").forGetter(ZoneLootTier::lootTable)
    ).apply(i, ZoneLootTier::new));

    /**
     * Entries are keyed by file id rather than by tier, so two files can give the same tier.
     */
    public static final JsonOverlayLoader<ZoneLootTier> LOADER =
            new JsonOverlayLoader<>("zone_loot", CODEC);
}
