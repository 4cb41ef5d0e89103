package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.TallHyacinthStockBlock;
import com.renrito.exfilcraft.block.TallHyacinthStockShape;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A vertical column of hyacinth stock growing up through water. The bottom
 * block is plain stock; each block placed above it, while there is water,
 * re-shapes the blocks beneath into a tapered profile.
 */
public class HyacinthStockFeature extends Feature<HyacinthStockConfig> {

    public HyacinthStockFeature() {
        super(HyacinthStockConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<HyacinthStockConfig> context) {
        HyacinthStockConfig config = context.config();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();

        // sizeVariation must be positive for nextInt. Height is minimumSize..minimumSize +
        // sizeVariation - 1, and the loop below can place height + 1 blocks.
        int height = random.nextInt(config.sizeVariation()) + config.minimumSize();

        if (!level.getBlockState(origin.below()).isFaceSturdy(level, origin, Direction.UP)) {
            return false;
        }

        BlockPos.MutableBlockPos placePos = origin.mutable();

        for (int i = 0; i <= height; i++) {
            // Growth stops at the first non-water block; this still returns true even when nothing
            // was placed.
            if (!level.getBlockState(placePos).is(Blocks.WATER)) {
                return true;
            }

            placePlant(level, placePos, random, config);
            placePos.move(Direction.UP);
        }

        return true;
    }

    /**
     * Places stock at {@code pos} and re-shapes the blocks below it. Over a
     * plain stock it becomes a tip on a base frustum; over a base frustum two
     * below, the column becomes base, frustum and tip; over a frustum two
     * below, that frustum becomes a middle piece under a frustum and tip.
     */
    private void placePlant(WorldGenLevel level, BlockPos pos, RandomSource random, HyacinthStockConfig config) {
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }

        if (!level.getBlockState(pos.below()).is(ModBlocks.TALL_HYACINTH_STOCK.get())) {
            set(level, config, random, pos, null);  // placed as a plain stock; reshaped below
        }

        // The three checks run in sequence, not as alternatives. With a provider giving the
        // default stock state, the column grows: plain; BASE_FRUSTUM, TIP; BASE, FRUSTUM, TIP;
        // BASE, MIDDLE, FRUSTUM, TIP; and each later block adds another MIDDLE.
        if (level.getBlockState(pos.below()) ==
                ModBlocks.TALL_HYACINTH_STOCK.get().defaultBlockState()) {
            set(level, config, random, pos,         TallHyacinthStockShape.TIP);
            set(level, config, random, pos.below(), TallHyacinthStockShape.BASE_FRUSTUM);
        }

        if (level.getBlockState(pos.below(2)) == shape(TallHyacinthStockShape.BASE_FRUSTUM)) {
            set(level, config, random, pos,         TallHyacinthStockShape.TIP);
            set(level, config, random, pos.below(), TallHyacinthStockShape.FRUSTUM);
            set(level, config, random, pos.below(2), TallHyacinthStockShape.BASE);
        }

        if (level.getBlockState(pos.below(2)) == shape(TallHyacinthStockShape.FRUSTUM)) {
            set(level, config, random, pos,         TallHyacinthStockShape.TIP);
            set(level, config, random, pos.below(), TallHyacinthStockShape.FRUSTUM);
            set(level, config, random, pos.below(2), TallHyacinthStockShape.MIDDLE);
        }
    }

    /**
     * Builds the exact state the checks above compare with ==.
     */
    private static BlockState shape(TallHyacinthStockShape value) {
        return ModBlocks.TALL_HYACINTH_STOCK.get().defaultBlockState()
                .setValue(TallHyacinthStockBlock.SHAPE, value);
    }

    private static void set(WorldGenLevel level, HyacinthStockConfig config, RandomSource random,
                            BlockPos pos, TallHyacinthStockShape value) {
        BlockState state = config.stockProvider().getState(level, random, pos);
        // A null shape keeps whatever shape the provider's state has.
        level.setBlock(pos, value == null ? state
                : state.setValue(TallHyacinthStockBlock.SHAPE, value), 2);
    }
}
