package com.renrito.exfilcraft.worldgen.ru;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * The sakura: a short trunk that splits into two to four branches leaning outward, each carrying
 * a broad, flat-bottomed blossom cloud.
 */
public class SakuraTreeFeature extends Feature<RuTreeConfig> {

    public SakuraTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos root = context.origin();
        int height = config.height(random);

        BlockPos.MutableBlockPos check = root.mutable();
        for (int i = 0; i < height; i++) {
            if (!RuGround.canBuildAt(level, check)) {
                return false;
            }
            check.move(Direction.UP);
        }
        for (int i = 0; i < height; i++) {
            RuGround.placeTrunk(level, root.above(i), random, config.trunkProvider(), Direction.Axis.Y);
        }

        BlockPos fork = root.above(height - 1);
        List<Direction> sides = Direction.Plane.HORIZONTAL.shuffledCopy(random);
        int branches = 2 + random.nextInt(3);
        for (int b = 0; b < branches && b < sides.size(); b++) {
            Direction side = sides.get(b);
            // Each branch steps out and up, 2 to 4 times, sometimes twice outward in a row.
            BlockPos pos = fork;
            int length = 2 + random.nextInt(3);
            for (int s = 0; s < length; s++) {
                pos = random.nextInt(3) == 0 ? pos.relative(side) : pos.relative(side).above();
                if (!RuGround.placeTrunk(level, pos, random, config.branchProvider(), side.getAxis())) {
                    break;
                }
            }
            blossom(level, pos, random, config);
        }
        // The fork keeps its own small cloud, so the middle of the crown is not bare.
        blossom(level, fork.above(), random, config);
        return true;
    }

    /** A cloud two layers thick: radius 3 at the branch tip, radius 2 above, corners rounded off. */
    private void blossom(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        for (int y = 0; y <= 1; y++) {
            int radius = 3 - y;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int reach = dx * dx + dz * dz;
                    // Cells on the rim are kept only half the time, which frays the outline.
                    if (reach > radius * radius || (reach > (radius - 1) * (radius - 1) + 1 && random.nextBoolean())) {
                        continue;
                    }
                    RuGround.placeLeaf(level, centre.offset(dx, y, dz), random, config.foliageProvider());
                }
            }
        }
    }
}
