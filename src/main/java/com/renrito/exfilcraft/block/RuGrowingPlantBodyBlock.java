/*
 * Defines the body segment of a growing plant column. The head block comes from a supplier and the
 * outline shape is fixed at construction. Growth direction and shape are handed to
 * GrowingPlantBodyBlock.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RuGrowingPlantBodyBlock extends GrowingPlantBodyBlock {
    private final Supplier<Block> headBlock;
    private final VoxelShape shape;
    private final MapCodec<RuGrowingPlantBodyBlock> codec;

    public RuGrowingPlantBodyBlock(BlockBehaviour.Properties properties, Direction growthDirection, VoxelShape shape, Supplier<Block> headBlock) {
        super(properties, growthDirection, shape, false);
        this.headBlock = headBlock;
        this.shape = shape;
        // The codec serializes only the properties and captures direction, shape and head supplier
        // for rebuilt instances.
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(propertiesCodec()).apply(i, p -> new RuGrowingPlantBodyBlock(p, growthDirection, shape, headBlock)));
    }

    @Override
    protected MapCodec<? extends GrowingPlantBodyBlock> codec() {
        return codec;
    }

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        // The supplier is read on each call, not at construction. It must yield a
        // GrowingPlantHeadBlock, or this cast throws ClassCastException.
        return (GrowingPlantHeadBlock) headBlock.get();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shifts the fixed shape by the state's per-position offset, so the outline follows any
        // offset the block properties apply. With zero offset, the shape is unchanged.
        return shape.move(state.getOffset(pos));
    }
}
