package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFRotation;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFTorus;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A slender stone arch: a narrow ring (big radius 6-12, thickness 1.2-2.2) stood on edge at a
 * random yaw, half buried, with a light noise roughening; the buried half fills nothing but ground.
 */
public class ThinArchFeature extends EndTerrainFeature {

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return jitteredInChunk(level, origin, random);
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos at) {
        return at.getY() >= 10 && EndSurface.isEndGround(level, at.below(3));
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float bigRadius = TreeMath.randRange(6F, 12F, random);
        float smallRadius = TreeMath.randRange(1.2F, 2.2F, random);
        EndSurface.Dress dress = EndSurface.dressingAt(level, origin);

        SDF arch = new SDFTorus().setBigRadius(bigRadius).setSmallRadius(smallRadius)
                .setBlock(dress.stone().getBlock());
        // A quarter turn about a horizontal axis stands the ring on its edge.
        arch = new SDFRotation().setRotation(TreeMath.randomHorizontal(random), Mth.HALF_PI).setSource(arch);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        arch = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.2, v.y() * 0.2, v.z() * 0.2) * 0.6F)
                .setSource(arch);
        arch.addPostProcess(info -> info.getStateUp().isAir() ? dress.cover() : info.getState());

        // Big radius, thickness and noise on each side.
        float side = (bigRadius + smallRadius + 1F) * 2F;
        arch.setReplaceFunction(REPLACE)
                .fillArea(level, origin, AABB.ofSize(Vec3.atCenterOf(origin), side, side, side), bounds);
        return true;
    }
}
