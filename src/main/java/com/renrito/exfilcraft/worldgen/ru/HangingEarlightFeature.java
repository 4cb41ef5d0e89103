package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Hanging earlight: a few strands hanging from a cave ceiling near the origin, each a column of
 * plant blocks ending in the glowing head.
 */
public class HangingEarlightFeature extends Feature<NoneFeatureConfiguration> {
    /** How far up from the origin a ceiling is looked for. */
    private static final int CEILING_SEARCH = 12;

    public HangingEarlightFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        boolean placed = false;
        // Several tries in a small patch around the origin.
        for (int i = 0; i < 8; i++) {
            BlockPos start = origin.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
            BlockPos ceiling = findCeiling(level, start);
            if (ceiling != null) {
                placed |= hang(level, ceiling.below(), random);
            }
        }
        return placed;
    }

    /** The first solid block above an air run starting at {@code start}, or null. */
    private static BlockPos findCeiling(WorldGenLevel level, BlockPos start) {
        BlockPos.MutableBlockPos pos = start.mutable();
        for (int i = 0; i < CEILING_SEARCH; i++) {
            if (!level.isEmptyBlock(pos)) {
                return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.DOWN) ? pos.immutable() : null;
            }
            pos.move(Direction.UP);
        }
        return null;
    }

    /** One strand of 1 to 5 blocks down from {@code top}, stopping early at anything not air. */
    private static boolean hang(WorldGenLevel level, BlockPos top, RandomSource random) {
        if (!level.isEmptyBlock(top)) {
            return false;
        }
        int length = 1 + random.nextInt(5);
        BlockPos.MutableBlockPos pos = top.mutable();
        for (int i = 0; i < length; i++) {
            BlockPos below = pos.below();
            boolean last = i == length - 1 || !level.isEmptyBlock(below);
            BlockState state = last
                    // The head's age is drawn so some strands can still grow and others cannot.
                    ? ModBlocks.HANGING_EARLIGHT.get().defaultBlockState()
                            .trySetValue(GrowingPlantHeadBlock.AGE, random.nextInt(GrowingPlantHeadBlock.MAX_AGE + 1))
                    : ModBlocks.HANGING_EARLIGHT_PLANT.get().defaultBlockState();
            level.setBlock(pos, state, RuGround.FLAG);
            if (last) {
                break;
            }
            pos.move(Direction.DOWN);
        }
        return true;
    }
}
