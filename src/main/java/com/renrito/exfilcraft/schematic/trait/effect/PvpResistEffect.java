/*
 * Supplies the player-versus-player resistance hook of TraitEffect from a tiered "reduction"
 * field; other hooks stay zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Reduces incoming damage from other players. */
public record PvpResistEffect(Tiered reduction) implements TraitEffect {
    public static final MapCodec<PvpResistEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("reduction").forGetter(PvpResistEffect::reduction)
            )
            .apply(i, PvpResistEffect::new));

    /**
     * Tier is clamped into the list, so for reduction [0.1, 0.2], tier 0 gives 0.1 and tier 5
     * gives 0.2.
     */
    @Override public double pvpResist(int tier) { return reduction.at(tier); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
