// Stand-in for Minecraft's class TrunkPlacer: lays out a tree's trunk; placeTrunk is the subclass's code.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;

public abstract class TrunkPlacer {
    protected final int baseHeight;
    protected final int heightRandA;
    protected final int heightRandB;

    public TrunkPlacer(int baseHeight, int heightRandA, int heightRandB) {
        this.baseHeight = baseHeight;
        this.heightRandA = heightRandA;
        this.heightRandB = heightRandB;
    }

    protected TrunkPlacerType<?> type() {
        return null;
    }

    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level,
            BiConsumer<BlockPos, BlockState> blockSetter, RandomSource random, int freeTreeHeight, BlockPos pos,
            TreeConfiguration config) {
        // Empty here; in Minecraft this is abstract.
        return List.of();
    }

    public int getTreeHeight(RandomSource random) {
        return baseHeight + random.nextInt(heightRandA + 1) + random.nextInt(heightRandB + 1);
    }

    protected boolean placeLog(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
            RandomSource random, BlockPos pos, TreeConfiguration config) {
        return placeLog(level, blockSetter, random, pos, config, Function.identity());
    }

    protected boolean placeLog(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
            RandomSource random, BlockPos pos, TreeConfiguration config,
            Function<BlockState, BlockState> propertySetter) {
        // No position check here; Minecraft places the log only at a valid tree position and
        // otherwise returns false.
        blockSetter.accept(pos, propertySetter.apply(config.trunkProvider.getState(level, random, pos)));
        return true;
    }

    protected static void setDirtAt(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blockSetter,
            RandomSource random, BlockPos pos, TreeConfiguration config) {
        // Always sets dirt; Minecraft does so only under forceDirt or where the block is not dirt.
        blockSetter.accept(pos, config.dirtProvider.getState(level, random, pos));
    }
}
