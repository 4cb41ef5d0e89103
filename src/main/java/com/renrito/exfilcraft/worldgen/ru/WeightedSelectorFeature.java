/*
 * Picks one PlacedFeature from a configured list at random, in proportion to its weight, and runs
 * it at the same origin. The result of that placement is returned. The codec decodes each entry as
 * a feature holder plus a positive integer weight. An empty list places nothing.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Picks one placed feature from a weighted list and delegates to it.
 */
public class WeightedSelectorFeature extends Feature<WeightedSelectorFeature.Config> {

    public record Entry(Holder<PlacedFeature> data, int weight) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                PlacedFeature.CODEC.fieldOf("data").forGetter(Entry::data),
                ExtraCodecs.POSITIVE_INT.fieldOf("weight").forGetter(Entry::weight)
        ).apply(instance, Entry::new));
    }

    public record Config(List<Entry> features) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Entry.CODEC.listOf().fieldOf("features").forGetter(Config::features)
        ).apply(instance, Config::new));
    }

    public WeightedSelectorFeature() { super(Config.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        List<Entry> entries = ctx.config().features();
        // Returning early here also keeps nextInt from being called with a bound of 0.
        if (entries.isEmpty()) return false;

        int totalWeight = 0;
        for (Entry entry : entries) totalWeight += entry.weight();

        RandomSource rand = ctx.random();
        // The roll lies in 0 to total − 1, and each entry claims a run of values as long as its
        // weight. With weights 3 and 1, rolls 0–2 go negative on the first entry. A roll of 3
        // reaches 0 there and then −1 on the second entry.
        int roll = rand.nextInt(totalWeight);
        for (Entry entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                // The delegate receives the same RandomSource, level, generator and origin, so its
                // placement continues this feature's random sequence.
                return entry.data().value()
                        .place(ctx.level(), ctx.chunkGenerator(), rand, ctx.origin());
            }
        }
        // With decoded positive weights the loop has always returned by its last entry, so this
        // line is not reached.
        return false;
    }
}
