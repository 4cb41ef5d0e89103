package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Pythadendron: a trunk that forks in two again and again, each fork shorter and thinner and
 * turned a quarter round from the last, with a leaf ball on every final tip.
 */
public class PythadendronFeature extends EndTreeFeature {

    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.PYTHADENDRON_WOOD.get()) || state.is(ModBlocks.PYTHADENDRON_LOG.get());
    }

    private static final Function<BlockState, Boolean> REPLACE_LEAVES = state ->
            state.is(ModBlocks.PYTHADENDRON_LEAVES.get()) || TreeBlocks.replaceableOrPlant(state);
    private static final Function<BlockState, Boolean> IGNORE_WOOD = PythadendronFeature::isTreeWood;

    /** What the recursion gathers: the branch shapes, the tips and the box around them. */
    private static final class Growth {
        SDF wood;
        final List<Vector3f> tips = new ArrayList<>();
        final Vector3f min = new Vector3f();
        final Vector3f max = new Vector3f();

        void add(SDF part, Vector3f end, float radius) {
            wood = wood == null ? part : new SDFUnion().setSourceA(wood).setSourceB(part);
            min.min(new Vector3f(end).sub(radius, radius, radius));
            max.max(new Vector3f(end).add(radius, radius, radius));
        }
    }

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float size = TreeMath.randRange(5F, 8F, random);
        List<Vector3f> trunk = Splines.makeSpline(0, 0, 0, 0, size, 0, 3);
        if (!Splines.canGenerate(trunk, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }
        int depth = TreeMath.randRange(2, 3, random);
        BlockState wood = ModBlocks.PYTHADENDRON_WOOD.get().defaultBlockState();
        Growth growth = new Growth();
        branch(growth, new Vector3f(), new Vector3f(0, 1, 0), size, 1.5F, depth, random.nextFloat() * 6.2831855F,
                random, wood);

        BlockState log = ModBlocks.PYTHADENDRON_LOG.get().defaultBlockState();
        growth.wood.setReplaceFunction(REPLACE_LEAVES)
                .addPostProcess(info -> isTreeWood(info.getStateUp()) && isTreeWood(info.getStateDown())
                        ? log : info.getState());
        // Forks may leave the trunk's connected part only through thin joints, so the whole box is
        // filled.
        growth.wood.fillArea(level, origin, new AABB(
                origin.getX() + growth.min.x(), origin.getY() + growth.min.y(), origin.getZ() + growth.min.z(),
                origin.getX() + growth.max.x(), origin.getY() + growth.max.y(), origin.getZ() + growth.max.z()), bounds);

        for (Vector3f tip : growth.tips) {
            BlockPos at = origin.offset(Math.round(tip.x()), Math.round(tip.y()), Math.round(tip.z()));
            leavesBall(level, at, TreeMath.randRange(2F, 3.2F, random), random, bounds);
        }
        EndTreeHelper.waterlogSubmerged(level, origin, 16, bounds);
        return true;
    }

    /**
     * One branch from start along dir; below the last level it forks in two, turned by about half
     * a radian either way about an axis that turns a quarter round per level.
     */
    private void branch(Growth growth, Vector3f start, Vector3f dir, float length, float radius, int depth, float spin,
            RandomSource random, BlockState wood) {
        Vector3f end = new Vector3f(dir).mul(length).add(start);
        List<Vector3f> spline = Splines.makeSpline(start.x(), start.y(), start.z(), end.x(), end.y(), end.z(), 3);
        growth.add(Splines.buildSDF(spline, radius, radius * 0.75F, pos -> wood), end, radius);
        growth.min.min(new Vector3f(start).sub(radius, radius, radius));
        growth.max.max(new Vector3f(start).add(radius, radius, radius));
        if (depth <= 0) {
            growth.tips.add(end);
            return;
        }
        // A horizontal direction turned by spin, made square to the branch, is the fork axis.
        Vector3f side = new Vector3f((float) Math.cos(spin), 0, (float) Math.sin(spin));
        Vector3f axis = new Vector3f(dir).cross(side);
        if (axis.lengthSquared() < 1.0E-4F) {
            axis.set(1, 0, 0);
        }
        axis.normalize();
        for (int sign = -1; sign <= 1; sign += 2) {
            float angle = sign * TreeMath.randRange(0.4F, 0.7F, random);
            Vector3f child = new Vector3f(dir).rotateAxis(angle, axis.x(), axis.y(), axis.z());
            // Forks lean up rather than down, so no branch dives back toward the ground.
            if (child.y() < 0.2F) {
                child.y = 0.2F;
                child.normalize();
            }
            branch(growth, end, child, length * TreeMath.randRange(0.7F, 0.85F, random), radius * 0.7F, depth - 1,
                    spin + (float) Math.PI * 0.5F, random, wood);
        }
    }

    private void leavesBall(WorldGenLevel level, BlockPos pos, float radius, RandomSource random, BoundingBox bounds) {
        radius = EndTreeHelper.fitBallRadius(bounds, pos, radius, 1.5F, 1.5F);
        BlockState wood = ModBlocks.PYTHADENDRON_WOOD.get().defaultBlockState();
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        SDF ball = new SDFSphere().setRadius(radius)
                .setBlock(ModBlocks.PYTHADENDRON_LEAVES.get().defaultBlockState().trySetValue(LeavesBlock.DISTANCE, 6));
        ball = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3))
                .setSource(ball);
        ball.addPostProcess(EndTreeHelper.leafDecayPass(wood, 5, random));
        ball.fillRecursiveIgnore(level, pos, bounds, IGNORE_WOOD);
    }
}
