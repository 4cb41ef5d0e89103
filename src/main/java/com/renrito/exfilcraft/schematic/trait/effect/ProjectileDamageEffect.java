/*
 * Supplies the projectile damage hook of TraitEffect from a tiered "bonus" field; every other hook
 * stays zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Extra projectile damage. */
public record ProjectileDamageEffect(Tiered bonus) implements TraitEffect {
    /**
     * bonus accepts a bare number or a list; a one-element list is written back as a bare number.
     */
    public static final MapCodec<ProjectileDamageEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("bonus").forGetter(ProjectileDamageEffect::bonus)
            )
            .apply(i, ProjectileDamageEffect::new));

    /**
     * For bonus [0.5, 1.0, 2.0], tier 2 gives 1.0 and tier 7 gives 2.0.
     */
    @Override public double projectileDamage(int tier) { return bonus.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
