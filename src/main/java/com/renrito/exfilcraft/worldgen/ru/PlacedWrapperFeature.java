package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * A feature that places a PlacedFeature, so that a PlacedFeature may be the
 * body of another. The wrapped placed feature keeps its placement modifiers.
 */
public class PlacedWrapperFeature extends Feature<PlacedWrapperFeature.Config> {
	public record Config(Holder<PlacedFeature> feature) implements FeatureConfiguration {
		/**
		 * The field is named "feature". PlacedFeature.CODEC is a registry holder codec, so it
		 * takes either a registry id or an inline placed feature.
		 */
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(
			i -> i.group(PlacedFeature.CODEC.fieldOf("feature").forGetter(Config::feature))
				.apply(i, Config::new));
	}

	public PlacedWrapperFeature() {
		super(Config.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<Config> context) {
		// The inner placement modifiers run from this origin and share this random source. The
		// result is whether the inner feature placed anything.
		return context.config().feature().value()
			.place(context.level(), context.chunkGenerator(), context.random(), context.origin());
	}
}
