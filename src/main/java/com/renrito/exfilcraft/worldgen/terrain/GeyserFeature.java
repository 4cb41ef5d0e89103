/*
 * Raises a geyser from one origin in a set order. Build first fills one distance-field tree
 * holding the cone and its spiralled terrace bowls. It then carves a water-filled throat and
 * cavern and lines them, and finally sets a water column up to the surface and vents on the cavern
 * floor. The throat and cavern reuse two primitive objects whose block is re-set before each fill,
 * so the call order picks each layer's material. Vents come last because they are found by sinking
 * through the cavern's water to its floor.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.block.HydrothermalVentBlock;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFCoordModify;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFInvert;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFRotation;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFScale3D;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSmoothUnion;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFSubtraction;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFUnion;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFFlatland;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFPrimitive;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFSphere;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;
import com.renrito.exfilcraft.worldgen.util.TreeMath;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A geyser: a sulphuric-rock cone ringed by spiralling brimstone-and-water
 * terrace bowls, above a water-filled throat that leads down to a cavern
 * shelled in brimstone, sulphuric rock and end stone. A water column rises
 * from the origin to the surface, and hydrothermal vents are raised on the
 * cavern floor. Requires at least {@link #MIN_DEPTH} blocks of plantable
 * ground or fluid below the origin.
 */
public class GeyserFeature extends EndTerrainFeature {
    private static final int MIN_DEPTH = 25;

    /**
     * Replace function for the cone, terrace and cavern fills, accepting vents and sulphur
     * crystals as well as plantable ground and whatever TreeBlocks.replaceableOrPlant accepts.
     */
    private static final Function<BlockState, Boolean> CARVE = s ->
            s.is(ModTags.Blocks.END_PLANTABLE)
            || s.is(ModBlocks.HYDROTHERMAL_VENT.get())
            || s.is(ModBlocks.SULPHUR_CRYSTAL.get())
            || TreeBlocks.replaceableOrPlant(s);
    /**
     * Shell layers may only take air or plantable ground, so a lining never overwrites the cavern
     * water or an earlier lining.
     */
    private static final Function<BlockState, Boolean> SHELL =
            s -> s.isAir() || s.is(ModTags.Blocks.END_PLANTABLE);
    /**
     * States the shell fills pass over: the cavern's water and cave air, and the rock and
     * brimstone laid by this or an earlier layer.
     */
    private static final Function<BlockState, Boolean> IGNORE = s ->
            s.is(Blocks.WATER) || s.is(Blocks.CAVE_AIR)
            || s.is(ModBlocks.SULPHURIC_ROCK.get())
            || s.is(ModBlocks.BRIMSTONE.get());

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        if (origin.getY() < 10) return false;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos()
                .set(origin).move(0, -1, 0);
        BlockState s = level.getBlockState(probe);
        // Walks down through plantable ground and fluid, stopping at the first other block or at y
        // 5. With the origin at y 60 and that run reaching y 36, the probe halts at 35, and 60 -
        // 35 = 25 meets MIN_DEPTH, so 24 such blocks under the origin are enough.
        while (probe.getY() > 5
                && (s.is(ModTags.Blocks.END_PLANTABLE)
                    || !s.getFluidState().isEmpty())) {
            probe.setY(probe.getY() - 1);
            s = level.getBlockState(probe);
        }
        return origin.getY() - probe.getY() >= MIN_DEPTH;
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource rand, BoundingBox box) {
        // Sizes follow height: at 10 the cone's base radius is 5 and its tip 1.5, and at 20 they
        // are 10 and 2.5.
        int height = TreeMath.randRange(10, 20, rand);
        float radius1 = 0.5F * height;
        float radius2 = 0.1F * height + 0.5F;
        BlockState sulph = ModBlocks.SULPHURIC_ROCK.get().defaultBlockState();
        BlockState brim = ModBlocks.BRIMSTONE.get().defaultBlockState();

        SDF cone = new SDFCappedCone()
                .setHeight(height).setRadius1(radius1).setRadius2(radius2)
                .setBlock(sulph.getBlock());
        cone = new SDFTranslate().setTranslate(0, height - 3, 0).setSource(cone);
        SDF sdf = terraces(cone, height, radius1, radius2, rand, sulph, brim);
        sdf.setReplaceFunction(CARVE).fillRecursive(level, origin, box);

        // The throat's narrow radius is half the cone tip but at least 0.7; at height 10 that is
        // max(0.75, 0.7) = 0.75.
        throatAndCavern(level, origin, box, rand, height, radius1,
                Math.max(radius2 * 0.5F, 0.7F));
        waterColumn(level, origin, box);
        // Two vent passes: 150 rolls spread wide over the floor, then 10 rolls tight around the
        // centre, where the distance is small and vents come out tallest.
        vents(level, origin, box, rand, height, 150, 4.0, sulph);
        vents(level, origin, box, rand, height, 10, 0.7, sulph);
        return true;
    }

    /** Spiralled terrace bowls of rock, brimstone and water, stacked from base to tip. */
    private SDF terraces(SDF cone, int h, float r1, float r2, RandomSource rand,
                         BlockState sulph, BlockState brim) {
        SDF sdf = cone;
        for (int i = 0; i < h; i++) {
            // f runs from 0 at the lowest terrace to 1 at the top, so the bowl radius shrinks from
            // 1.3 times the base radius to 1.3 times the tip; at height 10 that is 6.5 down to
            // 1.95.
            float f = (float) i / (h - 1);
            float radius = Mth.lerp(f, r1, r2) * 1.3F;
            SDF outerC = new SDFCappedCone().setHeight(radius).setRadius1(0)
                    .setRadius2(radius).setBlock(sulph.getBlock());
            SDF innerC = new SDFCappedCone().setHeight(radius).setRadius1(0)
                    .setRadius2(radius).setBlock(brim.getBlock());
            // The brimstone cone raised 2 is cut from the rock cone and then added back, giving a
            // rock bowl lined with brimstone; the water cone raised 4 is handled the same way, so
            // water takes the top of the bowl.
            innerC = new SDFTranslate().setTranslate(0, 2, 0).setSource(innerC);
            SDF branch = new SDFSubtraction().setSourceA(outerC).setSourceB(innerC);
            branch = new SDFUnion().setSourceA(innerC).setSourceB(branch);

            SDF waterC = new SDFCappedCone().setHeight(radius).setRadius1(0)
                    .setRadius2(radius).setBlock(Blocks.WATER);
            waterC = new SDFTranslate().setTranslate(0, 4, 0).setSource(waterC);
            branch = new SDFSubtraction().setSourceA(branch).setSourceB(waterC);
            branch = new SDFUnion().setSourceA(waterC).setSourceB(branch);

            // Each terrace draws two fresh noise seeds from rand to jitter x and z, so the bowls
            // of one geyser are not warped alike.
            OpenSimplexNoise noiseX = new OpenSimplexNoise(rand.nextLong());
            OpenSimplexNoise noiseZ = new OpenSimplexNoise(rand.nextLong());
            branch = new SDFCoordModify().setFunction(v -> v.set(
                    v.x() + (float) noiseX.eval(v.x() * 0.1, v.y() * 0.1, v.z() * 0.1),
                    v.y(),
                    v.z() + (float) noiseZ.eval(v.x() * 0.1, v.y() * 0.1, v.z() * 0.1)))
                    .setSource(branch);

            // Subtracting the inverted flatland raised by radius - 2 cuts the bowl at that height
            // before it is moved into place.
            SDF cutter = new SDFInvert().setSource(
                    new SDFFlatland().setBlock(Blocks.AIR));
            cutter = new SDFTranslate().setTranslate(0, radius - 2, 0).setSource(cutter);
            branch = new SDFSubtraction().setSourceA(branch).setSourceB(cutter);
            // Terrace i is pushed out by its own radius, set 2·i blocks higher and turned about
            // the vertical axis by i * 4, so the bowls climb the cone as a spiral.
            branch = new SDFTranslate().setTranslate(radius, (i << 1) - radius, 0)
                    .setSource(branch);
            branch = new SDFRotation().setRotation(Axis.YP, i * 4F).setSource(branch);
            // Each terrace is unioned onto the running tree, so the single fill in build places
            // the cone and every terrace.
            sdf = new SDFUnion().setSourceA(sdf).setSourceB(branch);
        }
        return sdf;
    }

    private void throatAndCavern(WorldGenLevel level, BlockPos origin, BoundingBox box,
                                 RandomSource rand, int height, float r1, float r2) {
        OpenSimplexNoise noise = new OpenSimplexNoise(rand.nextLong());
        // At height 10 the throat is 15 tall, narrows from radius 2.5 to 0.75, and is shifted by
        // height - 13, which is -3.
        SDFPrimitive throat = new SDFCappedCone().setHeight(height + 5)
                .setRadius1(r1 * 0.5F).setRadius2(r2);
        SDF tunnel = new SDFTranslate().setTranslate(0, height - 13, 0).setSource(throat);
        tunnel = new SDFDisplacement().setFunction(
                v -> (float) noise.eval(v.x() * 0.3F, v.y() * 0.3F, v.z() * 0.3F) * 0.5F)
                .setSource(tunnel);

        SDFPrimitive ball = new SDFSphere().setRadius(r1);
        // The sphere of radius r1 is stretched 1.5 across x and z; at height 10 that gives about
        // 7.5 wide by 5 high, centred height + 10 = 20 below the origin.
        SDF dome = new SDFScale3D().setScale(1.5F, 1, 1.5F).setSource(ball);
        dome = new SDFDisplacement().setFunction(
                v -> (float) noise.eval(v.x() * 0.1F, v.y() * 0.1F, v.z() * 0.1F) * 2)
                .setSource(dome);
        dome = new SDFTranslate().setTranslate(0, -height - 10, 0).setSource(dome);
        // The smooth union with radius 5 blends the dome into the foot of the throat rather than
        // meeting it at a sharp seam.
        SDF cavern = new SDFSmoothUnion().setRadius(5).setSourceA(dome).setSourceB(tunnel);

        // Blocks are set on the shared primitives after the tree is built. Shell re-sets them, so
        // each fill uses whatever block these two hold at that moment.
        throat.setBlock(Blocks.WATER);
        ball.setBlock(Blocks.WATER);
        cavern.setReplaceFunction(CARVE);
        cavern.fillRecursive(level, origin, box);

        // Linings go on innermost first, with offsets -2, -4 and -6. Only the brimstone pass uses
        // the whole cavern, so the throat gets brimstone alone while the dome gets all three.
        shell(level, origin, box, cavern, throat, ball,
                ModBlocks.BRIMSTONE.get().defaultBlockState(), -2);
        shell(level, origin, box, dome, throat, ball,
                ModBlocks.SULPHURIC_ROCK.get().defaultBlockState(), -4);
        shell(level, origin, box, dome, throat, ball,
                Blocks.END_STONE.defaultBlockState(), -6);
    }

    private void shell(WorldGenLevel level, BlockPos origin, BoundingBox box, SDF dome,
                       SDFPrimitive throat, SDFPrimitive ball, BlockState block, float radius) {
        throat.setBlock(block.getBlock());
        ball.setBlock(block.getBlock());
        // A constant displacement offsets every distance by radius, moving the whole surface
        // uniformly by that amount.
        SDF shellSdf = new SDFDisplacement().setFunction(v -> radius).setSource(dome);
        shellSdf.setReplaceFunction(SHELL).fillRecursiveIgnore(level, origin, box, IGNORE);
    }

    private void waterColumn(WorldGenLevel level, BlockPos origin, BoundingBox box) {
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(origin);
        // Column height is the surface y minus the origin y; a surface at or below the origin
        // gives none. With the origin at 60 and the surface at 66, water fills y 60 to 65 in a
        // plus shape of five blocks per layer.
        int height = EndSurface.surfaceY(level, origin.getX(), origin.getZ()) - origin.getY();
        for (int i = 0; i < height; i++) {
            if (box.isInside(pos)) {
                TreeBlocks.setWithoutUpdate(level, pos, water);
            }
            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                                                 Direction.EAST, Direction.WEST}) {
                BlockPos side = pos.relative(dir);
                if (box.isInside(side)) {
                    TreeBlocks.setWithoutUpdate(level, side, water);
                }
            }
            pos.setY(pos.getY() + 1);
        }
    }

    private void vents(WorldGenLevel level, BlockPos origin, BoundingBox box,
                       RandomSource rand, int height, int count, double spread,
                       BlockState sulph) {
        BlockState vent = ModBlocks.HYDROTHERMAL_VENT.get().defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Adding 0.5 before flooring rounds the Gaussian offset to the nearest block.
            int x = TreeMath.floor(rand.nextGaussian() * spread + 0.5);
            int z = TreeMath.floor(rand.nextGaussian() * spread + 0.5);
            // Height falls with distance from the centre, plus 0 or 1. An offset of (3, 4) has
            // length 5 and gives 1 or 2; past a distance of about 7 the height turns negative and
            // the roll is dropped.
            int ventHeight = TreeMath.floor(6 - TreeMath.length(x, z)) + rand.nextInt(2);
            if (ventHeight < 0) continue;

            // The search starts at the cavern's centre height, height + 10 below the origin.
            pos.set(origin.getX() + x, origin.getY() - height - 10, origin.getZ() + z);
            if (!box.isInside(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // Sinks through the cavern water to the first non-fluid block, which must be plantable
            // floor.
            while (box.isInside(pos) && !state.getFluidState().isEmpty()) {
                pos.setY(pos.getY() - 1);
                state = level.getBlockState(pos);
            }
            if (!box.isInside(pos) || !state.is(ModTags.Blocks.END_PLANTABLE)) continue;
            // Skips a spot that already carries a vent, since repeated rolls can hit the same
            // column.
            if (level.getBlockState(pos.above()).is(ModBlocks.HYDROTHERMAL_VENT.get())) continue;

            // The bound j <= ventHeight lays ventHeight + 1 rock blocks, starting by replacing the
            // floor block itself. Height 0 swaps the floor for rock and sets the vent just above
            // it.
            for (int j = 0; j <= ventHeight && box.isInside(pos); j++) {
                TreeBlocks.setWithoutUpdate(level, pos, sulph);
                pos.setY(pos.getY() + 1);
            }
            if (box.isInside(pos)) {
                TreeBlocks.setWithoutUpdate(level, pos, vent);
            }
        }
    }
}
