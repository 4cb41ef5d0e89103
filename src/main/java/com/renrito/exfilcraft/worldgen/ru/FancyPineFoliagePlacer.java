/*
 * Supplies a foliage placer that draws a fixed stack of leaf squares and diamonds through
 * RuFoliage instead of the inherited blob shape. The codec stores only the offset, and TYPE, built
 * from that codec, is what type() reports. createFoliage packs the level, setter, random source,
 * leaf provider, attachment position and offset into one context that every placement call shares,
 * then makes three fixed calls and one of two randomly chosen sequences.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * Tall layered pine foliage: squares and diamonds of leaves stacked down from the
 * top of the trunk, in one of two randomly chosen patterns.
 */
public class FancyPineFoliagePlacer extends BlobFoliagePlacer {

    /**
     * Only the offset is encoded, because the constructor always passes a constant radius of 0 and
     * a height of 0 to the base class.
     */
    public static final MapCodec<FancyPineFoliagePlacer> CODEC = IntProviders.CODEC
            .fieldOf("offset")
            .xmap(FancyPineFoliagePlacer::new, fp -> fp.offset);
    public static final FoliagePlacerType<FancyPineFoliagePlacer> TYPE =
            new FoliagePlacerType<>(CODEC);

    public FancyPineFoliagePlacer(IntProvider offset) {
        super(ConstantInt.of(0), offset, 0);
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return TYPE;
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random,
                                 TreeConfiguration config, int treeHeight, FoliageAttachment attachment,
                                 int foliageHeight, int leafRadius, int offset) {
        // Every shape size below is a literal, and ctx receives neither leafRadius nor
        // foliageHeight, so only the offset and the attachment position move the result.
        RuFoliage.Context ctx = new RuFoliage.Context(level, setter, random,
                config.foliageProvider, attachment.pos(), offset);
        // The apex.
        RuFoliage.placeSquare(ctx, 0, 2, false);
        RuFoliage.placeSquare(ctx, 0, 1, false);
        RuFoliage.placeDiamond(ctx, 1, 0, false);
        // Both branches step the third argument from -1 down to -8, one per call. They share the
        // calls at -6 and -8 and the chance at -7, and differ in shapes and first arguments above
        // -6.
        if (random.nextBoolean()) {
            RuFoliage.placeDiamond(ctx, 1, -1, false); // whorl A
            RuFoliage.placeSquare(ctx, 1, -2, false);
            RuFoliage.placeDiamond(ctx, 2, -3, false);
            RuFoliage.placeDiamond(ctx, 1, -4, false); // whorl B
            RuFoliage.placeDiamond(ctx, 2, -5, false);
            RuFoliage.placeSquare(ctx, 2, -6, false, 0.0F); // whorl C
            // nextFloat returns a value in [0, 1), so the four-argument diamond is chosen about
            // 30% of the time and the square otherwise.
            if (random.nextFloat() < 0.3F) RuFoliage.placeDiamond(ctx, 3, 4, -7, false);
            else RuFoliage.placeSquare(ctx, 1, -7, false);
            RuFoliage.placeDiamond(ctx, 1, -8, false); // whorl D
        } else {
            RuFoliage.placeSquare(ctx, 0, -1, false); // whorl A
            RuFoliage.placeDiamond(ctx, 1, -2, false);
            RuFoliage.placeSquare(ctx, 1, -3, false);
            RuFoliage.placeDiamond(ctx, 2, -4, false); // whorl B
            RuFoliage.placeDiamond(ctx, 1, -5, false);
            RuFoliage.placeSquare(ctx, 2, -6, false, 0.0F); // whorl C
            if (random.nextFloat() < 0.3F) RuFoliage.placeDiamond(ctx, 3, 4, -7, false);
            else RuFoliage.placeSquare(ctx, 2, -7, false);
            RuFoliage.placeDiamond(ctx, 1, -8, false); // whorl D
        }
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random,
                                         int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        // Skips only the cell where both offsets equal the radius. With radius 2, (2, 2) is
        // skipped but (2, 1) is kept, and a radius of 0 keeps its single centre cell.
        return dx == currentRadius && dz == currentRadius && currentRadius != 0;
    }
}
