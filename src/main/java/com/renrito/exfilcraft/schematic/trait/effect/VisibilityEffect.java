/*
 * Supplies the visibility hook of TraitEffect from a tiered "reduction" field; every other hook
 * stays zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Reduces this player's visibility. */
public record VisibilityEffect(Tiered reduction) implements TraitEffect {
    public static final MapCodec<VisibilityEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("reduction").forGetter(VisibilityEffect::reduction)
            )
            .apply(i, VisibilityEffect::new));

    /**
     * For reduction [0.25, 0.5, 0.75], tier 2 gives 0.5; an empty list gives 0, so no reduction
     * applies.
     */
    @Override public double visibilityReduction(int tier) { return reduction.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
