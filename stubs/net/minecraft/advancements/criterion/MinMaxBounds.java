// Stand-in for Minecraft's interface MinMaxBounds: a range with an optional lower and upper end, as data files write it.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;

public interface MinMaxBounds<T extends Number> {
    Optional<T> min();

    Optional<T> max();

    /** A range of doubles: a bare number is an exact value, an object names "min" and/or "max". */
    record Doubles(Optional<Double> min, Optional<Double> max) implements MinMaxBounds<Double> {
        public static final Doubles ANY = new Doubles(Optional.empty(), Optional.empty());

        private static final Codec<Doubles> RANGE = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("min").forGetter(Doubles::min),
                Codec.DOUBLE.optionalFieldOf("max").forGetter(Doubles::max)
        ).apply(i, Doubles::new));

        public static final Codec<Doubles> CODEC = Codec.withAlternative(RANGE, Codec.DOUBLE,
                v -> new Doubles(Optional.of(v), Optional.of(v)));

        // Both ends are inclusive.
        public boolean matches(double value) {
            return min.map(m -> value >= m).orElse(true) && max.map(m -> value <= m).orElse(true);
        }
    }
}
