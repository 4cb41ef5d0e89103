/*
 * Supplies block states for segmented ground cover. Each state is the configured block's default
 * state with a random segment count from 1 to 4 and a random horizontal facing. The codec reads a
 * single registry "block" id and hands it to the constructor. The constructor finds which AMOUNT
 * property the block carries and throws for blocks lacking FACING or both AMOUNT properties, so
 * getState can set both values without checking again.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.LeafLitterBlock;
import net.minecraft.world.level.block.SegmentableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProviderType;

public class RandomizedGroundCoverStateProvider extends BlockStateProvider {

    /**
     * Only the block is serialized; block() is the getter that writes it back out, and decoding
     * reruns the constructor checks.
     */
    public static final MapCodec<RandomizedGroundCoverStateProvider> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(RandomizedGroundCoverStateProvider::block))
            .apply(i, RandomizedGroundCoverStateProvider::new));

    public static final BlockStateProviderType<RandomizedGroundCoverStateProvider> TYPE =
            new BlockStateProviderType<>(CODEC);

    private final Block block;
    /**
     * Holds whichever AMOUNT property the block was found to have; it is non-null once
     * construction succeeds, because the constructor throws otherwise.
     */
    private final IntegerProperty amount;

    public RandomizedGroundCoverStateProvider(Block block) {
        BlockState state = block.defaultBlockState();
        // Segmented ground cover uses one of two AMOUNT properties depending on the block family
        if (state.hasProperty(SegmentableBlock.AMOUNT)) {
            amount = SegmentableBlock.AMOUNT;
        } else if (state.hasProperty(FlowerBedBlock.AMOUNT)) {
            amount = FlowerBedBlock.AMOUNT;
        } else {
            amount = null;
        }
        // FACING is checked through LeafLitterBlock's property, so the block must carry that same
        // FACING property.
        if (amount == null || !state.hasProperty(LeafLitterBlock.FACING)) {
            throw new IllegalStateException(
                    "randomized_ground_cover needs a block with FACING and a segment AMOUNT: " + block);
        }
        this.block = block;
    }

    public Block block() {
        return block;
    }

    @Override
    protected BlockStateProviderType<?> type() {
        return TYPE;
    }

    @Override
    public BlockState getState(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // A fresh state is built on every call; for example, a roll of 3 and a facing of NORTH
        // yields the default state with AMOUNT 3 facing north.
        return block.defaultBlockState()
                .setValue(amount, random.nextIntBetweenInclusive(1, 4))
                .setValue(LeafLitterBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
    }
}
