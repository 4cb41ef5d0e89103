package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.sdf.SDF;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFDisplacement;
import com.renrito.exfilcraft.worldgen.sdf.operator.SDFTranslate;
import com.renrito.exfilcraft.worldgen.sdf.primitive.SDFCappedCone;
import com.renrito.exfilcraft.worldgen.util.OpenSimplexNoise;
import com.renrito.exfilcraft.worldgen.util.TreeMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A painted mountain: a craggy cone of stone laid in coloured horizontal bands that wave gently
 * with the noise, capped with the biome's cover where open to the sky.
 */
public class PaintedMountainFeature extends EndTerrainFeature {

    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        BlockPos centre = chunkCentre(origin);
        return EndSurface.onSurface(level, centre);
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        // The bands, bottom to top, repeating.
        BlockState[] bands = {
                ModBlocks.UMBRALITH.get().defaultBlockState(),
                ModBlocks.VIOLECITE.get().defaultBlockState(),
                ModBlocks.AZURE_JADESTONE.get().defaultBlockState(),
                ModBlocks.SANDY_JADESTONE.get().defaultBlockState(),
                ModBlocks.FLAVOLITE.get().defaultBlockState(),
                ModBlocks.VIRID_JADESTONE.get().defaultBlockState()
        };
        float height = TreeMath.randRange(18F, 32F, random);
        // The foot stays inside the 3x3-chunk write box around the chunk centre.
        float radius = Math.min(height * TreeMath.randRange(0.5F, 0.7F, random), 20F);
        int bandHeight = TreeMath.randRange(2, 4, random);
        int offset = random.nextInt(bands.length);
        EndSurface.Dress dress = EndSurface.dressingAt(level, origin);

        SDF mountain = new SDFCappedCone().setRadius1(radius).setRadius2(radius * 0.15F).setHeight(height * 0.5F)
                .setBlock(Blocks.END_STONE);
        // Foot three blocks below the anchor, so the mountain sits in the ground, not on it.
        float lift = height * 0.5F - 3F;
        OpenSimplexNoise noise = new OpenSimplexNoise(random.nextLong());
        mountain = new SDFDisplacement()
                .setFunction(v -> (float) (noise.eval(v.x() * 0.08, v.y() * 0.08, v.z() * 0.08) * 3.0
                        + noise.eval(v.x() * 0.25, v.y() * 0.25 + 40, v.z() * 0.25)))
                .setSource(new SDFTranslate()
                        .setTranslate(0, lift, 0).setSource(mountain));
        mountain.addPostProcess(info -> {
            if (info.getStateUp().isAir()) {
                return dress.cover();
            }
            BlockPos at = info.getPos();
            // The band wobbles by up to two blocks, so the stripes are not ruler-straight.
            double wave = noise.eval(at.getX() * 0.05, at.getZ() * 0.05) * 2.0;
            int band = Math.floorMod(TreeMath.floor((at.getY() + wave) / bandHeight) + offset, bands.length);
            return bands[band];
        }).setReplaceFunction(REPLACE).fillRecursive(level, origin, bounds);
        return true;
    }
}
