/*
 * Grows one small shrub at the feature origin, after a single RuGround.canBuildAt check there. A
 * vertical cobalt-log stem of one to four blocks is built upward with a mutable cursor, and a
 * webbing crown is laid around the stem's top. Stems of height 3, and one in four of height 2,
 * then fork. The fork is built from that same cursor position: one sideways log, then two vertical
 * logs offset diagonally, and a second crown. All blocks are set with flag 2 and without neighbour
 * updates.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small cobalt shrub: a short cobalt-log stem topped with cobalt webbing, the taller ones
 * sometimes forking sideways into a second webbing crown.
 */
public class CobaltShrubFeature extends Feature<NoneFeatureConfiguration> {
    public CobaltShrubFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        // Only the origin is checked; the stem and fork cells rely on placeLog and placeLeaf
        // refusing occupied positions.
        if (!RuGround.canBuildAt(level, origin)) {
            return false;
        }

        BlockPos.MutableBlockPos cursor = origin.mutable();
        // The stem has height + 1 logs, from 1 to 4.
        int height = random.nextInt(4); // 0..3 above the ground
        Direction lean = switch (random.nextInt(4)) {
            case 0 -> Direction.EAST;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            default -> Direction.NORTH;
        };

        // The cursor moves up only between logs, so it ends on the top log. For height 2, logs go
        // at origin +0, +1 and +2, and the cursor stays at +2.
        for (int i = 0; i <= height; i++) {
            placeLog(level, cursor, Direction.Axis.Y);
            if (i < height) {
                cursor.move(Direction.UP);
            }
        }
        placeTop(level, cursor);

        // The fork is taken for every height-3 stem, for one in four height-2 stems, and never for
        // shorter ones.
        boolean gnarled = (height == 3) || (height == 2 && random.nextInt(4) == 0);
        if (gnarled) {
            // The fork runs one log along the lean with a horizontal axis. It then steps another
            // block out and one up, so its two upright logs sit two blocks out, at top +1 and +2,
            // and the second crown tops them.
            cursor.move(lean);
            placeLog(level, cursor, lean.getAxis());
            cursor.move(lean);
            cursor.move(Direction.UP);
            placeLog(level, cursor, Direction.Axis.Y);
            cursor.move(Direction.UP);
            placeLog(level, cursor, Direction.Axis.Y);
            placeTop(level, cursor);
        }
        return true;
    }

    /**
     * The crown covers 13 cells: four sides, four corners, four cells above the sides and one
     * straight above. Rotating each side clockwise reaches each corner once.
     */
    private void placeTop(WorldGenLevel level, BlockPos top) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            placeLeaf(level, top.relative(direction));
            placeLeaf(level, top.relative(direction).relative(direction.getClockWise()));
            placeLeaf(level, top.relative(direction).above());
        }
        placeLeaf(level, top.above());
    }

    private void placeLog(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }
        // Cobalt nylium under the target becomes blackstone rather than a log. The block below is
        // still processed afterwards.
        if (level.getBlockState(pos).is(ModBlocks.COBALT_NYLIUM.get())) {
            level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 2);
        } else if (RuGround.isReplaceable(level, pos)) {
            level.setBlock(pos, ModBlocks.COBALT_LOG.get().defaultBlockState()
                    .trySetValue(RotatedPillarBlock.AXIS, axis), 2);
        } else {
            // When the target is neither nylium nor replaceable, nothing is placed, and the block
            // below is left alone as well.
            return;
        }

        BlockPos below = pos.below();
        if (level.getBlockState(below).is(ModBlocks.COBALT_NYLIUM.get())) {
            level.setBlock(below, Blocks.BLACKSTONE.defaultBlockState(), 2);
        } else if (RuGround.isReplaceable(level, below) && !level.getBlockState(below).is(BlockTags.SUBSTRATE_OVERWORLD)) {
            level.setBlock(below, ModBlocks.COBALT_LOG.get().defaultBlockState()
                    .trySetValue(RotatedPillarBlock.AXIS, axis), 2);
        }
    }

    private void placeLeaf(WorldGenLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
            return;
        }
        // DISTANCE 1 is set only if the webbing has that property.
        level.setBlock(pos,
                ModBlocks.COBALT_WEBBING.get().defaultBlockState().trySetValue(LeavesBlock.DISTANCE, 1), 2);
    }
}
