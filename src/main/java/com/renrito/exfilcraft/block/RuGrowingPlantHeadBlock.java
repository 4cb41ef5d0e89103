/*
 * The tip of a vine that grows in a fixed direction, with its body block looked up through a
 * supplier only when growth needs it. Bonemeal growth uses the nether-vine random count but capped
 * per block, and growth into a space follows the nether-vine rule. The shape given to the
 * constructor goes to the superclass and is also kept here, where getShape shifts it by the
 * state's offset.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.NetherVines;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A {@link GrowingPlantHeadBlock} (the growing tip of a vine) paired with a supplied
 * body block, using one shape for the head and a capped bonemeal growth range.
 */
public class RuGrowingPlantHeadBlock extends GrowingPlantHeadBlock {

    /**
     * Chance per random tick that the head grows, passed to the superclass.
     */
    public static final double GROW_PER_TICK_PROBABILITY = 0.1;

    private final Supplier<Block> bodyBlock;
    private final int maxBonemealGrowth;
    private final VoxelShape shape;
    private final MapCodec<RuGrowingPlantHeadBlock> codec;

    public RuGrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection,
                                   VoxelShape shape, Supplier<Block> bodyBlock, int maxBonemealGrowth) {
        super(properties, growthDirection, shape, false, GROW_PER_TICK_PROBABILITY);
        this.bodyBlock = bodyBlock;
        this.maxBonemealGrowth = maxBonemealGrowth;
        this.shape = shape;
        // The codec reads only the block properties from data; the direction, shape, body supplier
        // and cap are captured from this instance's constructor arguments.
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec())
                .apply(i, p -> new RuGrowingPlantHeadBlock(p, growthDirection, shape, bodyBlock, maxBonemealGrowth)));
    }

    @Override
    protected MapCodec<? extends GrowingPlantHeadBlock> codec() {
        return codec;
    }

    @Override
    protected Block getBodyBlock() {
        // The supplier is read at call time, so the body block need not exist yet when the head is
        // constructed.
        return bodyBlock.get();
    }

    @Override
    protected int getBlocksToGrowWhenBonemealed(RandomSource random) {
        // Caps the vanilla random count: if NetherVines picks 4 and maxBonemealGrowth is 2,
        // bonemeal grows 2 blocks.
        return Math.min(NetherVines.getBlocksToGrowWhenBonemealed(random), maxBonemealGrowth);
    }

    @Override
    protected boolean canGrowInto(BlockState state) {
        return NetherVines.isValidGrowthState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Moves the stored shape by the state's per-position offset, so the outline follows the
        // same shift the state applies.
        return shape.move(state.getOffset(pos));
    }
}
