/*
 * Grows a leaning stem spline and builds the head from a cut, flattened dome joined with a flat
 * glowing disc. The head is noise-displaced as one shape and moved to the unrounded stem top. It
 * is then smoothly merged with the stem SDF and filled in one pass from the origin. Two
 * post-processes run during that fill: stem ends become bark, and open faces of the disc grow fur.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.EndFurBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSmoothUnion;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Mossy glowshroom: a leaning stem under a domed cap, with a glowing hymenophore disc below the cap
 * and mossy fur hanging from the disc.
 */
public class MossyGlowshroomFeature extends EndTreeFeature {

    /** Fur hangs from the sides and underside of the hymenophore, never on top. */
    private static final Direction[] FUR_SIDES = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN};

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(7F, 12F, random);
        List<Vector3f> spline = Splines.makeSpline(0, 0, 0, 0, height, 0, 4);
        Splines.offsetParts(spline, random, 1F, 0, 1F);
        if (!Splines.canGenerate(spline, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }

        BlockState log = ModBlocks.MOSSY_GLOWSHROOM_LOG.get().defaultBlockState();
        BlockState bark = ModBlocks.MOSSY_GLOWSHROOM_WOOD.get().defaultBlockState();
        BlockState cap = ModBlocks.MOSSY_GLOWSHROOM_CAP.get().defaultBlockState();
        BlockState glow = ModBlocks.MOSSY_GLOWSHROOM_HYMENOPHORE.get().defaultBlockState();
        BlockState fur = ModBlocks.MOSSY_GLOWSHROOM_FUR.get().defaultBlockState();

        Vector3f top = spline.get(spline.size() - 1);
        // Casting truncates toward zero, so a top of (1.8, 9.6, -0.7) gives (1, 9, 0). capPos only
        // feeds the radius fit; the head itself is placed at the unrounded top.
        BlockPos capPos = origin.offset((int) top.x(), (int) top.y(), (int) top.z());
        float radius = EndTreeHelper.fitBallRadius(bounds, capPos, TreeMath.randRange(3.5F, 5.5F, random), 1.5F, 2.5F);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());

        // Dome: the ball less a ball five times larger whose top is at the ball centre, flattened.
        SDF dome = new SDFSphere().setRadius(radius).setBlock(cap);
        // With radius 4 the cut has radius 20 and its centre sits at y = -20.
        SDF cut = new SDFTranslate().setTranslate(0, -radius * 5F, 0)
                .setSource(new SDFScale().setScale(5F).setSource(dome));
        dome = new SDFSubtraction().setSourceA(dome).setSourceB(cut);
        dome = new SDFScale3D().setScale(1F, 0.6F, 1F).setSource(dome);
        // The glowing disc fills the dome's underside.
        SDF disc = new SDFScale3D().setScale(1F, 0.25F, 1F)
                .setSource(new SDFSphere().setRadius(radius * 0.85F).setBlock(glow));
        SDF head = new SDFUnion().setSourceA(dome).setSourceB(disc);
        // Dome and disc are displaced together, so their edges stay matched.
        head = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.2, v.y() * 0.2, v.z() * 0.2))
                .setSource(head);
        // Moves the head into the same origin-relative space as the stem spline, so one fill from
        // the origin reaches both.
        head = new SDFTranslate().setTranslate(top.x(), top.y(), top.z()).setSource(head);

        SDF stem = Splines.buildSDF(spline, 1.4F, 1.0F, pos -> log);
        // The 1.5 blend radius fuses the stem into the head instead of leaving a hard joint.
        new SDFSmoothUnion().setRadius(1.5F).setSourceA(stem).setSourceB(head)
                .setReplaceFunction(REPLACE)
                .addPostProcess(info -> {
                    // Stem ends and flanks without stem above and below become bark.
                    if (info.getState().is(log.getBlock())
                            && (!info.getStateUp().is(log.getBlock()) || !info.getStateDown().is(log.getBlock()))) {
                        return bark;
                    }
                    return info.getState();
                })
                .addPostProcess(info -> {
                    // Unlike the lucernia's outer leaves, fur is added on every open face, with no
                    // random chance, and faces the direction it was placed in.
                    if (info.getState().is(glow.getBlock())) {
                        for (Direction dir : FUR_SIDES) {
                            if (info.getState(dir).isAir()) {
                                info.setBlockPos(info.getPos().relative(dir), fur.trySetValue(EndFurBlock.FACING, dir));
                            }
                        }
                    }
                    return info.getState();
                })
                .fillRecursive(level, origin, bounds);

        // Truncates height, so 7.9 gives a reach of 11.
        EndTreeHelper.waterlogSubmerged(level, origin, (int) height + 4, bounds);
        return true;
    }
}
