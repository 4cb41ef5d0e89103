/*
 * Grows a dragon tree from a random height between 10 and 25 that sets both the trunk spline and
 * the cap radius. The trunk spline is checked for room before anything is written, so a blocked
 * tree places nothing. Cap branches with their leaf dome, then roots, are written first, and the
 * trunk SDF is filled last. Branch and root shapes are small unit splines that are copied, turned
 * by an angle and scaled for each use. The static shapes are never mutated.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.sdf.PosInfo;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Dragon tree: a tall trunk with a wide, flattened leaf cap on top and
 * spreading roots near the ground.
 *
 * <p>Shape recipes: {@link #BRANCH}, {@link #SIDE1}, {@link #SIDE2} form the
 * cap branches, {@link #ROOT} the spreading roots.</p>
 */
public class DragonTreeFeature extends EndTreeFeature {
    /**
     * Used for both cap fitting and leaf-ball fitting, so the cap's scale factor and the ball's
     * final radius are computed the same way.
     */
    private static final float LEAF_BALL_BULGE = 1.5f;

    /**
     * Rises from the origin to (1, 1, 0), so after scaling by s the tip sits s blocks out and s
     * blocks up.
     */
    private static final List<Vector3f> BRANCH = List.of(
            new Vector3f(0, 0, 0),
            new Vector3f(0.1f, 0.3f, 0),
            new Vector3f(0.4f, 0.6f, 0),
            new Vector3f(0.8f, 0.8f, 0),
            new Vector3f(1, 1, 0));

    /**
     * The outer three points of BRANCH, turned by +0.5 and -0.5, so the two side forks split off
     * the main branch at (0.4, 0.6, 0).
     */
    private static final List<Vector3f> SIDE1 = buildSide(0.5f);
    private static final List<Vector3f> SIDE2 = buildSide(-0.5f);
    private static final List<Vector3f> ROOT = buildRoot();

    private static List<Vector3f> buildSide(float turn) {
        List<Vector3f> side = new ArrayList<>(List.of(
                new Vector3f(0.4f, 0.6f, 0),
                new Vector3f(0.8f, 0.8f, 0),
                new Vector3f(1, 1, 0)));
        Splines.offset(side, new Vector3f(-0.4f, -0.6f, 0));
        Splines.rotateSpline(side, turn);
        Splines.offset(side, new Vector3f(0.4f, 0.6f, 0));
        // The result is immutable, which is why makeCap copies each shape before rotating and
        // scaling it.
        return List.copyOf(side);
    }

    private static List<Vector3f> buildRoot() {
        List<Vector3f> root = new ArrayList<>(List.of(
                new Vector3f(0, 1, 0),
                new Vector3f(0.1f, 0.7f, 0),
                new Vector3f(0.3f, 0.3f, 0),
                new Vector3f(0.7f, 0.05f, 0),
                new Vector3f(0.8f, -0.2f, 0)));
        // After the shift, the root runs from y 0.55 down to y -0.65. At scale 8 its tip lands at
        // (6, -5) before rotation, since the coordinates 6.4 and -5.2 are truncated.
        Splines.offset(root, new Vector3f(0, -0.45f, 0));
        return List.copyOf(root);
    }

    /** Dragon tree wood or dragon tree log. */
    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.DRAGON_TREE_WOOD.get())
                || state.is(ModBlocks.DRAGON_TREE_LOG.get());
    }

    /**
     * Lets trunk and branch fills cut through dragon leaves already placed by the cap, as well as
     * replaceable blocks and plants.
     */
    private static final Function<BlockState, Boolean> REPLACE_LEAVES = state ->
            state.is(ModBlocks.DRAGON_TREE_LEAVES.get()) || TreeBlocks.replaceableOrPlant(state);

    /** Fills skip blocks that are already tree wood. */
    private static final Function<BlockState, Boolean> IGNORE_WOOD = DragonTreeFeature::isTreeWood;

    /** SDF post-pass: a block with tree wood both above and below becomes a
     * dragon tree log. */
    private static final Function<PosInfo, BlockState> POST = info -> {
        BlockState up = info.getStateUp();
        BlockState down = info.getStateDown();
        // Any other block keeps its state, so wood at the ends of a column stays wood and only
        // interior blocks become logs.
        if (isTreeWood(up) && isTreeWood(down)) {
            return ModBlocks.DRAGON_TREE_LOG.get().defaultBlockState();
        }
        return info.getState();
    };

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin,
            RandomSource random, BoundingBox bounds) {
        float size = TreeMath.randRange(10, 25, random);

        List<Vector3f> spline = Splines.makeSpline(0, 0, 0, 0, size, 0, 6);
        Splines.offsetParts(spline, random, 1f, 0f, 1f);

        if (!Splines.canGenerate(spline, 1f, origin, level, REPLACE_LEAVES, bounds)) {
            return false;
        }

        // Seeding from random keeps the leaf-dome shape reproducible for a given random source.
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());

        // With size 20 and factor 0.6, capRadius is 12. That gives 12 cap branches and 18 root
        // attempts.
        float capRadius = size * TreeMath.randRange(0.5f, 0.7f, random);
        Vector3f capAt = Splines.getPos(spline, 3.5f);
        // The float-to-int casts truncate toward zero.
        makeCap(level, origin.offset((int) capAt.x(), (int) capAt.y(), (int) capAt.z()),
                capRadius, random, noise, bounds);
        Vector3f foot = spline.get(0);
        makeRoots(level, origin.offset((int) foot.x(), (int) foot.y(), (int) foot.z()),
                capRadius, random, bounds);

        // Filled after the cap and roots, so their wood is already in the level when the trunk is
        // drawn.
        SDF trunk = Splines.buildSDF(spline, TreeMath.randRange(1.2f, 2.3f, random), 1.2f, pos ->
                ModBlocks.DRAGON_TREE_WOOD.get().defaultBlockState());
        trunk.setReplaceFunction(REPLACE_LEAVES);
        trunk.addPostProcess(POST);
        trunk.fillRecursiveIgnore(level, origin, bounds, IGNORE_WOOD);

        EndTreeHelper.waterlogSubmerged(level, origin, 24, bounds);
        return true;
    }

    private void makeCap(WorldGenLevel level, BlockPos pos, float radius,
            RandomSource random, OpenSimplexNoise noise, BoundingBox bounds) {
        // One branch set for each whole unit of radius, so radius 12.6 gives 12 sets, 30 degrees
        // apart.
        int count = (int) radius;

        // Stay inside the bounds: over-large canopies are uniformly scaled
        // down rather than spilling past the border.
        float nominalBall = radius * 1.15f + 2;
        float ballRadius = EndTreeHelper.fitBallRadius(
                bounds, pos, nominalBall, LEAF_BALL_BULGE, 4f);
        // The factor is 1 when the ball fits. For radius 12, the nominal ball is 15.8; if it is
        // fitted to 11.85, capScale is 0.75 and branches shrink by the same ratio.
        float capScale = ballRadius / nominalBall;

        // BRANCH ends at y = 1, so the offset is (int)(radius × capScale), the height of the
        // branch tips. For example, 12 × 0.75 gives 9.
        int offset = (int) (BRANCH.get(BRANCH.size() - 1).y()
                * radius * capScale);
        BlockPos ballCenter = pos.above(offset);

        BlockState bark = ModBlocks.DRAGON_TREE_WOOD.get().defaultBlockState();
        for (int i = 0; i < count; i++) {
            float angle = ((float) i / count) * ((float) Math.PI * 2);
            // Each branch set gets its own length of 0.85 to 1.15 times the radius, scaled by the
            // cap factor.
            float scale = radius * TreeMath.randRange(0.85f, 1.15f, random) * capScale;
            for (List<Vector3f> shape : List.of(BRANCH, SIDE1, SIDE2)) {
                List<Vector3f> branch = Splines.copySpline(shape);
                Splines.rotateSpline(branch, angle);
                Splines.scale(branch, scale);
                Splines.fillSpline(branch, level, bark, pos, REPLACE_LEAVES, bounds);
            }
        }

        leavesBall(level, ballCenter, ballRadius, random, noise, bounds);
    }

    private void makeRoots(WorldGenLevel level, BlockPos pos, float radius,
            RandomSource random, BoundingBox bounds) {
        // Half again as many roots as cap branches. A radius below 1 gives zero roots.
        int count = (int) (radius * 1.5f);
        BlockState bark = ModBlocks.DRAGON_TREE_WOOD.get().defaultBlockState();
        for (int i = 0; i < count; i++) {
            float angle = ((float) i / count) * ((float) Math.PI * 2);
            float scale = radius * TreeMath.randRange(0.85f, 1.15f, random);
            List<Vector3f> branch = Splines.copySpline(ROOT);
            Splines.rotateSpline(branch, angle);
            Splines.scale(branch, scale);
            // Keep only roots whose tip rests on end plantable ground.
            Vector3f last = branch.get(branch.size() - 1);
            BlockPos tip = pos.offset(
                    (int) last.x(), (int) last.y(), (int) last.z());
            // The bounds test comes first, so no block outside the region is read. A root whose
            // tip misses end plantable ground is dropped entirely.
            if (bounds.isInside(tip)
                    && level.getBlockState(tip).is(ModTags.Blocks.END_PLANTABLE)) {
                Splines.fillSpline(branch, level, bark, pos, REPLACE_LEAVES, bounds);
            }
        }
    }

    private void leavesBall(WorldGenLevel level, BlockPos pos, float radius,
            RandomSource random, OpenSimplexNoise noise, BoundingBox bounds) {
        // Shrink the ball so it fits inside the bounds.
        radius = EndTreeHelper.fitBallRadius(bounds, pos, radius, LEAF_BALL_BULGE, 4f);
        BlockState bark = ModBlocks.DRAGON_TREE_WOOD.get().defaultBlockState();
        SDF sphere = new SDFSphere().setRadius(radius)
                .setBlock(ModBlocks.DRAGON_TREE_LEAVES.get().defaultBlockState()
                        .setValue(net.minecraft.world.level.block.LeavesBlock.DISTANCE, 6));
        SDF under = new SDFTranslate().setTranslate(0, -radius * 5, 0)
                .setSource(new SDFScale().setScale(5).setSource(sphere));
        sphere = new SDFSubtraction().setSourceA(sphere).setSourceB(under);
        sphere = new SDFScale3D().setScale(1, 0.5f, 1).setSource(sphere);
        // Smooth noise at frequency 0.2 moves the surface by up to ±1.5 blocks. The next
        // displacement adds per-sample jitter of ±1.5 for ragged edges.
        sphere = new SDFDisplacement().setFunction(vec ->
                (float) noise.eval(vec.x() * 0.2, vec.y() * 0.2, vec.z() * 0.2) * 1.5f)
                .setSource(sphere);
        sphere = new SDFDisplacement().setFunction(vec -> random.nextFloat() * 3 - 1.5f)
                .setSource(sphere);
        sphere.addPostProcess(EndTreeHelper.leafDecayPass(bark, 5, random));
        sphere.fillRecursiveIgnore(level, pos, bounds, IGNORE_WOOD);

        // Large canopies get a few wood blocks inside, where fully enclosed.
        if (radius > 5) {
            // For example, radius 8 gives 20 placement attempts.
            int count = (int) (radius * 2.5f);
            for (int i = 0; i < count; i++) {
                // Truncated Gaussians are mostly 0 or ±1, so attempts cluster around the centre
                // and often repeat positions.
                BlockPos p = pos.offset((int) random.nextGaussian(),
                        (int) random.nextGaussian(), (int) random.nextGaussian());
                if (bounds.isInside(p)) {
                    // Wood is placed only where all six neighbours are wood or dragon leaves, so
                    // the added wood stays hidden inside the canopy.
                    boolean enclosed = true;
                    for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                        BlockState state = level.getBlockState(p.relative(d));
                        if (!isTreeWood(state)
                                && !state.is(ModBlocks.DRAGON_TREE_LEAVES.get())) {
                            enclosed = false;
                            break;
                        }
                    }
                    if (enclosed) {
                        TreeBlocks.setWithoutUpdate(level, p, bark);
                    }
                }
            }
        }

        // Marks the dome centre with wood, whatever the radius.
        if (bounds.isInside(pos)) {
            TreeBlocks.setWithoutUpdate(level, pos, bark);
        }
    }
}
