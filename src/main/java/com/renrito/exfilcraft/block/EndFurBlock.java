/*
 * Makes a thin cover that clings to the face of a neighbouring non-air block, with the host's side
 * recorded in FACING. Placement takes the clicked face as the facing and refuses the spot when the
 * block behind is air. Later, an update from that same side turns it into air once the host is
 * gone. The outline is a 4-pixel mat picked per facing from a table filled once when the class
 * loads.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Outer leaves or fur covering a face of a leaf or cap block. {@link #FACING} points away from
 * the block it clings to, and it falls away when that block goes.
 */
public class EndFurBlock extends Block implements AnchoredDecor {
    public static final MapCodec<EndFurBlock> CODEC = simpleCodec(EndFurBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /** A 4-pixel mat against the host face, for each facing. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Facing up means the host is below, so the mat fills the bottom 4 pixels; each other
        // facing puts the mat against the side opposite its facing.
        SHAPES.put(Direction.UP, Block.box(0, 0, 0, 16, 4, 16));
        SHAPES.put(Direction.DOWN, Block.box(0, 12, 0, 16, 16, 16));
        SHAPES.put(Direction.NORTH, Block.box(0, 0, 12, 16, 16, 16));
        SHAPES.put(Direction.SOUTH, Block.box(0, 0, 0, 16, 16, 4));
        SHAPES.put(Direction.WEST, Block.box(12, 0, 0, 16, 16, 16));
        SHAPES.put(Direction.EAST, Block.box(0, 0, 0, 4, 16, 16));
    }

    public EndFurBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Up is the default, so a state set without placement rests on the block below.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public MapCodec<EndFurBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState().setValue(FACING, context.getClickedFace());
        // Returning null cancels the placement when there is no host to cling to.
        return canSurvive(state, context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The host sits behind the fur, against its facing.
        return !level.getBlockState(pos.relative(state.getValue(FACING).getOpposite())).isAir();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only changes on the host's side are checked; a change on any other side never removes
        // it.
        if (directionToNeighbour == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
