// Stand-in for Minecraft's class IntProviders: codecs for IntProvider (a constant int or {min_inclusive,max_inclusive}).
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class IntProviders {
    /**
     * Takes a flat bounds map with no type field and no max-below-min check; Minecraft dispatches
     * map forms by type and rejects such ranges.
     */
    private static final Codec<IntProvider> UNIFORM = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min_inclusive").forGetter(IntProvider::getMinValue),
            Codec.INT.fieldOf("max_inclusive").forGetter(IntProvider::getMaxValue)
    ).apply(i, (a, b) -> (IntProvider) UniformInt.of(a, b)));

    // A plain int is a constant; {min_inclusive, max_inclusive} is uniform.
    public static final Codec<IntProvider> CODEC = Codec.either(Codec.INT, UNIFORM).xmap(
            e -> e.map(v -> (IntProvider) ConstantInt.of(v), p -> p),
            p -> p instanceof ConstantInt c ? Either.left(c.getValue()) : Either.right(p));
    public static final Codec<IntProvider> NON_NEGATIVE_CODEC = codec(0, Integer.MAX_VALUE);
    public static final Codec<IntProvider> POSITIVE_CODEC = codec(1, Integer.MAX_VALUE);

    private IntProviders() {
    }

    public static Codec<IntProvider> codec(int min, int max) {
        return CODEC.comapFlatMap(p -> p.getMinValue() >= min && p.getMaxValue() <= max ? DataResult.success(p)
                : DataResult.error(() -> "Value provider too low or high: " + p), p -> p);
    }
}
