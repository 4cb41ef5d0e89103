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
 * A tall, narrow pine crown: thin whorls of radius one down the upper trunk, alternating full and
 * sparse, under a one-leaf spike.
 */
public class SkinnyPineFoliagePlacer extends BlobFoliagePlacer {

    /**
     * Only the foliage height is stored; radius and offset are fixed.
     */
    public static final MapCodec<SkinnyPineFoliagePlacer> CODEC = IntProviders.POSITIVE_CODEC
            .fieldOf("foliage_height")
            .xmap(SkinnyPineFoliagePlacer::new, p -> p.foliageHeight);
    public static final FoliagePlacerType<SkinnyPineFoliagePlacer> TYPE = new FoliagePlacerType<>(CODEC);

    private final IntProvider foliageHeight;

    public SkinnyPineFoliagePlacer(IntProvider foliageHeight) {
        super(ConstantInt.of(1), ConstantInt.ZERO, 0);
        this.foliageHeight = foliageHeight;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return TYPE;
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return foliageHeight.sample(random);
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliagePlacer.FoliageSetter setter, RandomSource random,
            TreeConfiguration config, int trunkHeight, FoliagePlacer.FoliageAttachment attachment,
            int height, int radius, int offset) {
        RuFoliage.Context ctx = new RuFoliage.Context(level, setter, random, config.foliageProvider,
                attachment.pos(), offset);
        boolean large = attachment.doubleTrunk();
        // the spike
        RuFoliage.placeSquare(ctx, 0, 1, large);
        RuFoliage.placeSquare(ctx, 0, 0, large);
        // whorls from just below the top down the given height: diamonds on odd layers, sparse
        // squares on even ones
        for (int y = -1; y >= -height; y--) {
            if ((y & 1) != 0) {
                RuFoliage.placeDiamond(ctx, 1, y, large);
            } else {
                RuFoliage.placeSquare(ctx, 1, y, large, 0.25F);
            }
        }
    }
}
