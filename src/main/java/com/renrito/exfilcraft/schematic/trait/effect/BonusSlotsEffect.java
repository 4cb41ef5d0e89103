/*
 * Supplies the slot hook of TraitEffect from a tiered "count" field; every other hook stays zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Grants extra inventory slots, rounded to a whole count. */
public record BonusSlotsEffect(Tiered count) implements TraitEffect {
    public static final MapCodec<BonusSlotsEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("count").forGetter(BonusSlotsEffect::count)
            )
            .apply(i, BonusSlotsEffect::new));

    /**
     * A tier value of 2.5 rounds to 3 slots, and an empty value list yields 0 slots.
     */
    @Override public int bonusSlots(int tier) { return (int) Math.round(count.at(tier)); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
