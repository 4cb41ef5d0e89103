// Stand-in for Minecraft's class ExtraCodecs: extra codecs (bounded ints).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = intRange(0, Integer.MAX_VALUE);
    public static final Codec<Integer> POSITIVE_INT = intRange(1, Integer.MAX_VALUE);
    public static final Codec<Float> NON_NEGATIVE_FLOAT = Codec.FLOAT.comapFlatMap(
            f -> f >= 0 ? DataResult.success(f) : DataResult.error(() -> "Value must be non-negative: " + f), f -> f);
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.comapFlatMap(
            f -> f > 0 ? DataResult.success(f) : DataResult.error(() -> "Value must be positive: " + f), f -> f);

    private ExtraCodecs() {
    }

    public static Codec<Integer> intRange(int min, int max) {
        return Codec.INT.comapFlatMap(i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"), i -> i);
    }
}
