/*
 * Grows one tree from the origin position. A random bough length of 7 to 10 gives 3 or 4 boughs
 * around the origin. Each bough is filled with wood, and a leaf ball is built at its tip. The leaf
 * balls' post-processing collects candidate vine spots in a shared list. Only after every bough
 * exists does hangFlowers use that list, and then submerged blocks within 16 are waterlogged.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.EndFurBlock;
import com.renrito.exfilcraft.block.HangingVineBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.ArrayList;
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
 * The Tenanea: curved boughs radiating from the origin, each ending in a noisy ball of
 * leaves covered with outer leaves. Flower vines ({@code HangingVineBlock}, with top,
 * middle and bottom parts) hang below the leaf balls.
 */
public class TenaneaFeature extends EndTreeFeature {

    // Extra room the leaf ball needs beyond its radius when it is fitted into the bounds.
    private static final float LEAF_BALL_BULGE = 3.5f;
    /**
     * Template bough curve with z fixed at 0, rising from the origin to (0.5, 1, 0). Its last
     * point becomes the bough tip once it is rotated and scaled.
     */
    private static final List<Vector3f> BOUGH = List.of(
            new Vector3f(0, 0f, 0), new Vector3f(0.1f, 0.35f, 0), new Vector3f(0.2f, 0.5f, 0),
            new Vector3f(0.3f, 0.55f, 0), new Vector3f(0.42f, 0.7f, 0), new Vector3f(0.5f, 1f, 0));

    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.TENANEA_WOOD.get()) || state.is(ModBlocks.TENANEA_LOG.get());
    }

    /**
     * Lets a bough's wood overwrite this tree's own leaves, as well as whatever
     * TreeBlocks.replaceableOrPlant accepts.
     */
    private static final Function<BlockState, Boolean> REPLACE_LEAVES = state ->
            state.is(ModBlocks.TENANEA_LEAVES.get()) ||
                    TreeBlocks.replaceableOrPlant(state);
    /**
     * Passed to fillRecursiveIgnore for the leaf balls, and matches both Tenanea wood and Tenanea
     * logs.
     */
    private static final Function<BlockState, Boolean> IGNORE_WOOD = TenaneaFeature::isTreeWood;

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos pos, RandomSource random, BoundingBox chunkBox) {
        float boughLength = TreeMath.randRange(7, 10, random);
        // Truncation gives 3 for a length of 7 (3.15) and 4 for a length of 9 (4.05), so count is
        // never zero here.
        int count = (int) (boughLength * 0.45f);
        // Jitter limit of one third of each bough's even slice; for 3 boughs it is 2π/9, about
        // 0.70 rad.
        float angleOffset = (6.2831855f / (count * 3));
        float angle = TreeMath.randRange(0, 6.2831855f, random);

        BlockState logState = ModBlocks.TENANEA_WOOD.get().defaultBlockState();

        List<BlockPos> hangPositions = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Even slice plus jitter plus a shared random turn. For count 4 and i = 1, this is π/2
            // + [0, π/6) + angle.
            float localAngle = 6.2831855f * ((float) i / count) +
                    TreeMath.randRange(0, angleOffset, random) +
                    angle;
            // Each bough is transformed on its own copy of the template.
            List<Vector3f> boughParts = Splines.copySpline(BOUGH);

            Splines.rotateSpline(boughParts, localAngle);
            // The final scale lies between boughLength and 1.5 × boughLength; for example, a
            // length of 8 gives 8 to 12.
            Splines.scale(boughParts, boughLength + TreeMath.randRange(0, boughLength * 0.5f, random));
            Splines.offsetParts(boughParts, random, 1, 0, 1);

            Splines.fillSpline(boughParts, level, logState, pos, REPLACE_LEAVES, chunkBox);

            Vector3f endpoint = boughParts.get(boughParts.size() - 1);
            // Example: a bough length of 8 and a roll of 1.0 give (2.4 + 1.0) × 1.4 = 4.76.
            float leafSize = boughLength * 0.3f +
                    TreeMath.randRange(0.8f, 1.5f, random);
            leafSize = leafSize * 1.4f;
            // The int casts truncate the tip coordinates toward zero.
            leavesBall(level, pos.offset((int) endpoint.x(), (int) endpoint.y(), (int) endpoint.z()),
                    leafSize, random, new OpenSimplexNoise(random.nextLong()), chunkBox, hangPositions);
        }

        hangFlowers(level, hangPositions, random, chunkBox);

        EndTreeHelper.waterlogSubmerged(level, pos, 16, chunkBox);
        return true;
    }

    private void leavesBall(WorldGenLevel level, BlockPos pos, float radius, RandomSource random,
                            OpenSimplexNoise noise, BoundingBox chunkBox, List<BlockPos> hangPositions) {
        // Shrinks the radius if needed so that the ball, plus its bulge, fits the chunk bounds.
        radius = EndTreeHelper.fitBallRadius(chunkBox, pos, radius, LEAF_BALL_BULGE, 2f);
        BlockState logState = ModBlocks.TENANEA_WOOD.get().defaultBlockState();

        BlockState furBlockState = ModBlocks.TENANEA_OUTER_LEAVES.get().defaultBlockState();
        SDF leafBall = new SDFSphere()
                .setRadius(radius)
                .setBlock(ModBlocks.TENANEA_LEAVES.get().defaultBlockState().setValue(LeavesBlock.DISTANCE, 6));

        // The sphere scaled by 5 and moved down 5r has its top at the ball's centre. Subtracting
        // it removes the lower half and leaves a flat underside.
        SDF leafCut = new SDFTranslate()
                .setTranslate(0, -radius * 5, 0)
                .setSource(new SDFScale().setScale(5)
                        .setSource(leafBall));
        leafBall = new SDFSubtraction().setSourceA(leafBall).setSourceB(leafCut);
        // Squashes the ball to 75% of its height.
        leafBall = new SDFScale3D().setScale(1, 0.75f, 1).setSource(leafBall);

        // Smooth noise displacement of up to ±2 blocks, sampled at a fifth of block frequency.
        leafBall = new SDFDisplacement()
                .setFunction((vec) -> (float) noise.eval(vec.x() * 0.2, vec.y() * 0.2, vec.z() * 0.2) * 2)
                .setSource(leafBall);

        // Per-sample random displacement of ±1.5 roughens the surface.
        leafBall = new SDFDisplacement()
                .setFunction((vec) -> TreeMath.randRange(-1.5f, 1.5f, random))
                .setSource(leafBall);

        // A private array that the post-process reshuffles in place for every block.
        Direction[] directions = Direction.values().clone();
        leafBall.addPostProcess((info) -> {
            // Randomly mark spots under the ball for hanging flowers, then cover
            // every exposed face with outer leaves.
            if (random.nextInt(6) == 0 && info.getStateDown().isAir()) {
                hangPositions.add(info.getPos().below());
            }
            TreeMath.shuffle(directions, random);
            for (Direction dir : directions) {
                if (info.getState(dir).isAir()) {
                    info.setBlockPos(info.getPos().relative(dir), furBlockState.setValue(EndFurBlock.FACING, dir));
                }
            }
            // Leaves the processed block itself unchanged.
            return info.getState();
        });
        // Runs after the outer-leaf pass, because it was added second.
        leafBall.addPostProcess(EndTreeHelper.leafDecayPass(logState, 5, random));

        leafBall.fillRecursiveIgnore(level, pos, chunkBox, IGNORE_WOOD);

        // Wood goes at the ball centre last, so the bough tip ends inside the leaves.
        if (chunkBox.isInside(pos))
            TreeBlocks.setWithoutUpdate(level, pos, logState);
    }

    private void hangFlowers(WorldGenLevel level, List<BlockPos> hangPositions, RandomSource random, BoundingBox chunkBox) {
        BlockState flowersTop = ModBlocks.TENANEA_FLOWERS.get().defaultBlockState()
                .setValue(HangingVineBlock.SHAPE, HangingVineBlock.Part.TOP);
        BlockState flowersMiddle = ModBlocks.TENANEA_FLOWERS.get().defaultBlockState()
                .setValue(HangingVineBlock.SHAPE, HangingVineBlock.Part.MIDDLE);
        BlockState flowersBottom = ModBlocks.TENANEA_FLOWERS.get().defaultBlockState()
                .setValue(HangingVineBlock.SHAPE, HangingVineBlock.Part.BOTTOM);

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (BlockPos hangPos : hangPositions) {
            // A spot must lie in bounds and be air or outer leaves, since the outer-leaf pass may
            // already have covered the underside. It must also have Tenanea leaves directly above.
            if (!chunkBox.isInside(hangPos)) continue;

            BlockState state = level.getBlockState(hangPos);
            if (!state.isAir() &&
                    !state.is(ModBlocks.TENANEA_OUTER_LEAVES.get()))
                continue;

            BlockState stateUp = level.getBlockState(hangPos.above());
            if (!stateUp.is(ModBlocks.TENANEA_LEAVES.get())) continue;

            int length = TreeMath.randRange(3, 8, random);
            // Every vine needs at least one empty block below its top.
            if (!level.isEmptyBlock(hangPos.below())) continue;
            mutable.set(hangPos);
            TreeBlocks.setWithoutUpdate(level, mutable, flowersTop);
            // Each step first moves down, then stops on leaving the bounds or on finding a
            // non-empty block below. A stop at the second check leaves the current air spot for
            // the bottom part.
            for (int l = 1; l < length; l++) {
                mutable.setY(mutable.getY() - 1);
                if (!chunkBox.isInside(mutable)) break;
                if (!level.isEmptyBlock(mutable.below())) break;
                TreeBlocks.setWithoutUpdate(level, mutable, flowersMiddle);
            }
            // Bottom overwrites the last middle part. For length 3, this gives top at y, middle at
            // y − 1 and bottom at y − 2. After an out-of-bounds stop, no bottom is placed.
            if (chunkBox.isInside(mutable))
                TreeBlocks.setWithoutUpdate(level, mutable, flowersBottom);
        }
    }
}
