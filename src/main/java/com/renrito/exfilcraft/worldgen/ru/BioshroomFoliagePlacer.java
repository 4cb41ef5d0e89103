package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * A small bioshroom cap: a rounded dome on top of the stem with a skirt one layer down.
 */
public class BioshroomFoliagePlacer extends BlobFoliagePlacer {

    /** A unit codec: every cap has the same layout. */
    public static final MapCodec<BioshroomFoliagePlacer> CODEC = MapCodec.unit(BioshroomFoliagePlacer::new);
    public static final FoliagePlacerType<BioshroomFoliagePlacer> TYPE = new FoliagePlacerType<>(CODEC);

    public BioshroomFoliagePlacer() {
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
        RuFoliage.Context ctx = new RuFoliage.Context(level, setter, random, config.foliageProvider,
                attachment.pos(), offset);
        // crown of the dome
        RuFoliage.placeSquare(ctx, 1, 1, attachment.doubleTrunk());
        // the dome's widest layer, corners rounded off
        RuFoliage.placeSquare(ctx, 2, 0, attachment.doubleTrunk(), 0.0F);
        // the skirt hangs one layer lower as a ring of the same width
        RuFoliage.placeDiamond(ctx, 2, 3, -1, attachment.doubleTrunk());
    }
}
