// Stand-in for Minecraft's class RootPlacer: lays out a tree's roots; placeRoots is the subclass's code.
package net.minecraft.world.level.levelgen.feature.rootplacers;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class RootPlacer {
    protected RootPlacer() {
    }

    /**
     * Returns null here; in Minecraft this is abstract.
     */
    protected RootPlacerType<?> type() {
        return null;
    }

    /**
     * Places nothing and returns false here; in Minecraft this is abstract.
     */
    public boolean placeRoots(WorldGenLevel level, BiConsumer<BlockPos, BlockState> rootSetter, RandomSource random,
            BlockPos pos, BlockPos trunkOrigin, TreeConfiguration config) {
        return false;
    }

    public BlockPos getTrunkOrigin(BlockPos pos, RandomSource random) {
        return pos;
    }
}
