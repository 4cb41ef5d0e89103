package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * The maple crown: a narrow top that widens downward into a broader skirt.
 */
public class MapleFoliagePlacer extends BlobFoliagePlacer {

    /**
     * A unit codec carries no fields, so every maple crown has the same layout and only the random
     * gaps differ.
     */
    public static final MapCodec<MapleFoliagePlacer> CODEC = MapCodec.unit(MapleFoliagePlacer::new);
    public static final FoliagePlacerType<MapleFoliagePlacer> TYPE = new FoliagePlacerType<>(CODEC);

    public MapleFoliagePlacer() {
        // sizes are fixed, not config: the shape is laid out in createFoliage
        super(ConstantInt.ZERO, ConstantInt.ZERO, 0);
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return TYPE;
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliagePlacer.FoliageSetter leaves, RandomSource random,
            TreeConfiguration config, int trunkHeight, FoliagePlacer.FoliageAttachment attachment,
            int foliageHeight, int radius, int offset) {
        // The foliageHeight and radius arguments are not used here; every layer is fixed around
        // this attachment position.
        BlockPos cc = attachment.pos();
        RuFoliage.Context ctx = new RuFoliage.Context(level, leaves, random,
                config.foliageProvider, cc, offset);

        // top
        RuFoliage.placeSquare(ctx, 0, 1, false);

        // upper layers, the first two with random gaps
        RuFoliage.placeSquare(ctx, 1, 0, false, 0.4F);
        RuFoliage.placeSquare(ctx, 1, -1, false, 0.4F);
        RuFoliage.placeSquare(ctx, 1, -2, false);

        // occasional single leaves sticking out on each side
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // There is one candidate leaf per side, two blocks out from cc and two below it.
            RuFoliage.placeSingle(ctx, cc.below(2).relative(d, 2), 0.5F);
        }

        // wider lower skirt
        RuFoliage.placeSquare(ctx, 2, -3, false, 0.5F);
        RuFoliage.placeSquare(ctx, 2, -4, false, 0.5F);

        // bottom layer
        RuFoliage.placeDiamond(ctx, 1, -5, false);
    }
}
