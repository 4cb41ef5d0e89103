/*
 * Base class for trunk placers that take their height from an IntProvider instead of the vanilla
 * base-plus-random height fields. Subclasses start their codec with heightField and add their own
 * fields. Static helpers cover the block under a trunk, foliage attachments with no radius offset,
 * and log axis setters.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

public abstract class RuTrunkPlacer extends TrunkPlacer {

    protected final IntProvider height;

    public RuTrunkPlacer(IntProvider height) {
        // Vanilla height fields are unused; tree height comes from the provider
        super(0, 0, 0);
        this.height = height;
    }

    protected static <P extends RuTrunkPlacer> Products.P1<RecordCodecBuilder.Mu<P>, IntProvider> heightField(
            RecordCodecBuilder.Instance<P> instance) {
        // Subclasses extend this group with their own fields, so "height" is the first field in
        // each subclass's codec.
        return instance.group(IntProviders.POSITIVE_CODEC.fieldOf("height").forGetter(p -> p.height));
    }

    @Override
    public int getTreeHeight(RandomSource random) {
        // The height is sampled afresh on each call, so trees sharing one config can differ in
        // height.
        return this.height.sample(random);
    }

    /**
     * Soil under a trunk keeps its family: peat covers become peat dirt and silt covers become
     * silt dirt. Anything else, whatever it is, becomes plain dirt. The write goes through
     * trunkSetter rather than straight to the level.
     */
    public static void placeDirtBelow(WorldGenLevel level, BiConsumer<BlockPos, BlockState> trunkSetter, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState state = level.getBlockState(below);
        if (state.is(ModBlocks.PEAT_GRASS_BLOCK.get())
                || state.is(ModBlocks.PEAT_DIRT.get())
                || state.is(ModBlocks.PEAT_COARSE_DIRT.get())
                || state.is(ModBlocks.PEAT_PODZOL.get())) {
            trunkSetter.accept(below, ModBlocks.PEAT_DIRT.get().defaultBlockState());
        } else if (state.is(ModBlocks.SILT_GRASS_BLOCK.get())
                || state.is(ModBlocks.SILT_DIRT.get())
                || state.is(ModBlocks.SILT_PODZOL.get())) {
            trunkSetter.accept(below, ModBlocks.SILT_DIRT.get().defaultBlockState());
        } else {
            trunkSetter.accept(below, Blocks.DIRT.defaultBlockState());
        }
    }

    public static FoliagePlacer.FoliageAttachment attachment(BlockPos pos) {
        // The attachment has a radius offset of 0 and is not a double trunk.
        return new FoliagePlacer.FoliageAttachment(pos, 0, false);
    }

    public static Function<BlockState, BlockState> setAxis(Direction direction) {
        // For example, Direction.EAST sets AXIS to X, and states without AXIS are returned
        // unchanged.
        return state -> state.trySetValue(RotatedPillarBlock.AXIS, direction.getAxis());
    }
}
