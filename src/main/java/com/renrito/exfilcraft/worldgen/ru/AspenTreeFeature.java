package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * The aspen: a tall, bare, straight trunk with a narrow crown over its upper third, widest a
 * little below the top and tapering to a point.
 */
public class AspenTreeFeature extends Feature<RuTreeConfig> {

    public AspenTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos root = context.origin();
        int height = config.height(random);

        // The whole trunk column and the tip above it must be buildable.
        BlockPos.MutableBlockPos check = root.mutable();
        for (int i = 0; i <= height + 1; i++) {
            if (!RuGround.canBuildAt(level, check)) {
                return false;
            }
            check.move(Direction.UP);
        }

        for (int i = 0; i < height; i++) {
            RuGround.placeTrunk(level, root.above(i), random, config.trunkProvider(), Direction.Axis.Y);
        }

        // The crown covers the top third (at least three layers): radius 1 at the ends, 2 in the
        // middle with its corners left open.
        BlockPos top = root.above(height - 1);
        int crown = Math.max(3, height / 3);
        for (int y = -crown + 1; y <= 1; y++) {
            boolean wide = y < 0 && y > -crown + 1;
            int radius = wide ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    // Wide layers never keep corners; narrow layers keep each one time in four.
                    if (corner && (wide || random.nextInt(4) != 0)) {
                        continue;
                    }
                    RuGround.placeLeaf(level, top.offset(dx, y, dz), random, config.foliageProvider());
                }
            }
        }
        // A single leaf tip.
        RuGround.placeLeaf(level, top.above(2), random, config.foliageProvider());
        return true;
    }
}
