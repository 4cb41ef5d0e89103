/*
 * Builds an end-stone spire that hangs in the air above a column. It overrides place(), so the
 * base anchor and eligibility checks never run and build() is never reached. place() picks a
 * height from the ground, grows the shape from a sphere through addSegment calls, then roughens it
 * and dresses it with the biome's blocks. It then fills the shape within write bounds centred on
 * the raised origin.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class FloatingSpireFeature extends SpireFeature {
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos at = ctx.origin();
        // Over ground above Y 57 the hanging height follows the ground; otherwise it is a
        // random height between 64 and 192.
        int ground = EndSurface.surfaceY(level, at.getX(), at.getZ());
        // Example: ground at 60 draws a value from 60 to 120, which is halved to 30 to 60, and
        // adding 32 gives a height of 62 to 92.
        int y = ground > 57 ? TreeMath.floor(TreeMath.randRange(ground, ground * 2, random) * 0.5f + 32) : TreeMath.randRange(64, 192, random);
        BlockPos origin = at.atY(y);
        SDF geometry = new SDFSphere()
                .setRadius(TreeMath.randRange(2, 3, random))
                .setBlock(Blocks.END_STONE);
        int steps = TreeMath.randRange(3, 5, random);
        for (int i = 0; i < steps; i++) {
            float start = i * 1.3f + 2.5f;
            geometry = addSegment(geometry, TreeMath.randRange(start, start + 1.5f, random), random);
        }
        // This loop runs back down from steps-1 to 1. With steps 3, the ranges start at 2.5, 3.8,
        // 5.1, 5.1 and 3.8, so the largest start is used twice and the smallest only once.
        for (int i = steps - 1; i > 0; i--) {
            float start = i * 1.3f + 2.5f;
            geometry = addSegment(geometry, TreeMath.randRange(start, start + 1.5f, random), random);
        }
        geometry = roughen(geometry, new OpenSimplexNoise(random.nextLong()));
        BoundingBox bounds = writeBounds(level, origin);
        // The dressing is read at the original origin, not at the raised one.
        dress(geometry, EndSurface.dressingAt(level, at));
        geometry.setReplaceFunction(REPLACE)
        .fillRecursive(level, origin, bounds);
        return true;
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos at, RandomSource random, BoundingBox bounds) {
        throw new UnsupportedOperationException("FloatingSpireFeature builds from place(), which does not stand on ground");
    }
}
