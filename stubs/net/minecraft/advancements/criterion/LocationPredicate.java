// Stand-in for Minecraft's record LocationPredicate: a test on a place, by its coordinates and the block there.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Minecraft's LocationPredicate also tests biome, structure, dimension, light, fluid and sky
 * access; this stub tests only position and block.
 */
public record LocationPredicate(Optional<PositionPredicate> position, Optional<BlockPredicate> block) {
    public static final Codec<LocationPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            PositionPredicate.CODEC.optionalFieldOf("position").forGetter(LocationPredicate::position),
            BlockPredicate.CODEC.optionalFieldOf("block").forGetter(LocationPredicate::block)
    ).apply(i, LocationPredicate::new));

    public boolean matches(ServerLevel level, double x, double y, double z) {
        if (position.isPresent() && !position.get().matches(x, y, z)) return false;
        return block.map(b -> b.matches(level, BlockPos.containing(x, y, z))).orElse(true);
    }

    /** Bounds on each coordinate; an absent one lets any value through. */
    public record PositionPredicate(MinMaxBounds.Doubles x, MinMaxBounds.Doubles y, MinMaxBounds.Doubles z) {
        public static final Codec<PositionPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
                MinMaxBounds.Doubles.CODEC.optionalFieldOf("x", MinMaxBounds.Doubles.ANY).forGetter(PositionPredicate::x),
                MinMaxBounds.Doubles.CODEC.optionalFieldOf("y", MinMaxBounds.Doubles.ANY).forGetter(PositionPredicate::y),
                MinMaxBounds.Doubles.CODEC.optionalFieldOf("z", MinMaxBounds.Doubles.ANY).forGetter(PositionPredicate::z)
        ).apply(i, PositionPredicate::new));

        public boolean matches(double px, double py, double pz) {
            return x.matches(px) && y.matches(py) && z.matches(pz);
        }
    }
}
