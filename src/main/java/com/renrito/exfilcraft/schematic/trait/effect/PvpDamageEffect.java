/*
 * Supplies the player-versus-player damage hook of TraitEffect from a tiered "bonus" field; other
 * hooks stay zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Extra damage dealt to other players. */
public record PvpDamageEffect(Tiered bonus) implements TraitEffect {
    public static final MapCodec<PvpDamageEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("bonus").forGetter(PvpDamageEffect::bonus)
            )
            .apply(i, PvpDamageEffect::new));

    /**
     * A single number such as 3.0 applies unchanged at every tier; an empty list gives 0.
     */
    @Override public double pvpDamage(int tier) { return bonus.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
