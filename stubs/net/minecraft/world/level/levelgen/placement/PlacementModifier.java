// Stand-in for Minecraft's class PlacementModifier: a rule that moves or filters where a placed feature goes.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    // Neutral: keeps the position as it is.
    public Stream<BlockPos> getPositions(Object context, RandomSource random, BlockPos pos) {
        return Stream.of(pos);
    }
}
