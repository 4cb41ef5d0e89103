package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A mossy boulder: an uneven ball of stone, cobblestone and mossy stone sunk a little into the
 * ground at the origin, mossier on top.
 */
public class RockFeature extends Feature<NoneFeatureConfiguration> {

    public RockFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Rocks only sit on soil or stone, not on water or in the air.
        BlockState ground = level.getBlockState(origin.below());
        if (!ground.is(BlockTags.SUBSTRATE_OVERWORLD) && !ground.is(BlockTags.DIRT)) {
            return false;
        }
        // Each half-axis is 1 to 2.5 blocks; the centre sits one block into the ground.
        float rx = 1F + random.nextFloat() * 1.5F;
        float ry = 1F + random.nextFloat() * 1.5F;
        float rz = 1F + random.nextFloat() * 1.5F;
        BlockPos centre = origin.below();
        int reach = 3;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -reach, -reach), centre.offset(reach, reach, reach))) {
            float dx = (pos.getX() - centre.getX()) / rx;
            float dy = (pos.getY() - centre.getY()) / ry;
            float dz = (pos.getZ() - centre.getZ()) / rz;
            // A little noise on the edge keeps the ellipsoid from looking turned.
            if (dx * dx + dy * dy + dz * dz > 1F + random.nextFloat() * 0.3F) {
                continue;
            }
            BlockState current = level.getBlockState(pos);
            if (!current.canBeReplaced() && !current.is(BlockTags.SUBSTRATE_OVERWORLD) && !current.is(BlockTags.DIRT)) {
                continue;
            }
            level.setBlock(pos, stone(random, pos.getY() > centre.getY()), RuGround.FLAG);
        }
        return true;
    }

    /** Upper cells are mossy half the time, lower ones one time in five. */
    private static BlockState stone(RandomSource random, boolean upper) {
        if (random.nextInt(upper ? 2 : 5) == 0) {
            return ModBlocks.MOSSY_STONE.get().defaultBlockState();
        }
        return (random.nextInt(3) == 0 ? Blocks.COBBLESTONE : Blocks.STONE).defaultBlockState();
    }
}
