/*
 * Grows a short trunk spline, then spreads three to five branches evenly around its top, each
 * ending in a leaf ball. Trunk and branches use REPLACE_LEAVES, so a branch drawn later can cut
 * through an earlier ball's leaves. Leaf balls are filled with IGNORE_WOOD. Each ball then gets
 * wood at its centre. Submerged blocks are waterlogged last.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.EndFurBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Lucernia: a short trunk that spreads into a few arching branches, each ending in a lumpy leaf
 * ball whose sides and underside are hung with outer leaves.
 */
public class LucerniaFeature extends EndTreeFeature {

    /** Extra room a leaf ball needs beyond its radius for its bumps and outer leaves. */
    private static final float LEAF_BALL_BULGE = 2.5F;

    /** Unit branch: out and up from the trunk top, flattening toward the tip. */
    private static final List<Vector3f> BRANCH = List.of(
            new Vector3f(0, 0, 0), new Vector3f(0.3F, 0.35F, 0),
            new Vector3f(0.7F, 0.55F, 0), new Vector3f(1F, 0.6F, 0));

    /** Outer leaves cover the sides and the underside; UP is left out. */
    private static final Direction[] COVERED = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN};

    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.LUCERNIA_WOOD.get()) || state.is(ModBlocks.LUCERNIA_LOG.get());
    }

    /**
     * Lets wood overwrite this tree's own leaves as well as anything TreeBlocks.replaceableOrPlant
     * accepts.
     */
    private static final Function<BlockState, Boolean> REPLACE_LEAVES = state ->
            state.is(ModBlocks.LUCERNIA_LEAVES.get()) || TreeBlocks.replaceableOrPlant(state);
    private static final Function<BlockState, Boolean> IGNORE_WOOD = LucerniaFeature::isTreeWood;

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(6F, 10F, random);
        List<Vector3f> spline = Splines.makeSpline(0, 0, 0, 0, height, 0, 4);
        Splines.offsetParts(spline, random, 0.7F, 0, 0.7F);
        if (!Splines.canGenerate(spline, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }

        BlockState wood = ModBlocks.LUCERNIA_WOOD.get().defaultBlockState();
        BlockState log = ModBlocks.LUCERNIA_LOG.get().defaultBlockState();
        SDF trunk = Splines.buildSDF(spline, 1.3F, 0.8F, pos -> wood);
        // A block with this tree's wood or log both above and below becomes log. In a straight
        // column of seven, the five inner blocks turn to log and the two ends stay wood.
        trunk.setReplaceFunction(REPLACE_LEAVES)
                .addPostProcess(info -> isTreeWood(info.getStateUp()) && isTreeWood(info.getStateDown())
                        ? log : info.getState())
                .fillRecursive(level, origin, bounds);

        Vector3f top = spline.get(spline.size() - 1);
        int count = TreeMath.randRange(3, 5, random);
        float start = random.nextFloat() * (float) Math.PI * 2F;
        for (int i = 0; i < count; i++) {
            // Base angles are spaced 2π/count apart from a random start, then shifted by up to 0.3
            // rad each way. With count 4 they sit a quarter turn apart, give or take about 17
            // degrees.
            float angle = start + (float) Math.PI * 2F * i / count + TreeMath.randRange(-0.3F, 0.3F, random);
            List<Vector3f> branch = Splines.copySpline(BRANCH);
            Splines.rotateSpline(branch, angle);
            Splines.scale(branch, TreeMath.randRange(3F, 5F, random));
            // The branch starts at the trunk top in origin-relative space, matching the origin
            // handed to fillSpline.
            Splines.offset(branch, top);
            Splines.fillSpline(branch, level, wood, origin, REPLACE_LEAVES, bounds);

            Vector3f tip = branch.get(branch.size() - 1);
            // floor(x + 0.5) rounds halves upward: a tip x of -2.5 gives -2, and 3.4 gives 3.
            BlockPos ball = origin.offset(TreeMath.floor(tip.x() + 0.5F), TreeMath.floor(tip.y() + 0.5F),
                    TreeMath.floor(tip.z() + 0.5F));
            leavesBall(level, ball, TreeMath.randRange(2.2F, 3.5F, random), random, bounds);
        }

        EndTreeHelper.waterlogSubmerged(level, origin, 12, bounds);
        return true;
    }

    private void leavesBall(WorldGenLevel level, BlockPos pos, float radius, RandomSource random, BoundingBox bounds) {
        // The bulge allowance leaves room for the noise and the outer leaves beyond the sphere
        // itself.
        radius = EndTreeHelper.fitBallRadius(bounds, pos, radius, LEAF_BALL_BULGE, 1.5F);
        BlockState wood = ModBlocks.LUCERNIA_WOOD.get().defaultBlockState();
        BlockState outer = ModBlocks.LUCERNIA_OUTER_LEAVES.get().defaultBlockState();
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());

        SDF ball = new SDFSphere().setRadius(radius)
                .setBlock(ModBlocks.LUCERNIA_LEAVES.get().defaultBlockState().trySetValue(LeavesBlock.DISTANCE, 6));
        ball = new SDFScale3D().setScale(1F, 0.8F, 1F).setSource(ball);
        ball = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.25, v.y() * 0.25, v.z() * 0.25) * 1.5F)
                .setSource(ball);
        // Each open side or underside face gets an outer leaf with a two-in-three chance, since
        // nextInt(3) != 0 keeps 1 and 2 out of 0, 1 and 2. These draws use the feature's own
        // random source.
        ball.addPostProcess(info -> {
            for (Direction dir : COVERED) {
                if (info.getState(dir).isAir() && random.nextInt(3) != 0) {
                    // Each outer leaf faces away from the leaf it hangs on.
                    info.setBlockPos(info.getPos().relative(dir), outer.trySetValue(EndFurBlock.FACING, dir));
                }
            }
            return info.getState();
        });
        ball.addPostProcess(EndTreeHelper.leafDecayPass(wood, 5, random));
        ball.fillRecursiveIgnore(level, pos, bounds, IGNORE_WOOD);

        // The branch tip holds the ball, so its centre is wood.
        if (bounds.isInside(pos)) {
            // Set after the fill so it overwrites whatever leaf the fill put at the centre.
            TreeBlocks.setWithoutUpdate(level, pos, wood);
        }
    }
}
