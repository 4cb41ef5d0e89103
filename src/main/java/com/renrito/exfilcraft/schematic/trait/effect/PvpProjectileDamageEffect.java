/*
 * Supplies the player-versus-player projectile hook of TraitEffect from a tiered "bonus" field;
 * other hooks stay zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Extra projectile damage dealt to other players. */
public record PvpProjectileDamageEffect(Tiered bonus) implements TraitEffect {
    public static final MapCodec<PvpProjectileDamageEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("bonus").forGetter(PvpProjectileDamageEffect::bonus)
            )
            .apply(i, PvpProjectileDamageEffect::new));

    /**
     * The value is returned unrounded; for bonus [1.5, 2.25], tier 1 gives 1.5 and tiers 2 and
     * above give 2.25.
     */
    @Override public double pvpProjectileDamage(int tier) { return bonus.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
