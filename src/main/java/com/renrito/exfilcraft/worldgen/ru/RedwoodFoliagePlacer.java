/*
 * Places a narrow, tapering crown of leaves at the foliage attachment by stacking six RuFoliage
 * layers of diamond and square shapes from one block below the attachment upward. It reuses the
 * blob placer with a fixed radius and height of 1, so the codec exposes only the "offset" field.
 * The layer sizes are fixed in createFoliage, and the foliageHeight and leafRadius arguments are
 * not read.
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

public class RedwoodFoliagePlacer extends BlobFoliagePlacer {

    public static final MapCodec<RedwoodFoliagePlacer> CODEC = IntProviders.CODEC.fieldOf("offset")
            .xmap(RedwoodFoliagePlacer::new, p -> p.offset);

    public static final FoliagePlacerType<RedwoodFoliagePlacer> TYPE =
            new FoliagePlacerType<>(CODEC);

    public RedwoodFoliagePlacer(IntProvider offset) {
        // Radius and height are pinned to 1 because the shape comes entirely from the layer calls
        // in createFoliage, not from the blob settings.
        super(ConstantInt.of(1), offset, 1);
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return TYPE;
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliagePlacer.FoliageSetter foliageSetter, RandomSource random, TreeConfiguration config, int treeHeight, FoliagePlacer.FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        // The context bundles the level, setter, random source, leaf provider, attachment position
        // and offset, so each layer call below shares them.
        RuFoliage.Context ctx =
                new RuFoliage.Context(level, foliageSetter, random, config.foliageProvider, attachment.pos(), offset);

        // Layers from just below the attachment point up to a narrow tip
        RuFoliage.placeDiamond(ctx, 1, -1, false);
        RuFoliage.placeDiamond(ctx, 2, 0, false);
        // This is the only layer that passes the extra 0.33F argument to placeSquare.
        RuFoliage.placeSquare(ctx, 1, 1, false, 0.33F);
        RuFoliage.placeDiamond(ctx, 1, 2, false);
        // The two top calls both pass size 0, which forms the narrow tip the layer comment
        // describes.
        RuFoliage.placeSquare(ctx, 0, 3, false);
        RuFoliage.placeSquare(ctx, 0, 4, false);
    }
}
