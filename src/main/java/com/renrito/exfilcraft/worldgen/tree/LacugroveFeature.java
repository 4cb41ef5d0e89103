package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Lacugrove: a lake-shore tree standing on arched roots, with a tall trunk and a conical crown
 * that is widest at the bottom.
 */
public class LacugroveFeature extends EndTreeFeature {

    /** Unit root: from a third of the way up the trunk, arching out and down to the ground. */
    private static final List<Vector3f> ROOT = List.of(
            new Vector3f(0, 1, 0), new Vector3f(0.35F, 0.85F, 0),
            new Vector3f(0.75F, 0.35F, 0), new Vector3f(1F, -0.2F, 0));

    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.LACUGROVE_WOOD.get()) || state.is(ModBlocks.LACUGROVE_LOG.get());
    }

    private static final Function<BlockState, Boolean> REPLACE_LEAVES = state ->
            state.is(ModBlocks.LACUGROVE_LEAVES.get()) || TreeBlocks.replaceableOrPlant(state);
    private static final Function<BlockState, Boolean> IGNORE_WOOD = LacugroveFeature::isTreeWood;

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(12F, 20F, random);
        List<Vector3f> spline = Splines.makeSpline(0, 0, 0, 0, height, 0, 5);
        Splines.offsetParts(spline, random, 0.6F, 0, 0.6F);
        if (!Splines.canGenerate(spline, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }

        BlockState wood = ModBlocks.LACUGROVE_WOOD.get().defaultBlockState();
        BlockState log = ModBlocks.LACUGROVE_LOG.get().defaultBlockState();
        Vector3f top = spline.get(spline.size() - 1);
        crown(level, origin.offset(TreeMath.floor(top.x() + 0.5F), TreeMath.floor(top.y() + 0.5F),
                TreeMath.floor(top.z() + 0.5F)), height, random, bounds);

        // The trunk goes in after the crown, cutting through its leaves.
        SDF trunk = Splines.buildSDF(spline, 1.2F, 0.7F, pos -> wood);
        trunk.setReplaceFunction(REPLACE_LEAVES)
                .addPostProcess(info -> isTreeWood(info.getStateUp()) && isTreeWood(info.getStateDown())
                        ? log : info.getState())
                .fillRecursiveIgnore(level, origin, bounds, IGNORE_WOOD);

        roots(level, origin, height, random, bounds);
        EndTreeHelper.waterlogSubmerged(level, origin, 12, bounds);
        return true;
    }

    /** Roots fan out from the lower trunk; only those whose tip reaches ground or water are kept. */
    private void roots(WorldGenLevel level, BlockPos origin, float height, RandomSource random, BoundingBox bounds) {
        BlockState wood = ModBlocks.LACUGROVE_WOOD.get().defaultBlockState();
        int count = TreeMath.randRange(4, 7, random);
        float start = random.nextFloat() * (float) Math.PI * 2F;
        float scale = height * 0.3F;
        for (int i = 0; i < count; i++) {
            List<Vector3f> root = Splines.copySpline(ROOT);
            Splines.rotateSpline(root, start + (float) Math.PI * 2F * i / count);
            Splines.scale(root, scale * TreeMath.randRange(0.8F, 1.2F, random), scale, scale * TreeMath.randRange(0.8F, 1.2F, random));
            Vector3f last = root.get(root.size() - 1);
            BlockPos tip = origin.offset(Math.round(last.x()), Math.round(last.y()), Math.round(last.z()));
            if (!bounds.isInside(tip)) {
                continue;
            }
            BlockState at = level.getBlockState(tip);
            if (at.is(ModTags.Blocks.END_PLANTABLE) || !at.getFluidState().isEmpty()) {
                Splines.fillSpline(root, level, wood, origin, REPLACE_LEAVES, bounds);
            }
        }
    }

    /** A noisy cone of leaves hanging from the trunk top down over its upper half. */
    private void crown(WorldGenLevel level, BlockPos top, float height, RandomSource random, BoundingBox bounds) {
        float radius = EndTreeHelper.fitBallRadius(bounds, top, height * 0.3F + 1.5F, 1.5F, 2F);
        float half = height * 0.3F;
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        SDF cone = new SDFCappedCone().setRadius1(radius).setRadius2(2F).setHeight(half)
                .setBlock(ModBlocks.LACUGROVE_LEAVES.get().defaultBlockState().trySetValue(LeavesBlock.DISTANCE, 6));
        // The cone's top cap sits two blocks above the trunk top, so the noise cannot open a hole
        // at the block the fill starts from.
        cone = new SDFTranslate().setTranslate(0, 2F - half, 0).setSource(cone);
        cone = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.25, v.y() * 0.25, v.z() * 0.25))
                .setSource(cone);
        cone.addPostProcess(EndTreeHelper.leafDecayPass(ModBlocks.LACUGROVE_WOOD.get().defaultBlockState(), 5, random));
        cone.setReplaceFunction(REPLACE).fillRecursiveIgnore(level, top, bounds, IGNORE_WOOD);
    }
}
