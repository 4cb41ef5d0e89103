/*
 * Grows a bent stem spline, fills it with jellyshroom log, and then builds a flattened,
 * noise-roughened dome around the stem top. The dome's radius is fitted to the bounds, and that
 * fitted radius also sets the colour bands. Nothing is placed unless the stem passes
 * Splines.canGenerate.
 */
package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.TintedStepBlock;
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
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3f;

/**
 * Jellyshroom: a thin, bending stem one block wide under a jelly dome whose colour steps from the
 * centre out to the rim.
 */
public class JellyshroomFeature extends EndTreeFeature {

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        float height = TreeMath.randRange(5F, 9F, random);
        List<Vector3f> spline = Splines.makeSpline(0, 0, 0, 0, height, 0, 4);
        Splines.offsetParts(spline, random, 1.2F, 0, 1.2F);
        // Checked before any block is written, so a refusal leaves the world untouched.
        if (!Splines.canGenerate(spline, 1F, origin, level, REPLACE, bounds)) {
            return false;
        }
        Splines.fillSpline(spline, level, ModBlocks.JELLYSHROOM_LOG.get().defaultBlockState(), origin, REPLACE, bounds);

        Vector3f top = spline.get(spline.size() - 1);
        // Math.round picks the nearest block, with halves rounding up: a top of (0.6, 7.3, -1.5)
        // gives the offset (1, 7, -1).
        BlockPos capPos = origin.offset(Math.round(top.x()), Math.round(top.y()), Math.round(top.z()));
        // Everything below uses the radius after fitting, not the requested 2.5 to 3.8.
        float radius = EndTreeHelper.fitBallRadius(bounds, capPos, TreeMath.randRange(2.5F, 3.8F, random), 1F, 1.5F);
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());

        BlockState jelly = ModBlocks.JELLYSHROOM_CAP_PURPLE.get().defaultBlockState();
        SDF dome = new SDFSphere().setRadius(radius).setBlock(jelly);
        // A ball five times larger with its top one block under the centre cuts off the underside.
        SDF cut = new SDFTranslate().setTranslate(0, -radius * 5F - 1F, 0)
                .setSource(new SDFScale().setScale(5F).setSource(dome));
        // Only the top of the ball is kept; the flattening is applied after the cut.
        dome = new SDFSubtraction().setSourceA(dome).setSourceB(cut);
        dome = new SDFScale3D().setScale(1F, 0.7F, 1F).setSource(dome);
        dome = new SDFDisplacement()
                .setFunction(v -> (float) noise.eval(v.x() * 0.3, v.y() * 0.3, v.z() * 0.3) * 0.7F)
                .setSource(dome);
        // Colour band is the horizontal distance from capPos over the radius, times 7, truncated
        // and clamped to 0..7: with radius 3, d = 1.5 gives band 3 and any d of 3 or more gives 7.
        // The fill is seeded one block above capPos.
        dome.setReplaceFunction(REPLACE).addPostProcess(info -> {
            BlockPos at = info.getPos();
            float d = TreeMath.length(at.getX() - capPos.getX(), at.getZ() - capPos.getZ());
            return info.getState().trySetValue(TintedStepBlock.COLOR, Mth.clamp((int) (d / radius * 7F), 0, 7));
        }).fillRecursive(level, capPos.above(), bounds);
        return true;
    }
}
