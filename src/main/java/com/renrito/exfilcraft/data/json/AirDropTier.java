/*
 * Maps an air-drop tier to a loot-table id, loaded from the air_drops JSON folder.
 */
package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One air-drop tier → vanilla loot-table id. */
public record AirDropTier(int tier, String lootTable) {

    /**
     * Both keys are required, so a file missing either one fails to decode.
     */
    public static final Codec<AirDropTier> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(AirDropTier::tier),
            Codec.STRING.fieldOf("loot_table").forGetter(AirDropTier::lootTable)
    ).apply(i, AirDropTier::new));

    /**
     * Entries are keyed by file id rather than by tier, so two files can give the same tier.
     */
    public static final JsonOverlayLoader<AirDropTier> LOADER =
            new JsonOverlayLoader<>("air_drops", CODEC);
}
