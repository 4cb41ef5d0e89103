/*
 * Supplies the area-blow hook of TraitEffect from a tiered "bonus" field, leaving every other hook
 * at its zero default.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Bonus to area blows. */
public record AreaBlowEffect(Tiered bonus) implements TraitEffect {
    public static final MapCodec<AreaBlowEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("bonus").forGetter(AreaBlowEffect::bonus)
            )
            .apply(i, AreaBlowEffect::new));

    /**
     * Tiers past the list's end reuse the last value; for bonus [1.0, 2.5], tier 3 gives 2.5 and
     * tier 0 gives 1.0.
     */
    @Override public double areaBlowBonus(int tier) { return bonus.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
