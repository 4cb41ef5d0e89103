/*
 * Grows a giant mossy glowshroom at the centre of the chunk that holds the decorator origin.
 * `place` anchors on the End surface column, gives up unless `onEndGround` accepts the spot, and
 * passes the write bounds to `grow`. `grow` builds a wavy spline trunk and checks it against the
 * bounds before anything is written. It then sizes the head to the horizontal room at the trunk
 * top and fills one rounded SDF made of trunk, head and root pad. Fur is added only after that
 * fill, because `furGills` finds the hymenophore blocks the fill placed; waterlogging runs last so
 * it sees every placed block.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.EndFurBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFCoordModify;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFFlatWave;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFRound;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSmoothUnion;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.terrain.EndSurface;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * A tall fibrous trunk carrying a huge domed mushroom head; the head is made of
 * cap and glowing hymenophore, and mossy fur hangs off the hymenophore.
 */
public class GiantMossyGlowshroomFeature extends EndTreeFeature {

    /** Head skirt reach from stem at scale 1. */
    private static final float HEAD_REACH = 18.4f;
    private static final float MIN_HEAD_SCALE = 0.9f;
    private static final float MAX_HEAD_SCALE = 1.45f;

    // trunk height for a "giant" mushroom
    private static final float MIN_HEIGHT = 24f;
    private static final float MAX_HEIGHT = 40f;

    /**
     * Fixed seed, shared by every tree; the per-tree variety comes from the random offset drawn in
     * makeHead.
     */
    private static final OpenSimplexNoise NOISE = new OpenSimplexNoise(1234L);

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();

        // anchor on the end-surface column at the chunk centre, not the raw decorator origin
        int cx = (context.origin().getX() & ~15) + 8;
        // Clearing the low four bits and adding 8 gives the chunk centre: x 37 becomes 32 + 8 =
        // 40, and x -5 becomes -16 + 8 = -8.
        int cz = (context.origin().getZ() & ~15) + 8;
        BlockPos origin = new BlockPos(cx, EndSurface.surfaceY(level, cx, cz), cz);
        if (!onEndGround(level, origin)) return false;

        BoundingBox bounds = writeBounds(level, origin);
        return grow(level, origin, context.random(), bounds);
    }

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        BlockState log = ModBlocks.MOSSY_GLOWSHROOM_LOG.get().defaultBlockState();
        BlockState bark = ModBlocks.MOSSY_GLOWSHROOM_WOOD.get().defaultBlockState();

        float height = TreeMath.randRange(MIN_HEIGHT, MAX_HEIGHT, random);
        // Example: height 32 gives floor(6.4) = 6 spline points, and height 40 gives 8.
        int points = Math.max(TreeMath.floor(height / 5f), 3);
        List<Vector3f> spline = Splines.makeSpline(0.0f, 0.0f, 0.0f, 0.0f, height, 0.0f, points);
        Splines.offsetParts(spline, random, 1.5f, 0.0f, 1.5f);

        // If the spline fails this check, grow returns false before any block is written.
        if (!Splines.canGenerate(spline, 1.0f, origin, level, REPLACE, bounds)) return false;

        // dome anchor at the top of the trunk
        Vector3f top = spline.get(spline.size() - 1);
        // Casting to int truncates the spline's fractional offset toward zero.
        int topX = origin.getX() + (int) top.x();
        int topZ = origin.getZ() + (int) top.z();
        // Distance from the trunk top to the nearest X or Z edge of the bounds, the same measure
        // fitBallRadius uses but with no bulge subtracted.
        float room = Math.min(Math.min(topX - bounds.minX(), bounds.maxX() - topX),
                Math.min(topZ - bounds.minZ(), bounds.maxZ() - topZ));
        // The draw starts at 1.15, and MIN_HEAD_SCALE is used only as the floor after clamping to
        // the room.
        float headScale = TreeMath.randRange(1.15f, MAX_HEAD_SCALE, random);
        // Example: with 20 blocks of room, 20 / 18.4 ≈ 1.087, so a drawn 1.3 becomes 1.087.
        headScale = Math.min(headScale, room / HEAD_REACH);
        // With 10 blocks of room the clamp gives 0.54, which is raised to 0.9, so a cramped spot
        // can still get a head wider than its room.
        headScale = Math.max(headScale, MIN_HEAD_SCALE);

        SDF trunk = Splines.buildSDF(spline, 3.4f, 2.0f, pos -> log);

        // head: scaled mushroom cap moved to the dome anchor
        SDF head = new SDFTranslate().setTranslate(top.x(), top.y(), top.z())
                .setSource(new SDFScale().setScale(headScale).setSource(makeHead(random)));

        SDF roots = new SDFScale().setScale(2.0f).setSource(makeRoots(random, bark));

        // Head and roots are joined with a plain union, and only the trunk blends into them
        // smoothly.
        SDF whole = new SDFSmoothUnion().setRadius(4.0f)
                .setSourceA(trunk).setSourceB(new SDFUnion().setSourceA(head).setSourceB(roots));

        new SDFRound().setRadius(1.5f).setSource(whole)
                .setReplaceFunction(REPLACE)
                .addPostProcess(info -> {
                    BlockState state = info.getState();
                    if (state.is(log.getBlock())) {
                        // A log stays a log only when the blocks above and below it are both logs,
                        // so the two ends of each log run, and any log with another block above or
                        // below it, become bark.
                        if (!info.getStateUp().is(log.getBlock()) || !info.getStateDown().is(log.getBlock())) {
                            info.setState(bark);
                        }
                    }
                    return info.getState();
                })
                .fillRecursive(level, origin, bounds);

        furGills(level, origin, top, headScale, bounds);
        // Example: a height of 32.7 gives a horizontal scan radius of 32 + 8 = 40.
        EndTreeHelper.waterlogSubmerged(level, origin, (int) height + 8, bounds);
        return true;
    }

    /**
     * Hangs mossy fur on the air sides and underside of the head's hymenophore
     * blocks.
     */
    private void furGills(WorldGenLevel level, BlockPos origin, Vector3f top, float headScale, BoundingBox bounds) {
        BlockState glow = ModBlocks.MOSSY_GLOWSHROOM_HYMENOPHORE.get().defaultBlockState();
        BlockState fur = ModBlocks.MOSSY_GLOWSHROOM_FUR.get().defaultBlockState();

        // Example: headScale 1.2 gives (int) 22.08 + 2 = 24, so the scan covers 49 × 49 columns
        // over 21 heights.
        int reach = (int) (HEAD_REACH * headScale) + 2;
        BlockPos centre = origin.offset((int) top.x(), (int) top.y(), (int) top.z());
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                for (int dy = -8; dy <= 12; dy++) {
                    p.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Both the block and its neighbour are checked against the bounds, so no read
                    // or write leaves the writable region.
                    if (!bounds.isInside(p)) continue;
                    BlockState state = level.getBlockState(p);
                    if (!state.is(glow.getBlock())) continue;

                    for (Direction dir : SIDES) {
                        BlockPos at = p.relative(dir);
                        if (!bounds.isInside(at)) continue;
                        if (level.getBlockState(at).isAir()) {
                            // Each fur block faces the direction it was placed in, away from the
                            // hymenophore block it hangs from.
                            TreeBlocks.setWithoutUpdate(level, at, fur.setValue(EndFurBlock.FACING, dir));
                        }
                    }
                }
            }
        }
    }

    /**
     * UP is left out, so fur is never placed on top of a hymenophore block.
     */
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN};

    /**
     * The mushroom head: a waved cap cone over a small stub, with a glowing
     * hymenophore cone underneath, warped by noise.
     */
    private SDF makeHead(RandomSource random) {
        BlockState cap = ModBlocks.MOSSY_GLOWSHROOM_CAP.get().defaultBlockState();
        BlockState glow = ModBlocks.MOSSY_GLOWSHROOM_HYMENOPHORE.get().defaultBlockState();

        SDF stub = new SDFCappedCone().setHeight(2.5f).setRadius1(1.5f).setRadius2(2.5f).setBlock(cap);
        SDF brim = new SDFCappedCone().setHeight(3f).setRadius1(2.5f).setRadius2(13f).setBlock(cap);
        // A copy of the brim cone scaled by 2 and raised by 12, subtracted from both the raised
        // brim and the gill cone to cut away where they overlap it.
        SDF cutter = new SDFTranslate().setTranslate(0.0f, 12.0f, 0.0f)
                .setSource(new SDFScale().setScale(2.0f)
                        .setSource(new SDFCappedCone().setHeight(3f).setRadius1(2.5f).setRadius2(13f).setBlock(cap)));
        SDF upper = new SDFSubtraction().setSourceA(new SDFTranslate().setTranslate(0.0f, 5.0f, 0.0f).setSource(brim))
                .setSourceB(cutter);

        SDF waved = new SDFFlatWave().setRaysCount(12).setIntensity(1.3f).setSource(upper);
        SDF cones = new SDFSmoothUnion().setRadius(3f).setSourceA(stub).setSourceB(waved);

        // A copy of the cut brim, widened by 1.2 on X and Z and raised by 1.25, unioned with the
        // cap.
        SDF inner = new SDFScale3D().setScale(1.2f, 1.0f, 1.2f).setSource(
                new SDFTranslate().setTranslate(0.0f, 1.25f, 0.0f).setSource(upper));
        cones = new SDFUnion().setSourceA(cones).setSourceB(inner);

        // The glowing cone sits at 4.25 and is trimmed by the same cutter as the cap.
        SDF gills = new SDFSubtraction()
                .setSourceA(new SDFTranslate().setTranslate(0.0f, 4.25f, 0.0f)
                        .setSource(new SDFCappedCone().setHeight(3f).setRadius1(2.0f).setRadius2(12.5f).setBlock(glow)))
                .setSourceB(cutter);
        cones = new SDFUnion().setSourceA(cones).setSourceB(gills);

        // gentle vertical warp so the skirt isn't perfectly smooth
        float offset = random.nextFloat() * 512f;

        // the cones are lifted by 2.5 before the warp is applied
        return new SDFCoordModify().setFunction(pos -> {
            float dist = TreeMath.length(pos.x(), pos.z());
            // The sampling height shifts by a noise term scaled by 0.3 × dist and by a fixed -0.15
            // × dist, so the warp grows with distance from the axis: at dist 10 the fixed part is
            // -1.5 and the noise is multiplied by 3.
            float y = pos.y() + (float) NOISE.eval(pos.x() * 0.1 + offset, pos.z() * 0.1 + offset) * dist * 0.3f - dist * 0.15f;
            pos.set(pos.x(), y, pos.z());
        }).setSource(new SDFTranslate().setTranslate(0.0f, 2.5f, 0.0f).setSource(cones));
    }

    /** Squat bark dome root-pad at the trunk's base. */
    private SDF makeRoots(RandomSource random, BlockState bark) {
        // The random angle turns the five-ray wave so root pads differ in orientation from tree to
        // tree.
        return new SDFFlatWave().setAngle(random.nextFloat() * (float) Math.PI * 2f).setRaysCount(5).setIntensity(1.5f)
                .setSource(new SDFScale3D().setScale(1.0f, 0.7f, 1.0f)
                        .setSource(new SDFSphere().setRadius(4.0f).setBlock(bark)));
    }
}
