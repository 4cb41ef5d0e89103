package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One Lobby Shop item: item id, price in player XP levels, stack size, and shop category. */
public record ShopItem(String item, int costLevels, int qty, String category) {

    /**
     * Only "item" and "cost_levels" are required. qty defaults to 1 and category to "raid_gear".
     * Any int decodes as a cost, including zero or negative.
     */
    public static final Codec<ShopItem> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("item").forGetter(ShopItem::item),
            Codec.INT.fieldOf("cost_levels").forGetter(ShopItem::costLevels),
            Codec.INT.optionalFieldOf("qty", 1).forGetter(ShopItem::qty),
            Codec.STRING.optionalFieldOf("category", "raid_gear").forGetter(ShopItem::category)
    ).apply(i, ShopItem::new));

    public static final JsonOverlayLoader<ShopItem> LOADER =
            new JsonOverlayLoader<>("shop", CODEC);
}
