/*
 * Builds the stump as signed distance shapes: a capped cone with equal end radii makes a cylinder,
 * and an inverted flat ground, tilted about a random horizontal axis and raised into the upper
 * part of the column, is subtracted from it. Noise then roughens the result, and the fill from the
 * anchor turns blocks with air above them mossy four times in five.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFInvert;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFRotation;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFFlatland;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The stump of a broken obsidian pillar: a short column rooted in the ground, its top sheared off
 * along a tilted plane, roughened and mossy on its open faces.
 */
public class ObsidianPillarBasementFeature extends EndTerrainFeature {

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return jitteredInChunk(level, origin, random);
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(4F, 9F, random);
        float radius = TreeMath.randRange(2F, 3.5F, random);
        // A cylinder from 3 below the anchor up to the given height.
        SDF pillar = new SDFCappedCone().setRadius1(radius).setRadius2(radius).setHeight(height * 0.5F + 1.5F)
                .setBlock(Blocks.OBSIDIAN);
        // E.g. height 8: half-height 5.5 and centre 2.5, so the cylinder runs from 3 below the
        // anchor to 8 above it.
        pillar = new SDFTranslate().setTranslate(0, height * 0.5F - 1.5F, 0).setSource(pillar);

        // The break: everything above a plane through the top third, tilted up to about 30 degrees.
        SDF above = new SDFInvert().setSource(new SDFFlatland().setBlock(Blocks.AIR));
        // The tilt is 0 to 0.5 radians, just under 29 degrees.
        above = new SDFRotation().setRotation(TreeMath.randomHorizontal(random), TreeMath.randRange(0F, 0.5F, random))
                .setSource(above);
        // E.g. height 8 puts the cut plane 4.8 to 7.2 blocks up where it crosses the axis.
        above = new SDFTranslate().setTranslate(0, height * TreeMath.randRange(0.6F, 0.9F, random), 0).setSource(above);
        pillar = new SDFSubtraction().setSourceA(pillar).setSourceB(above);

        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        // Samples the noise at 0.3 per block and scales it by 0.5, a finer and shallower ripple
        // than a plain sample.
        pillar = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3) * 0.5F)
                .setSource(pillar);
        BlockState mossy = ModBlocks.MOSSY_OBSIDIAN.get().defaultBlockState();
        // The random draws follow the fill order, so the moss pattern depends on that order.
        pillar.addPostProcess(info -> info.getStateUp().isAir() && random.nextInt(5) != 0 ? mossy : info.getState())
                .setReplaceFunction(REPLACE)
                .fillRecursive(level, origin, bounds);
        return true;
    }
}
