/*
 * Supplies the drop-level hook of TraitEffect from a tiered "levels" field; every other hook stays
 * zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Extra loot levels applied to drops, rounded to whole levels. */
public record BonusDropsEffect(Tiered levels) implements TraitEffect {
    public static final MapCodec<BonusDropsEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("levels").forGetter(BonusDropsEffect::levels)
            )
            .apply(i, BonusDropsEffect::new));

    /**
     * Math.round rounds half up and returns a long, narrowed here to int: 1.5 becomes 2, 1.4
     * becomes 1 and -1.5 becomes -1.
     */
    @Override public int bonusDropLevels(int tier) { return (int) Math.round(levels.at(tier)); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
