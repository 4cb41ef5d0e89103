package com.renrito.exfilcraft.worldgen.util;

import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Polylines of points for trunks, boughs and roots, relative to the block a tree stands on: built,
 * bent and scaled in place, then checked against the level, drawn as a one-block line or turned
 * into a tapered SDF.
 */
public final class Splines {

    private Splines() {}

    /** {@code points} points evenly spaced from the first position to the second, both included. */
    public static List<Vector3f> makeSpline(float x1, float y1, float z1, float x2, float y2, float z2, int points) {
        int count = Math.max(points, 2);
        List<Vector3f> spline = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            float t = (float) i / (count - 1);
            spline.add(new Vector3f(Mth.lerp(t, x1, x2), Mth.lerp(t, y1, y2), Mth.lerp(t, z1, z2)));
        }
        return spline;
    }

    /** A modifiable deep copy; shared shape constants are copied before they are bent. */
    public static List<Vector3f> copySpline(List<Vector3f> spline) {
        List<Vector3f> copy = new ArrayList<>(spline.size());
        for (Vector3f point : spline) {
            copy.add(new Vector3f(point));
        }
        return copy;
    }

    /**
     * Moves every point but the first by up to the given amount on each axis, either way. The
     * first point stays, so the spline still starts where the tree stands.
     */
    public static void offsetParts(List<Vector3f> spline, RandomSource random, float dx, float dy, float dz) {
        for (int i = 1; i < spline.size(); i++) {
            spline.get(i).add(
                    (random.nextFloat() * 2F - 1F) * dx,
                    (random.nextFloat() * 2F - 1F) * dy,
                    (random.nextFloat() * 2F - 1F) * dz);
        }
    }

    /** Turns the spline by {@code angle} radians about the vertical axis through the origin. */
    public static void rotateSpline(List<Vector3f> spline, float angle) {
        float cos = Mth.cos(angle);
        float sin = Mth.sin(angle);
        for (Vector3f point : spline) {
            float x = point.x() * cos - point.z() * sin;
            float z = point.x() * sin + point.z() * cos;
            point.set(x, point.y(), z);
        }
    }

    public static void scale(List<Vector3f> spline, float scale) {
        scale(spline, scale, scale, scale);
    }

    public static void scale(List<Vector3f> spline, float x, float y, float z) {
        for (Vector3f point : spline) {
            point.mul(x, y, z);
        }
    }

    public static void offset(List<Vector3f> spline, Vector3f offset) {
        for (Vector3f point : spline) {
            point.add(offset);
        }
    }

    /**
     * The point at a fractional index, e.g. 3.5 lies halfway between points 3 and 4; indices past
     * either end give that end.
     */
    public static Vector3f getPos(List<Vector3f> spline, float index) {
        int last = spline.size() - 1;
        if (index <= 0) {
            return new Vector3f(spline.get(0));
        }
        if (index >= last) {
            return new Vector3f(spline.get(last));
        }
        int i = (int) index;
        return new Vector3f(spline.get(i)).lerp(spline.get(i + 1), index - i);
    }

    /**
     * Whether the spline, its points multiplied by {@code scale} and placed at {@code start}, runs
     * only through blocks the fill may replace and stays inside the bounds. The foot block itself
     * is not tested.
     */
    public static boolean canGenerate(List<Vector3f> spline, float scale, BlockPos start, WorldGenLevel level,
            Function<BlockState, Boolean> canReplace, BoundingBox bounds) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 1; i < spline.size(); i++) {
            Vector3f a = new Vector3f(spline.get(i - 1)).mul(scale);
            Vector3f b = new Vector3f(spline.get(i)).mul(scale);
            int steps = steps(a, b);
            // Each segment skips its first sample, which the previous segment (or the foot) holds.
            for (int s = 1; s <= steps; s++) {
                at(pos, start, a, b, (float) s / steps);
                if (!bounds.isInside(pos) || !canReplace.apply(level.getBlockState(pos))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A tapered tube along the spline: radius1 at the first point shrinking (or growing) evenly to
     * radius2 at the last, filled with the placer's states.
     */
    public static SDF buildSDF(List<Vector3f> spline, float radius1, float radius2,
            Function<BlockPos, BlockState> placer) {
        int segments = spline.size() - 1;
        if (segments < 1) {
            Vector3f only = spline.get(0);
            return new Segment(only, only, radius1, radius1).setBlock(placer);
        }
        SDF result = null;
        for (int i = 0; i < segments; i++) {
            float r1 = Mth.lerp((float) i / segments, radius1, radius2);
            float r2 = Mth.lerp((float) (i + 1) / segments, radius1, radius2);
            SDF segment = new Segment(spline.get(i), spline.get(i + 1), r1, r2).setBlock(placer);
            result = result == null ? segment : new SDFUnion().setSourceA(result).setSourceB(segment);
        }
        return result;
    }

    /**
     * Draws the spline as a line one block thick from {@code start}, writing only inside the bounds
     * and over blocks the fill may replace.
     */
    public static void fillSpline(List<Vector3f> spline, WorldGenLevel level, BlockState state, BlockPos start,
            Function<BlockState, Boolean> canReplace, BoundingBox bounds) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 1; i < spline.size(); i++) {
            Vector3f a = spline.get(i - 1);
            Vector3f b = spline.get(i);
            int steps = steps(a, b);
            for (int s = 0; s <= steps; s++) {
                at(pos, start, a, b, (float) s / steps);
                if (bounds.isInside(pos) && canReplace.apply(level.getBlockState(pos))) {
                    TreeBlocks.setWithoutUpdate(level, pos, state);
                }
            }
        }
    }

    /** Enough samples that consecutive ones are at most a block apart on every axis. */
    private static int steps(Vector3f a, Vector3f b) {
        float span = Math.max(Math.abs(b.x() - a.x()), Math.max(Math.abs(b.y() - a.y()), Math.abs(b.z() - a.z())));
        return Math.max(1, Mth.ceil(span));
    }

    private static void at(BlockPos.MutableBlockPos pos, BlockPos start, Vector3f a, Vector3f b, float t) {
        pos.set(start.getX() + Math.round(Mth.lerp(t, a.x(), b.x())),
                start.getY() + Math.round(Mth.lerp(t, a.y(), b.y())),
                start.getZ() + Math.round(Mth.lerp(t, a.z(), b.z())));
    }

    /** One piece of a tapered tube: the distance to segment a-b less the radius there. */
    private static final class Segment extends SDFPrimitive {
        private final Vector3f a;
        private final Vector3f b;
        private final float radiusA;
        private final float radiusB;

        Segment(Vector3f a, Vector3f b, float radiusA, float radiusB) {
            // Copied, so later changes to the spline do not move a built shape.
            this.a = new Vector3f(a);
            this.b = new Vector3f(b);
            this.radiusA = radiusA;
            this.radiusB = radiusB;
        }

        @Override
        public float getDistance(float x, float y, float z) {
            float abx = b.x() - a.x();
            float aby = b.y() - a.y();
            float abz = b.z() - a.z();
            float apx = x - a.x();
            float apy = y - a.y();
            float apz = z - a.z();
            float lengthSq = abx * abx + aby * aby + abz * abz;
            // Where along the segment the nearest point lies, 0 at a and 1 at b.
            float t = lengthSq <= 0 ? 0 : Mth.clamp((apx * abx + apy * aby + apz * abz) / lengthSq, 0F, 1F);
            float dx = apx - abx * t;
            float dy = apy - aby * t;
            float dz = apz - abz * t;
            return TreeMath.length(dx, dy, dz) - Mth.lerp(t, radiusA, radiusB);
        }
    }
}
