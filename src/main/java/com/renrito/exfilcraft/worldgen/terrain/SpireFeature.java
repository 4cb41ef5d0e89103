package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * End stone spire: a stack of overlapping balls, widest at the foot and narrowing to the top,
 * roughened by noise and dressed with the biome's cover. Each new ball sits at the origin and
 * pushes the stack built so far down, so the last ball added is the top.
 */
public class SpireFeature extends EndTerrainFeature {

    @Override
    protected boolean build(WorldGenLevel level, BlockPos at, RandomSource random, BoundingBox bounds) {
        SDF geometry = new SDFSphere().setRadius(TreeMath.randRange(4F, 5F, random)).setBlock(Blocks.END_STONE);
        // The foot ball is pushed down by each segment's radius; that sum is the spire's height
        // above its foot.
        float rise = 0;
        int steps = TreeMath.randRange(3, 6, random);
        for (int i = steps; i > 0; i--) {
            // Radii shrink toward the tip, e.g. 5.4 .. 6.9 at the foot to 1.3 .. 2.8 at the top.
            float start = i * 1.3F;
            float radius = TreeMath.randRange(start, start + 1.5F, random);
            geometry = addSegment(geometry, radius, random);
            rise += radius;
        }
        geometry = roughen(geometry, new OpenSimplexNoise(random.nextLong()));
        dress(geometry, EndSurface.dressingAt(level, at));
        // The fill starts at the top ball; the foot sinks two blocks into the ground.
        BlockPos top = at.above(Math.max(TreeMath.floor(rise) - 2, 0));
        geometry.setReplaceFunction(REPLACE).fillRecursive(level, top, bounds);
        return true;
    }

    /**
     * Puts a ball of the given radius at the origin on top of the stack, which is moved down by
     * that radius and shifted up to a block sideways so the spire leans a little.
     */
    protected SDF addSegment(SDF sdf, float radius, RandomSource random) {
        SDF below = new SDFTranslate()
                .setTranslate(TreeMath.randRange(-1F, 1F, random), -radius, TreeMath.randRange(-1F, 1F, random))
                .setSource(sdf);
        SDF ball = new SDFSphere().setRadius(radius).setBlock(Blocks.END_STONE);
        return new SDFUnion().setSourceA(ball).setSourceB(below);
    }

    /** Two octaves of noise so the balls read as weathered rock rather than beads. */
    protected SDF roughen(SDF sdf, OpenSimplexNoise noise) {
        return new SDFDisplacement().setFunction(v -> (float) (
                noise.eval(v.x() * 0.1, v.y() * 0.1, v.z() * 0.1) * 1.5
                        + noise.eval(v.x() * 0.3, v.y() * 0.3 + 50, v.z() * 0.3) * 0.5))
                .setSource(sdf);
    }

    /**
     * Blocks open to the sky take the cover, and the two below a cover block the padding stone;
     * deeper blocks keep the spire's own stone.
     */
    protected void dress(SDF sdf, EndSurface.Dress dress) {
        sdf.addPostProcess(info -> {
            if (info.getStateUp().isAir()) {
                return dress.cover();
            }
            for (int d = 2; d <= 3; d++) {
                BlockState above = info.getState(Direction.UP, d);
                if (above.isAir()) {
                    return dress.stone();
                }
            }
            return info.getState();
        });
    }
}
