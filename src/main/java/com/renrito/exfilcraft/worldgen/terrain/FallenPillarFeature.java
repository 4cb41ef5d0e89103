/*
 * Builds an upside-down obsidian column in End terrain. The base place() calls anchor() to pick a
 * random surface column in the chunk, then eligible(), then build(). build() wraps a cone shape in
 * an offset, noise displacement and a near-half-turn rotation, adds a moss post-process, and fills
 * the result within the write bounds, replacing only blocks REPLACE allows.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFRotation;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

public class FallenPillarFeature extends EndTerrainFeature {
    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // A random surface column in the chunk rather than the origin's own.
        return jitteredInChunk(level, origin, random);
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos at) {
        // Stricter than the default check: it tests a single block five below the anchor instead
        // of the pair at three and six, and it needs the anchor cell itself to be air.
        return at.getY() >= 10
                && EndSurface.isEndGround(level, at.below(5))
                && level.getBlockState(at).isAir();
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float size = TreeMath.randRange(20.0f, 40.0f, random);
        float baseRadius = TreeMath.randRange(2.0f, 4.0f, random);
        // Equal top and bottom radii make the cone a straight cylinder, with a radius between 2
        // and 4.
        SDF pillar = new SDFCappedCone()
                .setRadius1(baseRadius)
                .setRadius2(baseRadius)
                .setHeight(size * 0.5f)
                .setBlock(Blocks.OBSIDIAN);
        pillar = new SDFTranslate()
                .setTranslate(0, baseRadius * 0.5f - 2, 0)
                .setSource(pillar);

        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        pillar = new SDFDisplacement()
            .setFunction(v -> (float) (noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3) * 0.5))
            .setSource(pillar);

        // Tip the pillar over, close to upside down, around a random horizontal axis.
        Vector3f axis = TreeMath.randomHorizontal(random);
        // A Gaussian with a spread of 0.05 rad is added to pi, so most pillars land within a few
        // degrees of a half turn.
        float angle = (float) random.nextGaussian() * 0.05f + (float) Math.PI;
        pillar = new SDFRotation().setRotation(axis, angle).setSource(pillar);

        BlockState mossy = ModBlocks.MOSSY_OBSIDIAN.get().defaultBlockState();
        // A cell with air directly above becomes mossy obsidian when the draw exceeds 0.1, roughly
        // nine times in ten; every other cell keeps its state.
        pillar.addPostProcess(info -> info.getStateUp().isAir() && random.nextFloat() > 0.1f ? mossy : info.getState())
            .setReplaceFunction(REPLACE)
            .fillRecursive(level, origin, bounds);
        return true;
    }
}
