/*
 * Lists the boss entity-type ids that a bunker tier may spawn, loaded from the bunker_bosses JSON
 * folder.
 */
package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** One bunker tier → its spawnable bosses (entity-type ids). */
public record BunkerBossTier(int tier, List<String> entities) {

    /**
     * Both keys are required, and entities must be a JSON array of strings; an empty array still
     * decodes.
     */
    public static final Codec<BunkerBossTier> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(BunkerBossTier::tier),
            Codec.STRING.listOf().fieldOf("entities").forGetter(BunkerBossTier::entities)
    ).apply(i, BunkerBossTier::new));

    public static final JsonOverlayLoader<BunkerBossTier> LOADER =
            new JsonOverlayLoader<>("bunker_bosses", CODEC);
}
