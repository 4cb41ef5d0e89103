/*
 * Lays out a fixed magnolia crown around the attachment position, ignoring the height, radius and
 * trunk-height arguments. Every block goes through RuFoliage helpers that share one Context built
 * from the level, setter, random source, foliage provider, attachment position and offset. Squares
 * at three heights come first. Then four flares are added, one per horizontal direction, all
 * turned the same way on one random choice.
 */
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
 * The magnolia crown: stacked leaf squares with small leaning flares on each side.
 */
public class MagnoliaFoliagePlacer extends BlobFoliagePlacer {

    /**
     * A unit codec reads and writes no fields, so every decoded placer is a new instance with the
     * same fixed layout.
     */
    public static final MapCodec<MagnoliaFoliagePlacer> CODEC = MapCodec.unit(MagnoliaFoliagePlacer::new);
    /**
     * Returned by type() so the game can tie this placer to its codec.
     */
    public static final FoliagePlacerType<MagnoliaFoliagePlacer> TYPE = new FoliagePlacerType<>(CODEC);

    public MagnoliaFoliagePlacer() {
        // all fixed sizes: the shape is laid out in createFoliage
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
        BlockPos cc = attachment.pos();
        RuFoliage.Context ctx = new RuFoliage.Context(level, leaves, random,
                config.foliageProvider, cc, offset);

        // wide middle layer
        RuFoliage.placeSquare(ctx, 3, 1, false, 0.0F);

        // narrower layers above and below it
        RuFoliage.placeSquare(ctx, 1, 2, false);
        RuFoliage.placeSquare(ctx, 1, 0, false);
        // all flares lean the same way round, chosen per tree
        boolean leanCw = random.nextBoolean();
        // The elbow is one above the attachment and two out. Leaves go below and above it, leaving
        // the elbow itself empty, and the same pair is repeated one step toward the lean side. For
        // example, with d NORTH and a clockwise lean the side is EAST, giving leaves two north of
        // the attachment at its level and two above, plus the same two cells shifted one east.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos elbow = cc.above().relative(d, 2);
            Direction side = leanCw ? d.getClockWise() : d.getCounterClockWise();
            RuFoliage.placeSingle(ctx, elbow.below());
            RuFoliage.placeSingle(ctx, elbow.above());
            RuFoliage.placeSingle(ctx, elbow.below().relative(side));
            RuFoliage.placeSingle(ctx, elbow.above().relative(side));
        }
    }
}
