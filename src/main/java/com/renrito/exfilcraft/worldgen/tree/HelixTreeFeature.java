package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.TintedStepBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Helix tree: two trunks winding around each other as they rise, narrowing toward the top, under a
 * flat wavy cap whose colour steps outward from its centre.
 */
public class HelixTreeFeature extends EndTreeFeature {

    protected BlockState wood() {
        return ModBlocks.HELIX_TREE_WOOD.get().defaultBlockState();
    }

    protected BlockState log() {
        return ModBlocks.HELIX_TREE_LOG.get().defaultBlockState();
    }

    protected BlockState leaves() {
        return ModBlocks.HELIX_TREE_LEAVES.get().defaultBlockState();
    }

    private boolean isWood(BlockState state) {
        return state.is(wood().getBlock()) || state.is(log().getBlock());
    }

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(10F, 18F, random);
        float coil = TreeMath.randRange(1.5F, 2.5F, random);
        // One and a half to two and a half turns over the whole height.
        float turns = TreeMath.randRange(1.5F, 2.5F, random) * Mth.TWO_PI;
        float phase = random.nextFloat() * Mth.TWO_PI;
        int points = Math.max(TreeMath.floor(height / 1.5F), 4);

        List<Vector3f> first = new ArrayList<>();
        List<Vector3f> second = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            float t = (float) i / (points - 1);
            float angle = phase + t * turns;
            // The coil closes in toward the top, so the two trunks meet under the cap.
            float r = coil * (1F - t * 0.6F);
            first.add(new Vector3f(Mth.cos(angle) * r, t * height, Mth.sin(angle) * r));
            second.add(new Vector3f(Mth.cos(angle + Mth.PI) * r, t * height, Mth.sin(angle + Mth.PI) * r));
        }
        if (!Splines.canGenerate(first, 1F, origin, level, REPLACE, bounds)
                || !Splines.canGenerate(second, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }

        BlockState wood = wood();
        SDF trunks = new SDFUnion()
                .setSourceA(Splines.buildSDF(first, 1.1F, 0.7F, pos -> wood))
                .setSourceB(Splines.buildSDF(second, 1.1F, 0.7F, pos -> wood));
        BlockState log = log();
        trunks.setReplaceFunction(REPLACE).addPostProcess(info ->
                isWood(info.getStateUp()) && isWood(info.getStateDown()) ? log : info.getState());
        // The two trunks only touch near the top, so the whole box is filled rather than grown
        // from one block.
        float reach = coil + 2F;
        trunks.fillArea(level, origin, new AABB(origin.getX() - reach, origin.getY(), origin.getZ() - reach,
                origin.getX() + reach, origin.getY() + height + 1, origin.getZ() + reach), bounds);

        BlockPos top = origin.above(TreeMath.floor(height));
        cap(level, top, random, bounds);
        EndTreeHelper.waterlogSubmerged(level, origin, 8, bounds);
        return true;
    }

    /** Flat cap with a noisy rim; colour band 0 at the centre to 7 at the rim. */
    private void cap(WorldGenLevel level, BlockPos top, RandomSource random, BoundingBox bounds) {
        float radius = EndTreeHelper.fitBallRadius(bounds, top, TreeMath.randRange(3.5F, 5F, random), 1.5F, 2F);
        BlockState leaves = leaves().trySetValue(LeavesBlock.DISTANCE, 6);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        SDF cap = new SDFSphere().setRadius(radius).setBlock(leaves);
        cap = new SDFScale3D().setScale(1F, 0.4F, 1F).setSource(cap);
        cap = new SDFDisplacement().setFunction(v -> (float) noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3))
                .setSource(cap);
        cap.addPostProcess(info -> {
            BlockPos at = info.getPos();
            float d = TreeMath.length(at.getX() - top.getX(), at.getZ() - top.getZ());
            int band = Mth.clamp((int) (d / radius * 7F), 0, 7);
            return info.getState().trySetValue(TintedStepBlock.COLOR, band);
        });
        cap.addPostProcess(EndTreeHelper.leafDecayPass(wood(), 5, random));
        // Centred one block above the trunk tops, so the cap rests on their meeting point.
        cap.fillRecursive(level, top.above(), bounds);
    }
}
