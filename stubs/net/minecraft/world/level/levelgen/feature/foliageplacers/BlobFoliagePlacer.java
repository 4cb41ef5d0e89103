// Stand-in for Minecraft's class BlobFoliagePlacer: a foliage placer with a fixed foliage height.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class BlobFoliagePlacer extends FoliagePlacer {
    protected final int height;

    public BlobFoliagePlacer(IntProvider radius, IntProvider offset, int height) {
        super(radius, offset);
        this.height = height;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return null;
    }

    /**
     * Empty here, so no leaves are set, while Minecraft's lays layers of leaves around the
     * attachment.
     */
    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random,
            TreeConfiguration config, int treeHeight, FoliageAttachment attachment, int foliageHeight,
            int foliageRadius, int offset) {
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return height;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius,
            boolean doubleTrunk) {
        return false;
    }
}
