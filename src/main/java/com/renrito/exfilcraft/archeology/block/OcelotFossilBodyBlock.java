/*
 * Gives the ocelot fossil body a collision and outline shape that follows its facing. The four
 * boxes are built once when the class loads. getShape only looks one up by the state's FACING
 * value, so no shape is allocated per call.
 */
package com.renrito.exfilcraft.archeology.block;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * Ocelot fossil body: an 8 × 7 × 16 box running along the facing axis.
 */
public class OcelotFossilBodyBlock extends FossilBaseBodyBlock {
    /** Per-direction shape baked once at class-init. */
    private static final Map<Direction, VoxelShape> SHAPES_FOR_DIRECTION = ImmutableMap.of(
            Direction.NORTH, Block.box(4.0D, 0.0D, 0.0D, 12.0D, 7.0D, 16.0D),
            Direction.SOUTH, Block.box(4.0D, 0.0D, 0.0D, 12.0D, 7.0D, 16.0D),
            Direction.EAST,  Block.box(0.0D, 0.0D, 4.0D, 16.0D, 7.0D, 12.0D),
            Direction.WEST,  Block.box(0.0D, 0.0D, 4.0D, 16.0D, 7.0D, 12.0D)
    );

    public OcelotFossilBodyBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @SuppressWarnings("deprecation")
    @Override
    public @NotNull VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south share one box, 8 wide on x (4 to 12) and spanning full z. East and west
        // swap the axes. Every box is 7 of 16 high.
        return SHAPES_FOR_DIRECTION.get(state.getValue(FACING));
    }
}
