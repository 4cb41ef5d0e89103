/*
 * Grows a small Yellow Bioshroom from the origin: a vertical stem of two or three segments, with a
 * 3x3 cap layer on the block above the last segment. place moves a mutable cursor up through
 * placeStem and uses the final cursor position as the cap center. It refuses only when
 * RuGround.canBuildAt rejects the origin, and otherwise returns true even if some blocks were
 * skipped.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small Yellow Bioshroom: a short stem capped with a flat 3x3 layer of
 * Yellow Bioshroom Block.
 */
public class SmallYellowBioshroomFeature extends Feature<NoneFeatureConfiguration> {

    public SmallYellowBioshroomFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        if (!RuGround.canBuildAt(level, origin)) {
            return false;
        }

        // Without the extra segment the cap sits at origin+2; with it, at origin+3.
        BlockPos.MutableBlockPos cursor = origin.mutable();

        // Two stem segments
        placeStem(level, cursor);
        cursor.move(Direction.UP);
        placeStem(level, cursor);
        cursor.move(Direction.UP);

        // Rolls for a taller stem
        if (random.nextInt(3) == 0) {
            placeStem(level, cursor);
            cursor.move(Direction.UP);
        }

        // The cap, a 3x3 layer of cap blocks
        BlockState cap = ModBlocks.YELLOW_BIOSHROOM_BLOCK.get().defaultBlockState();
        BlockPos top = cursor.immutable();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos pos = top.offset(x, 0, z);
                // Cap cells outside the build height, or on blocks that cannot be replaced, are
                // left as they are, so a cap may be partial.
                if (!level.isOutsideBuildHeight(pos) && level.getBlockState(pos).canBeReplaced()) {
                    level.setBlock(pos, cap, 2);
                }
            }
        }
        return true;
    }

    /**
     * Skips positions outside the build height. When convertSubstrate reports true, that position
     * gets no stem and only convertSubstrateBelow runs. Otherwise the Y-aligned stem goes in only
     * on a replaceable block. The block below then also gets a stem, unless convertSubstrate
     * reports true for it or it is not replaceable.
     */
    private static void placeStem(WorldGenLevel level, BlockPos pos) {
        BlockState stem = ModBlocks.YELLOW_BIOSHROOM_STEM.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }
        if (RuGround.convertSubstrate(level, pos)) {
            RuGround.convertSubstrateBelow(level, pos);
            return;
        }
        if (!RuGround.isReplaceable(level, pos)) {
            return;
        }
        level.setBlock(pos, stem, 2);
        // Extend the stem one block downward where possible
        if (!RuGround.convertSubstrate(level, pos.below()) && RuGround.isReplaceable(level, pos.below())) {
            level.setBlock(pos.below(), stem, 2);
        }
    }
}
