package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * The willow crown: a low, broad dome whose rim trails hanging strands of leaves.
 */
public class WillowFoliagePlacer extends BlobFoliagePlacer {

    /** A unit codec: only the random strands differ between willows. */
    public static final MapCodec<WillowFoliagePlacer> CODEC = MapCodec.unit(WillowFoliagePlacer::new);
    public static final FoliagePlacerType<WillowFoliagePlacer> TYPE = new FoliagePlacerType<>(CODEC);

    /** Radius of the widest layer, where the strands hang from. */
    private static final int RIM = 3;

    public WillowFoliagePlacer() {
        // sizes are fixed, not config: the shape is laid out in createFoliage
        super(ConstantInt.ZERO, ConstantInt.ZERO, 0);
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return TYPE;
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliagePlacer.FoliageSetter setter, RandomSource random,
            TreeConfiguration config, int trunkHeight, FoliagePlacer.FoliageAttachment attachment,
            int foliageHeight, int radius, int offset) {
        BlockPos cc = attachment.pos();
        RuFoliage.Context ctx = new RuFoliage.Context(level, setter, random, config.foliageProvider, cc, offset);
        boolean large = attachment.doubleTrunk();
        RuFoliage.placeDiamond(ctx, 1, 1, large);
        RuFoliage.placeSquare(ctx, 2, 0, large, 0.5F);
        RuFoliage.placeDiamond(ctx, RIM, RIM + 1, -1, large);

        // Strands: every rim cell of the lowest layer hangs one to four leaves, a few none.
        int grow = large ? 1 : 0;
        for (int dx = -RIM; dx <= RIM + grow; dx++) {
            for (int dz = -RIM; dz <= RIM + grow; dz++) {
                int ax = dx > 0 ? dx - grow : -dx;
                int az = dz > 0 ? dz - grow : -dz;
                boolean rim = ax + az <= RIM + 1 && (ax == RIM || az == RIM || ax + az == RIM + 1);
                if (!rim || random.nextInt(4) == 0) {
                    continue;
                }
                int length = 1 + random.nextInt(4);
                for (int y = 1; y <= length; y++) {
                    RuFoliage.placeSingle(ctx, cc.offset(dx, -1 + offset - y, dz));
                }
            }
        }
    }
}
