/*
 * Supplies the silencing hook of TraitEffect from a "silences" list of noise ids; the same kinds
 * apply at every tier.
 */
package com.renrito.exfilcraft.schematic.trait.effect;

import com.renrito.exfilcraft.schematic.trait.NoiseKind;
import com.renrito.exfilcraft.schematic.trait.TraitEffect;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;

/** Silences a set of noise categories. */
public record NoiseEffect(List<NoiseKind> silences) implements TraitEffect {
    public static final MapCodec<NoiseEffect> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    NoiseKind.CODEC.listOf().fieldOf("silences").forGetter(NoiseEffect::silences)
            )
            .apply(i, NoiseEffect::new));

    /**
     * Set.copyOf collapses duplicate entries into an unmodifiable set and rejects null elements;
     * tier is ignored.
     */
    @Override public Set<NoiseKind> silences(int tier) { return Set.copyOf(silences); }
    @Override public MapCodec<? extends TraitEffect> codec() { return MAP_CODEC; }
}
