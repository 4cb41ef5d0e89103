/*
 * Grows a small tree on top of the origin, with height + 1 logs stacked upward. Every cell of that
 * column is first checked with RuGround.canBuildAt. If any cell fails, nothing is placed and the
 * feature reports failure. Otherwise logs go in from the bottom up. The base log also starts a
 * root that runs downward, and the top log gets a leaf blob.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Places a thin trunk of {@code config.height() + 1} logs, with a root that
 * descends from the base (ending in hanging roots where it breaks through) and
 * a leaf blob at the top.
 */
public class TreeShrubFeature extends Feature<RuTreeConfig> {

    public TreeShrubFeature() { super(RuTreeConfig.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> ctx) {
        RuTreeConfig config = ctx.config();
        BlockPos origin = ctx.origin();
        RandomSource rand = ctx.random();
        WorldGenLevel level = ctx.level();

        // Height is drawn once and used by both loops. Because they run i from 0 to height
        // inclusive, a height of 3 covers origin.y through origin.y + 3, which is four cells.
        int height = config.height(rand);

        // Verify space
        BlockPos.MutableBlockPos test = origin.mutable();
        // The whole column is checked before any block is set, so a rejected spot leaves the world
        // unchanged.
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, test)) return false;
            test.move(Direction.UP);
        }

        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int i = 0; i <= height; i++) {
            placeLog(level, cursor, rand, config);
            // The root starts at the base cell itself, so its first step looks at the log that was
            // just placed.
            if (i == 0) placeRoot(level, cursor, rand, config);
            if (i == height) placeLeavesBlob(level, cursor, rand, config);
            cursor.move(Direction.UP);
        }

        return true;
    }

    /**
     * If RuGround.convertGrass reports true, no log is written here. Otherwise a log goes in only
     * when the cell is replaceable. In every case except out-of-height, the cell below is then
     * passed to convertGrassBelow. Flag 2 sends the change to clients.
     */
    private void placeLog(WorldGenLevel level, BlockPos pos, RandomSource rand, RuTreeConfig config) {
        if (level.isOutsideBuildHeight(pos)) return;
        if (!RuGround.convertGrass(level, pos)) {
            if (!RuGround.isReplaceable(level, pos)) return;
            level.setBlock(pos, config.trunkProvider().getState(level, rand, pos), 2);
        }
        RuGround.convertGrassBelow(level, pos);
    }

    private void placeRoot(WorldGenLevel level, BlockPos pos, RandomSource rand, RuTreeConfig config) {
        // The depth is 4 or 5. The loop is inclusive, so it covers up to 5 or 6 cells counting the
        // start.
        int depth = rand.nextInt(2) + 4;
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int i = 0; i <= depth; i++) {
            // The root ends at the first cell where rootMouth holds; hanging roots go there
            // instead of a log. It also stops as soon as rootMayDescend refuses.
            if (RuGround.rootMouth(level, cursor)) {
                level.setBlock(cursor, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                return;
            }
            if (!RuGround.rootMayDescend(level, cursor)) return;
            placeLog(level, cursor, rand, config);
            cursor.move(Direction.DOWN);
        }
    }

    private void placeLeavesBlob(WorldGenLevel level, BlockPos pos, RandomSource rand, RuTreeConfig config) {
        // The centre of the blob is the top trunk cell, so it only gets a leaf if that cell is
        // still replaceable.
        placeLeaf(level, pos, rand, config);
        placeLeaf(level, pos.north(), rand, config);
        placeLeaf(level, pos.south(), rand, config);
        placeLeaf(level, pos.east(), rand, config);
        placeLeaf(level, pos.west(), rand, config);
        placeLeaf(level, pos.above(), rand, config);
    }

    private void placeLeaf(WorldGenLevel level, BlockPos pos, RandomSource rand, RuTreeConfig config) {
        if (level.isOutsideBuildHeight(pos)) return;
        if (!level.getBlockState(pos).canBeReplaced()) return;
        BlockState leaf = config.foliageProvider().getState(level, rand, pos);
        // DISTANCE is forced to 1 on every leaf, whatever state the foliage provider returned.
        level.setBlock(pos, leaf.setValue(LeavesBlock.DISTANCE, 1), 2);
    }
}
