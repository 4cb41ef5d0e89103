package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.SaguaroCactusBlock;
import com.renrito.exfilcraft.block.SaguaroCactusShape;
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
 * Saguaro cactus: a straight trunk with a root below it and one arm per
 * horizontal direction that hooks out and grows straight up again.
 * Each arm tip and the top of the trunk may bear a flower.
 */
public class SaguaroCactusFeature extends Feature<RuTreeConfig> {

    /**
     * The config codec is reused, so saguaro features are configured like other RuTreeConfig
     * features.
     */
    public SaguaroCactusFeature() { super(RuTreeConfig.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> ctx) {
        RuTreeConfig cfg = ctx.config();
        BlockPos pos = ctx.origin();
        RandomSource rng = ctx.random();
        WorldGenLevel level = ctx.level();
        // The trunk loops run 0..height inclusive, so the trunk is height + 1 blocks tall.
        int height = cfg.height(rng);
        BlockPos crown = pos.above(3);

        // Skip the site if another saguaro stands beside or diagonal to the
        // trunk three blocks up.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Together with its clockwise neighbour, each direction covers one orthogonal and one
            // diagonal cell, so all eight cells around the crown are tested.
            if (level.getBlockState(crown.relative(dir)).is(ModBlocks.SAGUARO_CACTUS.get())
                    || level.getBlockState(crown.relative(dir).relative(dir.getClockWise()))
                            .is(ModBlocks.SAGUARO_CACTUS.get())) {
                return false; // too close to another saguaro
            }
        }

        // Check the whole trunk column first, so a bad site never half-grows.
        BlockPos.MutableBlockPos chk = pos.mutable();
        // Only the trunk column is validated; arms and roots are checked block by block as they
        // are placed and may come out partial.
        for (int y = 0; y <= height; y++) {
            if (!RuGround.canBuildAt(level, chk)) return false;
            chk.move(Direction.UP);
        }

        BlockPos.MutableBlockPos cur = pos.mutable();
        for (int y = 0; y <= height; y++) {
            placeCactus(level, cur, rng, cfg, SaguaroCactusShape.UP_DOWN);
            if (y == 0) {
                placeRoot(level, cur, rng, cfg);
                // Arms are measured from the base, so the arm heights do not depend on the trunk
                // height.
                placeArms(level, cur.immutable(), rng, cfg);
            }
            if (y == height) {
                placeFlower(level, cur.above(), rng, cfg);  // crown flower
            }
            cur.move(Direction.UP);
        }
        return true;
    }

    /**
     * Arm: three or four blocks above the base, a horizontal piece next to the
     * trunk, a bend one block further out, two blocks running up and a
     * possible flower on top.
     */
    private void placeArms(WorldGenLevel level, BlockPos above, RandomSource rng,
                            RuTreeConfig cfg) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // This gives 3 or 4; each arm rolls its own value, so arms can sit at different
            // heights.
            int y = rng.nextInt(2) + 3;
            BlockPos corner = above.above(y).relative(dir);
            SaguaroCactusShape through = dir.getAxis() == Direction.Axis.X
                    ? SaguaroCactusShape.EAST_WEST
                    : SaguaroCactusShape.NORTH_SOUTH;
            // The bend connects back toward the trunk and upward, so an east arm's bend opens
            // west.
            SaguaroCactusShape corner_shape = switch (dir) {
                case EAST -> SaguaroCactusShape.WEST_UP;
                case WEST -> SaguaroCactusShape.EAST_UP;
                case NORTH -> SaguaroCactusShape.SOUTH_UP;
                default -> SaguaroCactusShape.NORTH_UP;
            };
            BlockPos endPos = corner.relative(dir);
            placeCactus(level, corner, rng, cfg, through);
            placeCactus(level, endPos, rng, cfg, corner_shape);
            placeCactus(level, endPos.above(), rng, cfg, SaguaroCactusShape.UP_DOWN);
            placeCactus(level, endPos.above(2), rng, cfg, SaguaroCactusShape.UP_DOWN);
            placeFlower(level, endPos.above(3), rng, cfg);
        }
    }

    private void placeCactus(WorldGenLevel level, BlockPos pos, RandomSource rng,
                              RuTreeConfig cfg, SaguaroCactusShape shape) {
        if (level.isOutsideBuildHeight(pos)) return;
        // When convertGrass returns true, no cactus is set here; the grass below is converted in
        // either case.
        if (!RuGround.convertGrass(level, pos)) {
            if (!RuGround.isReplaceable(level, pos)) return;
            level.setBlock(pos, cfg.trunkProvider().getState(level, rng, pos)
                            .trySetValue(SaguaroCactusBlock.SHAPE, shape), 2);
        }
        RuGround.convertGrassBelow(level, pos);
    }

    /**
     * Lays cactus downward from the base. Ends with hanging roots where
     * {@link RuGround#rootMouth} allows, and stops where the root may not
     * descend further.
     */
    private void placeRoot(WorldGenLevel level, BlockPos butt, RandomSource rng,
                            RuTreeConfig cfg) {
        int depth = rng.nextInt(2) + 4;  // 4 or 5
        BlockPos.MutableBlockPos chk = butt.mutable();
        // The loop starts at the base block itself and covers depth + 1 positions.
        for (int i = 0; i <= depth; i++) {
            if (RuGround.rootMouth(level, chk)) {
                level.setBlock(chk, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                return;
            }
            if (!RuGround.rootMayDescend(level, chk)) return;
            placeCactus(level, chk, rng, cfg, SaguaroCactusShape.UP_DOWN);
            chk.move(Direction.DOWN);
        }
    }

    private void placeFlower(WorldGenLevel level, BlockPos pos, RandomSource rng,
                              RuTreeConfig cfg) {
        if (level.isOutsideBuildHeight(pos)) return;
        // A flower goes only into replaceable space, with a one-in-four chance.
        if (level.getBlockState(pos).canBeReplaced() && rng.nextInt(4) == 0) {
            level.setBlock(pos, cfg.foliageProvider().getState(level, rng, pos), 2);
        }
    }
}
