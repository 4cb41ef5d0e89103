/*
 * Builds the boulders as signed distance shapes: one to three spheres, each squashed to three
 * quarters of its height and sunk by three tenths of its radius, joined by union and then
 * roughened by noise. The combined shape is filled outward from the block under the anchor, and a
 * post-process step turns blocks with air above them mossy.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A cluster of one to three squat obsidian boulders half sunk into the ground, mossy where open to
 * the sky.
 */
public class ObsidianBoulderFeature extends EndTerrainFeature {

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return jitteredInChunk(level, origin, random);
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        // Null only until the first ball is made; each later ball joins the running shape by
        // union.
        SDF boulders = null;
        int count = TreeMath.randRange(1, 3, random);
        for (int i = 0; i < count; i++) {
            float radius = TreeMath.randRange(2F, 4.5F, random);
            // The first boulder is centred on the anchor so the fill starts inside it.
            float x = i == 0 ? 0 : TreeMath.randRange(-radius, radius, random);
            float z = i == 0 ? 0 : TreeMath.randRange(-radius, radius, random);
            SDF ball = new SDFSphere().setRadius(radius).setBlock(Blocks.OBSIDIAN);
            // E.g. radius 4 reaches only 3 blocks from centre to top, and the source distance is
            // multiplied by 0.75.
            ball = new SDFScale3D().setScale(1F, 0.75F, 1F).setSource(ball);
            // E.g. radius 4 sinks the centre 1.2 blocks.
            ball = new SDFTranslate().setTranslate(x, -radius * 0.3F, z).setSource(ball);
            boulders = boulders == null ? ball : new SDFUnion().setSourceA(boulders).setSourceB(ball);
        }
        // Seeded from the feature's random, so the same seed gives the same roughness.
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        boulders = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.25, v.y() * 0.25, v.z() * 0.25) * 0.8F)
                .setSource(boulders);
        BlockState mossy = ModBlocks.MOSSY_OBSIDIAN.get().defaultBlockState();
        // Open tops go mossy three times in four; draws follow the fill order.
        boulders.addPostProcess(info -> info.getStateUp().isAir() && random.nextInt(4) != 0 ? mossy : info.getState())
                .setReplaceFunction(REPLACE)
                .fillRecursive(level, origin.below(), bounds);
        // Reports success however few blocks the fill placed.
        return true;
    }
}
