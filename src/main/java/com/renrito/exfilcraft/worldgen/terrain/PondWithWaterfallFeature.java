package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A small pond sunk into the ground with a rock stack on its rim; a water source on top of the
 * stack spills back down into the pond as a waterfall.
 */
public class PondWithWaterfallFeature extends EndTerrainFeature {

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return jitteredInChunk(level, origin, random);
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float radius = TreeMath.randRange(3F, 5F, random);
        EndSurface.Dress dress = EndSurface.dressingAt(level, origin);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());

        // The basin: a flattened ball whose centre is the top ground block, so the upper half is
        // open air and the lower half is carved out of the ground.
        SDF basin = new SDFSphere().setRadius(radius).setBlock(Blocks.WATER);
        basin = new SDFScale3D().setScale(1F, 0.5F, 1F).setSource(basin);
        basin = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3))
                .setSource(basin);
        BlockPos centre = origin.below();
        // Only cells at or below the ground top hold water; the open half stays air.
        basin.addPostProcess(info -> info.getPos().getY() > centre.getY() ? Blocks.AIR.defaultBlockState() : info.getState())
                .setReplaceFunction(REPLACE)
                .fillRecursive(level, centre, bounds);

        // The stack stands just outside the rim and drops its water toward the pond centre.
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int out = TreeMath.floor(radius) + 1;
        BlockPos foot = EndSurface.onSurface(level, origin.relative(side, out));
        int height = TreeMath.randRange(3, 6, random);
        BlockState stone = dress.stone();
        for (int y = 0; y < height; y++) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // The stack is a plus shape, except on the pond side of its top block where the
                // water spills.
                BlockPos pos = foot.above(y).relative(d);
                if (bounds.isInside(pos) && !(y == height - 1 && d == side.getOpposite())) {
                    TreeBlocks.setWithoutUpdate(level, pos, stone);
                }
            }
            if (bounds.isInside(foot.above(y))) {
                TreeBlocks.setWithoutUpdate(level, foot.above(y), y == height - 1 ? dress.cover() : stone);
            }
        }
        BlockPos spring = foot.above(height - 1).relative(side.getOpposite());
        if (bounds.isInside(spring)) {
            TreeBlocks.setWithoutUpdate(level, spring, Blocks.WATER.defaultBlockState());
            // Water placed during generation does not flow by itself until told to.
            level.scheduleTick(spring, Blocks.WATER.defaultBlockState().getFluidState().getType(), 0);
        }
        return true;
    }
}
