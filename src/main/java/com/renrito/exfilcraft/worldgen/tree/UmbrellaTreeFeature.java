package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.block.TintedStepBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFFlatWave;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSmoothUnion;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.Splines;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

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
 * Umbrella tree: a ring of arms rising from the origin, each topped with a flattened,
 * wavy membrane cap. The membrane colour steps ([{@link
 * com.renrito.exfilcraft.block.TintedStepBlock#COLOR}]) follow the horizontal distance
 * to the nearest cap centre, and [{@link ModBlocks#UMBRELLA_TREE_CLUSTER}] hangs from the
 * cap undersides.
 *
 * <p>The arms and caps are combined into one SDF (arm ∪ cap per arm, smooth-merged) and
 * filled in a single pass, clipped to the bounds.
 */
public class UmbrellaTreeFeature extends EndTreeFeature {

    /** Extra room the membrane cap needs beyond its radius when it is fitted into the bounds. */
    private static final float MEMBRANE_BULGE = 2f;

    /** Spline of one arm, from the origin up to the cap. */
    private static final List<Vector3f> ARM = List.of(
            new Vector3f(0, 0f, 0), new Vector3f(0.1f, 0.35f, 0), new Vector3f(0.2f, 0.5f, 0),
            new Vector3f(0.3f, 0.55f, 0), new Vector3f(0.42f, 0.7f, 0), new Vector3f(0.5f, 1f, 0));

    /** Cap centre and radius, used for the colour steps and the fruit pass. */
    private record Canopy(double x, double y, double z, double radius) {
        /**
         * Horizontal distance only, because the caps are flattened.
         */
        double distance(double px, double pz) {
            double dx = px - x, dz = pz - z;
            return Math.sqrt(dx * dx + dz * dz);
        }
    }

    private static boolean isTreeWood(BlockState state) {
        return state.is(ModBlocks.UMBRELLA_TREE_WOOD.get()) || state.is(ModBlocks.UMBRELLA_TREE_LOG.get());
    }

    private static final Function<BlockState, Boolean> REPLACE_MEMBRANE = state -> state.is(ModBlocks.UMBRELLA_TREE_MEMBRANE.get()) || TreeBlocks.replaceableOrPlant(state);

    @Override
    protected boolean grow(WorldGenLevel level, BlockPos pos, RandomSource random, BoundingBox chunkBox) {
        BlockState logState = ModBlocks.UMBRELLA_TREE_WOOD.get().defaultBlockState();
        BlockState membraneState = ModBlocks.UMBRELLA_TREE_MEMBRANE.get().defaultBlockState();

        float treeSize = TreeMath.randRange(10, 20, random);
        // Arms (each with its own cap) fanning out from the origin.
        int count = Math.max((int) (treeSize * 0.15f), 2);
        float angleOffset = (6.2831855f / (count * 3));
        float angle = TreeMath.randRange(0, 6.2831855f, random);

        SDF sdf = null;
        List<Canopy> canopies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float localAngle = 6.2831855f * ((float) i / count) + TreeMath.randRange(0, angleOffset, random) + angle;
            List<Vector3f> branch = Splines.copySpline(ARM);

            // Example: treeSize 12 gives (12 to 18) × 0.7 = 8.4 to 12.6.
            float aw = (treeSize + TreeMath.randRange(0, treeSize * 0.5f, random)) * 0.7f;
            // Height is stretched 1 to 2 times more than width, so arms rise steeper than
            // BOUGH-shaped boughs.
            Splines.scale(branch, aw, aw * TreeMath.randRange(1f, 2f, random), aw);
            Splines.rotateSpline(branch, localAngle);
            Splines.offsetParts(branch, random, 0.5f, 0, 0.5f);

            // A rejected arm adds neither a limb, a cap nor a Canopy entry.
            if (!Splines.canGenerate(branch, 1.0f, pos, level, REPLACE_MEMBRANE, chunkBox))
                continue;

            // A wide, thick limb carrying the cap up and out.
            SDF branchSdf = Splines.buildSDF(branch, 1.2f, 0.8f, (bpos) -> logState);

            Vector3f tip = branch.get(branch.size() - 1);
            float offU = treeSize + TreeMath.randRange(0, treeSize * 0.5f, random);
            // Example: treeSize 12 gives offU 12 to 18 and a cap radius of 4.8 to 7.2.
            float r = offU * 0.4f;
            // The tip is snapped to the centre of its block.
            float x = TreeMath.floor(tip.x()) + 0.5f;
            float y = TreeMath.floor(tip.y()) + 0.5f;
            float z = TreeMath.floor(tip.z()) + 0.5f;

            // Shrink the cap radius if the bounds leave less than full room.
            BlockPos capPos = pos.offset((int) x, (int) y, (int) z);
            float fitRadius = EndTreeHelper.fitBallRadius(chunkBox, capPos, r, MEMBRANE_BULGE, 3f);

            // The first accepted arm starts the shape. Later arms are unioned onto it.
            sdf = sdf == null ? branchSdf : new SDFUnion().setSourceA(sdf).setSourceB(branchSdf);

            SDF canopySdf = makeMembrane(fitRadius, random, membraneState);
            canopySdf = new SDFTranslate().setTranslate(x, y, z).setSource(canopySdf);

            // merge the cap with the limb so the tapered branch flows into the parasol.
            sdf = new SDFSmoothUnion().setRadius(2.0f).setSourceA(sdf).setSourceB(canopySdf);

            // Stored in world coordinates with the fitted radius, because colour and fruit work on
            // world positions.
            canopies.add(new Canopy(pos.getX() + x, pos.getY() + y, pos.getZ() + z, fitRadius));
        }
        // Every arm was rejected, so nothing has been placed.
        if (sdf == null) return false;

        // One pass: log where wood continues above and below, colour steps for the membrane.
        sdf.setReplaceFunction(REPLACE_MEMBRANE).addPostProcess((posInfo) -> {
            BlockState state = posInfo.getState();
            // Wood with wood both above and below becomes log, turning vertical runs into log.
            if (isTreeWood(posInfo.getStateUp()) && isTreeWood(posInfo.getStateDown())) {
                return ModBlocks.UMBRELLA_TREE_LOG.get().defaultBlockState();
            }
            // Colour steps by distance to the *nearest* canopy centre, relative to its radius.
            if (state.is(ModBlocks.UMBRELLA_TREE_MEMBRANE.get())) {
                BlockPos at = posInfo.getPos();
                // Membrane only comes from caps, so canopies is never empty here. Radius is
                // floored at 1 to avoid dividing by a near-zero radius.
                double best = Double.MAX_VALUE, bestR = 1;
                for (Canopy c : canopies) {
                    double d = c.distance(at.getX(), at.getZ());
                    if (d < best) {
                        best = d;
                        bestR = Math.max(c.radius(), 1);
                    }
                }
                // Example: distance 3 from a radius-6 centre gives 0.5 × 7 = 3.5, so band 3. The
                // wavy edge can exceed the radius, so the band is clamped at 7.
                int band = Mth.clamp((int) ((best / bestR) * 7), 0, 7);
                return state.setValue(TintedStepBlock.COLOR, band);
            }
            return state;
        }).fillRecursive(level, pos, chunkBox);

        // Runs after the fill, because fruit needs membrane already placed above it.
        hangFruit(level, canopies, random, chunkBox);

        EndTreeHelper.waterlogSubmerged(level, pos, 24, chunkBox);

        return true;
    }

    /** The cap: a sphere with its underside cut away, flattened vertically and given a
     *  wavy outline. */
    private SDF makeMembrane(float radius, RandomSource random, BlockState membraneState) {
        SDF sdf = new SDFSphere().setRadius(radius).setBlock(membraneState);
        // The doubled ball's top must sit at the centre; one radius down it would swallow the cap.
        SDF lowerCut = new SDFTranslate().setTranslate(0, -radius * 2, 0)
                .setSource(new SDFScale().setScale(2).setSource(sdf));
        sdf = new SDFSubtraction().setSourceA(sdf).setSourceB(lowerCut);
        // Flattened to 0.35 of its height to make a thin cap.
        sdf = new SDFScale3D().setScale(1, 0.35f, 1).setSource(sdf);
        // Random wave direction and 5 to 9 lobes, so neighbouring caps differ.
        sdf = new SDFFlatWave()
                .setAngle(random.nextFloat() * 6.2831855f)
                .setRaysCount(TreeMath.randRange(5, 9, random))
                .setIntensity(2f)
                .setSource(sdf);
        return sdf;
    }

    /** [{@link ModBlocks#UMBRELLA_TREE_CLUSTER}] hanging from the canopy undersides. */
    private void hangFruit(WorldGenLevel level, List<Canopy> canopies, RandomSource random, BoundingBox chunkBox) {
        BlockState fruit = ModBlocks.UMBRELLA_TREE_CLUSTER.get().defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (Canopy c : canopies) {
            // Scans a square of half-width radius, with corners beyond the cap. Corners find no
            // membrane and stay empty.
            int reach = (int) c.radius();
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // Only one column in six is tried, so fruit is sparse.
                    if (random.nextInt(6) != 0) continue;
                    p.set((int) c.x() + dx, (int) c.y(), (int) c.z() + dz);
                    // Searches up to 6 blocks down from cap-centre height and stops at the first
                    // air block under membrane.
                    for (int dy = 0; dy < 6; dy++) {
                        p.setY((int) c.y() - dy);
                        if (!chunkBox.isInside(p)) break;
                        if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).is(ModBlocks.UMBRELLA_TREE_MEMBRANE.get())) {
                            TreeBlocks.setWithoutUpdate(level, p, fruit);
                            break;
                        }
                    }
                }
            }
        }
    }
}
