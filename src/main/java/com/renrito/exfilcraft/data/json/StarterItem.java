/*
 * Describes one starter-kit item grant, loaded from the starter_kit JSON folder.
 */
package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One starter-kit grant: an item id and a count. */
public record StarterItem(String item, int count) {

    /**
     * Only item is required; an omitted count decodes as 1, and nothing here checks its range.
     */
    public static final Codec<StarterItem> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("item").forGetter(StarterItem::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(StarterItem::count)
    ).apply(i, StarterItem::new));

    public static final JsonOverlayLoader<StarterItem> LOADER =
            new JsonOverlayLoader<>("starter_kit", CODEC);
}
