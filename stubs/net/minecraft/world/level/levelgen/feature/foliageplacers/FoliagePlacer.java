// Stand-in for Minecraft's class FoliagePlacer: lays out a tree's leaves; createFoliage is the subclass's code.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public abstract class FoliagePlacer {
    protected final IntProvider radius;
    protected final IntProvider offset;

    public FoliagePlacer(IntProvider radius, IntProvider offset) {
        this.radius = radius;
        this.offset = offset;
    }

    /**
     * Returns null here; in Minecraft this is abstract.
     */
    protected FoliagePlacerType<?> type() {
        return null;
    }

    // Entry point: samples the radius and offset, then hands over to the subclass's createFoliage.
    public void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
            int treeHeight, FoliageAttachment attachment, int foliageHeight, int foliageRadius) {
        createFoliage(level, setter, random, config, treeHeight, attachment, foliageHeight, foliageRadius,
                offset(random));
    }

    /**
     * Does nothing here, while in Minecraft it is abstract and each subclass must supply it.
     */
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random,
            TreeConfiguration config, int treeHeight, FoliageAttachment attachment, int foliageHeight,
            int foliageRadius, int offset) {
    }

    /**
     * Returns 0 here; Minecraft leaves it abstract for each placer to compute.
     */
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return 0;
    }

    public int foliageRadius(RandomSource random, int treeHeight) {
        return radius.sample(random);
    }

    private int offset(RandomSource random) {
        return offset.sample(random);
    }

    /**
     * Never skips here; in Minecraft it is abstract.
     */
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius,
            boolean doubleTrunk) {
        return false;
    }

    protected boolean shouldSkipLocationSigned(RandomSource random, int dx, int y, int dz, int currentRadius,
            boolean doubleTrunk) {
        return shouldSkipLocation(random, Math.abs(dx), y, Math.abs(dz), currentRadius, doubleTrunk);
    }

    public interface FoliageSetter {
        void set(BlockPos pos, BlockState state);

        boolean isSet(BlockPos pos);
    }

    public static final class FoliageAttachment {
        private final BlockPos pos;
        private final int radiusOffset;
        private final boolean doubleTrunk;

        public FoliageAttachment(BlockPos pos, int radiusOffset, boolean doubleTrunk) {
            this.pos = pos;
            this.radiusOffset = radiusOffset;
            this.doubleTrunk = doubleTrunk;
        }

        public BlockPos pos() {
            return pos;
        }

        public int radiusOffset() {
            return radiusOffset;
        }

        public boolean doubleTrunk() {
            return doubleTrunk;
        }
    }
}
