package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A sea rock: a rough stack rising from the sea bed to just above the water, widest at the foot,
 * built of the config's rock with patches of its alternate block.
 */
public class SeaRockFeature extends Feature<SeaRockConfig> {

    public SeaRockFeature() {
        super(SeaRockConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<SeaRockConfig> context) {
        SeaRockConfig config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos floor = level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, context.origin());
        // Only in water: the rock is a sea feature.
        if (!level.isWaterAt(floor)) {
            return false;
        }
        int top = Math.max(level.getSeaLevel(), floor.getY()) + 1 + random.nextInt(3);
        int height = top - floor.getY();
        float baseRadius = 2F + random.nextFloat() * 2F;
        for (int y = -1; y <= height; y++) {
            // The radius shrinks toward the top, to 1 at the tip.
            float radius = Math.max(1F, baseRadius * (1F - (float) y / (height + 1)));
            int r = (int) Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz > radius * radius + random.nextFloat() * radius) {
                        continue;
                    }
                    BlockPos pos = floor.offset(dx, y, dz);
                    BlockState current = level.getBlockState(pos);
                    // Water, air and sea plants give way; the bed keeps its own blocks.
                    if (current.canBeReplaced()) {
                        level.setBlock(pos, random.nextInt(4) == 0 ? config.altState() : config.state(), RuGround.FLAG);
                    }
                }
            }
        }
        return true;
    }
}
