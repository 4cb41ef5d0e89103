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
 * Stone arch: a torus with big radius 10-20 and thickness 3-7 (outer radius capped at 23), stood upright at a random yaw and displaced by two noise octaves, with the fill area capped at 47 blocks a side.
 */
public class ArchFeature extends EndTerrainFeature {
    /** Big-radius range in blocks. */
    private static final float MIN_BIG_RADIUS = 10F;
    private static final float MAX_BIG_RADIUS = 20F;

    /** Thickness range in blocks. */
    private static final float MIN_THICKNESS = 3F;
    private static final float MAX_THICKNESS = 7F;

    /**
     * Limits big radius plus thickness. For example, big radius 20 with thickness 7 gives 27, so
     * the thickness drops to 3.
     */
    private static final float MAX_OUTER_RADIUS = 23F;

    /** Cubic bounds of the dig. */
    private static final float MAX_SIDE = 47F;

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // Snaps to offset 7,7 within the 16-block column. For example, x = 37 becomes 32 | 7 = 39.
        return EndSurface.onSurface(level, new BlockPos(origin.getX() & ~0xF | 7, 0, origin.getZ() & ~0xF | 7));
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        // Needs a height of at least 10 and End ground five blocks below the anchor.
        return origin.getY() >= 10 && EndSurface.isEndGround(level, origin.below(5));
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float bigRadius = TreeMath.randRange(MIN_BIG_RADIUS, MAX_BIG_RADIUS, random);
        float smallRadius = TreeMath.randRange(MIN_THICKNESS, MAX_THICKNESS, random);

        if (bigRadius + smallRadius > MAX_OUTER_RADIUS) {
            smallRadius = MAX_OUTER_RADIUS - bigRadius;
        }

        EndSurface.Dress dress = EndSurface.dressingAt(level, origin);

        SDF arch = new SDFTorus()
                .setBigRadius(bigRadius)
                .setSmallRadius(smallRadius)
                .setBlock(dress.stone().getBlock());

        // The random yaw, together with a quarter turn, stands the ring on its edge.
        arch = new SDFRotation().setRotation(TreeMath.randomHorizontal(random), Mth.HALF_PI).setSource(arch);

        // thickness term grows with distance from the rotated local y = bigRadius
        float thickness = smallRadius;
        // Seeded from the feature random, so the same random sequence repeats the same bumps.
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        arch = new SDFDisplacement()
                .setFunction(vec -> (float) (Math.abs(noise.eval(vec.x() * 0.1D, vec.y() * 0.1D, vec.z() * 0.1D)) * 3D
                        + Math.abs(noise.eval(vec.x() * 0.3D, vec.y() * 0.3D + 100D, vec.z() * 0.3D)) * 1.3F)
                        - thickness * Math.abs(1F - vec.y() / bigRadius))
                .setSource(arch);

        // blocks with air above get the surface cover
        arch.addPostProcess((info) -> info.getStateUp().isAir() ? dress.cover() : info.getState());

        // Adds 3 blocks per side for the noise bulge. For example, (20 + 3 + 3) * 2 = 52, which is
        // capped to 47.
        float side = Math.min((bigRadius + smallRadius + 3F) * 2F, MAX_SIDE);

        // The fill cube is centred on the middle of the anchor block.
        arch.setReplaceFunction(REPLACE).fillArea(level, origin, AABB.ofSize(Vec3.atCenterOf(origin), side, side, side), bounds);

        return true;
    }
}
