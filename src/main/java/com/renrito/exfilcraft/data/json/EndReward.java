package com.renrito.exfilcraft.data.json;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * End reward quantities: End keys, Nether keys, whether a Dragon Egg is given,
 * Deep Dark keys and Dragon Hearts.
 * The items are chosen elsewhere; this record only holds the quantity knobs.
 */
public record EndReward(int endKeys, int netherKeys, boolean dragonEgg,
                        int deepDarkKeys, int dragonHearts) {

    /**
     * The defaults of 1 apply only when a datapack file omits those fields. With no file at all,
     * effective() supplies its own values instead.
     */
    public static final Codec<EndReward> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("end_keys").forGetter(EndReward::endKeys),
            Codec.INT.fieldOf("nether_keys").forGetter(EndReward::netherKeys),
            Codec.BOOL.fieldOf("dragon_egg").forGetter(EndReward::dragonEgg),
            Codec.INT.optionalFieldOf("deep_dark_keys", 1).forGetter(EndReward::deepDarkKeys),
            Codec.INT.optionalFieldOf("dragon_hearts", 1).forGetter(EndReward::dragonHearts)
    ).apply(i, EndReward::new));

    public static final JsonOverlayLoader<EndReward> LOADER =
            new JsonOverlayLoader<>("end_reward", CODEC);

    /** The first loaded datapack reward, else the built-in defaults. */
    public static EndReward effective() {
        // The values are in a HashMap, so with several files the "first" one follows hash order,
        // not file name.
        if (!LOADER.isEmpty()) return LOADER.values().values().iterator().next();
        // No datapack entry gives 1 End key, 1 Nether key, an egg, 0 Deep Dark keys and 4 Dragon
        // Hearts.
        return new EndReward(1, 1, true, 0, 4);
    }
}
