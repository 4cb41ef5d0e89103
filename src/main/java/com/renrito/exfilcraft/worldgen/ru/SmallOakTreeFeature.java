package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Draws the small oak: a vertical trunk with a short leafy limb out on
 * each side near the top, and a leaf crown around the trunk's top.
 */
public class SmallOakTreeFeature extends Feature<RuTreeConfig> {

    public SmallOakTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos root = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        int trunkHeight = config.height(random);

        // refuse the whole tree if any block of the trunk column can't be built
        BlockPos.MutableBlockPos trunkPos = root.mutable();
        // Only the trunk column is checked here, not the limbs or the crown. A height of 5 checks
        // six blocks, root to root + 5.
        for (int i = 0; i <= trunkHeight; i++) {
            if (!RuGround.canBuildAt(level, trunkPos)) {
                return false;
            }
            trunkPos.move(Direction.UP);
        }

        trunkPos = root.mutable();
        for (int i = 0; i <= trunkHeight; i++) {
            RuGround.placeTrunk(level, trunkPos, random, config.trunkProvider(), Direction.Axis.Y);
            if (i == trunkHeight) {
                // a limb out each side, one or two blocks below the top
                for (Direction face : Direction.Plane.HORIZONTAL) {
                    // Each side draws its own offset, so limbs can sit at different heights; with
                    // a height of 5 they land at root + 3 or root + 4.
                    placeLimb(level, trunkPos.below(random.nextInt(2) + 1), face, random, config);
                }
                // Limbs go in before the crown, so where the lowest crown layer meets a limb one
                // block below the top, the limb's wood is placed first.
                placeCrown(level, trunkPos.immutable(), random, config);
            }
            trunkPos.move(Direction.UP);
        }
        return true;
    }

    /**
     * One limb: a single horizontal block of wood beside the trunk, with
     * leaves above, below, in front of and beside it.
     */
    private void placeLimb(WorldGenLevel level, BlockPos start, Direction face, RandomSource random,
            RuTreeConfig config) {
        BlockPos end = start.relative(face);
        // The limb block lies along the side's horizontal axis instead of upright.
        RuGround.placeTrunk(level, end, random, config.trunkProvider(), face.getAxis());
        RuGround.placeLeaf(level, end.above(), random, config.foliageProvider());
        RuGround.placeLeaf(level, end.below(), random, config.foliageProvider());
        RuGround.placeLeaf(level, end.relative(face), random, config.foliageProvider());
        RuGround.placeLeaf(level, end.relative(face.getClockWise()), random, config.foliageProvider());
        RuGround.placeLeaf(level, end.relative(face.getCounterClockWise()), random, config.foliageProvider());
    }

    /**
     * The crown: a two-leaf spike above the top, and three plus-shaped
     * layers around it, the lowest with its corners filled in.
     */
    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        // a narrow spike on top
        RuGround.placeLeaf(level, top.above(3), random, config.foliageProvider());
        RuGround.placeLeaf(level, top.above(2), random, config.foliageProvider());

        // three plus-shaped layers from one below the top to one above
        for (int y = -1; y <= 1; y++) {
            BlockPos layer = top.above(y);
            RuGround.placeLeaf(level, layer, random, config.foliageProvider());
            for (Direction face : Direction.Plane.HORIZONTAL) {
                RuGround.placeLeaf(level, layer.relative(face), random, config.foliageProvider());
                if (y == -1) {
                    // the lowest layer also gets its corners
                    RuGround.placeLeaf(level, layer.relative(face).relative(face.getClockWise()), random,
                            config.foliageProvider());
                }
            }
        }
    }
}
