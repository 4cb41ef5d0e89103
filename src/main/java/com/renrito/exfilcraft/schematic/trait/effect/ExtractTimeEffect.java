/*
 * Supplies the extraction hook of TraitEffect from a tiered "seconds" field, converting to ticks;
 * every other hook stays zero.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.Tiered;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Shortens the extraction hold-to-channel. */
public record ExtractTimeEffect(Tiered seconds) implements TraitEffect {
    public static final MapCodec<ExtractTimeEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Tiered.CODEC.fieldOf("seconds").forGetter(ExtractTimeEffect::seconds)
            )
            .apply(i, ExtractTimeEffect::new));

    // Seconds to ticks (20 per second).
    @Override public int extractionTicksSaved(int tier) {
        // Scaling happens before rounding, so 1.25 seconds gives 25 ticks and 0.03 seconds gives
        // round(0.6) = 1 tick.
        return (int) Math.round(seconds.at(tier) * 20.0D);
    }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
