package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Base logic for the giant bioshrooms, which grow up from the floor: roots, a straight
 * stem and a cap shaped by each variant.
 */
public abstract class GiantBioshroomFeature extends Feature<GiantBioshroomConfig> {

    protected GiantBioshroomFeature() {
        super(GiantBioshroomConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<GiantBioshroomConfig> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();
        GiantBioshroomConfig config = ctx.config();
        // It springs from the cave floor here.
        if (!level.getBlockState(origin).canBeReplaced()) return false;

        int stemHeight = config.height(random);
        // The height is rolled first so onBuild sees the same value the stem loop uses.
        onBuild(level, origin, random, config, stemHeight);
        placeRoots(level, origin, random, config);

        BlockPos.MutableBlockPos pos = origin.mutable();
        // Runs stemHeight + 1 layers, the top one at the cap centre.
        for (int y = 0; y <= stemHeight; y++) {
            // A fixed copy, because pos moves on after each layer.
            BlockPos spot = pos.immutable();
            // The cap goes down before the top layer's stem block, so placeStem there sees the
            // cap's blocks.
            if (y == stemHeight) placeCap(level, spot, random, config);
            decorateStem(level, spot, y, stemHeight, random, config);
            if (y < stemHeight || stemReachesCap()) placeStem(level, pos, random, config.stemProvider());
            pos.move(Direction.UP);
        }
        return true;
    }

    /**
     * Called once, with the position stemHeight blocks above the origin.
     */
    protected abstract void placeCap(WorldGenLevel level, BlockPos capCenter, RandomSource random, GiantBioshroomConfig config);

    /** Whether the stem runs clear through to the cap rather than ending below it. */
    protected abstract boolean stemReachesCap();

    /** Runs once before the roots and stem are placed. */
    protected void onBuild(WorldGenLevel level, BlockPos origin, RandomSource random, GiantBioshroomConfig config, int stemHeight) {
    }

    /** Runs once per stem layer. Variants override this to grow anything part-way up. */
    protected void decorateStem(WorldGenLevel level, BlockPos stemPos, int y, int stemHeight, RandomSource random, GiantBioshroomConfig config) {
    }

    /** Places a root beside the stem on each side, each with a one-in-five chance. */
    protected void placeRoots(WorldGenLevel level, BlockPos origin, RandomSource random, GiantBioshroomConfig config) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (random.nextInt(5) == 0) placeRoot(level, origin.relative(direction), random, config);
        }
    }

    /**
     * Goes down at most three cells from start. The first is always tried. A later cell stops the
     * root when the cell above did not become stem and this cell is replaceable, so the root
     * follows solid ground but not open space.
     */
    protected void placeRoot(WorldGenLevel level, BlockPos start, RandomSource random, GiantBioshroomConfig config) {
        BlockPos.MutableBlockPos pos = start.mutable();
        for (int i = 0; i <= 2; i++) {
            if (i > 0) {
                BlockState above = level.getBlockState(pos.above());
                BlockState stem = config.stemProvider().getState(level, random, pos.above());
                // Only the block is compared, so stem state variants still count as stem.
                if (!above.is(stem.getBlock()) && level.getBlockState(pos).canBeReplaced()) return;
            }
            placeStem(level, pos, random, config.stemProvider());
            pos.move(Direction.DOWN);
        }
    }

    protected static void placeStem(WorldGenLevel level, BlockPos pos, RandomSource random, BlockStateProvider provider) {
        if (level.isOutsideBuildHeight(pos)) return;
        // A cell that convertSubstrate handles gets no stem block, only the conversion below it.
        if (RuGround.convertSubstrate(level, pos)) {
            RuGround.convertSubstrateBelow(level, pos);
            return;
        }
        // An occupied cell is left as it is, and nothing below it is converted.
        if (!RuGround.isReplaceable(level, pos)) return;
        level.setBlock(pos, provider.getState(level, random, pos), 2);
        RuGround.convertSubstrateBelow(level, pos);
    }

    /**
     * Unlike placeStem, this never converts the ground.
     */
    protected static void placeCapBlock(WorldGenLevel level, BlockPos pos, RandomSource random, BlockStateProvider provider) {
        if (level.isOutsideBuildHeight(pos) || !RuGround.isReplaceable(level, pos)) return;
        level.setBlock(pos, provider.getState(level, random, pos), 2);
    }
}
