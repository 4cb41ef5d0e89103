/*
 * Keeps each cactus segment attached to the block behind its facing. Placement takes the clicked
 * face as FACING and cancels when that block is neither another segment of this block nor tagged
 * END_PLANTABLE. When the support neighbour later changes, updateShape reruns the same check and
 * turns a failing segment into air, so anything resting on it is checked in turn. The outline is a
 * thin stem laid along the facing axis.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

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
 * A glowing End cactus segment. {@link #FACING} is the way the segment grows, so it rests on the
 * segment (or ground) behind it; a stem grows up and an arm grows out sideways, then up.
 */
public class NeonCactusPlantBlock extends Block {
    public static final MapCodec<NeonCactusPlantBlock> CODEC = simpleCodec(NeonCactusPlantBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /** An 8-pixel stem along each axis. */
    private static final VoxelShape Y_STEM = Block.column(8.0, 0.0, 16.0);
    /**
     * Runs the full length of X and is 8 pixels thick in Y and Z (4 to 12), so a sideways arm
     * lines up with an upright stem's centre.
     */
    private static final VoxelShape X_STEM = Block.box(0.0, 4.0, 4.0, 16.0, 12.0, 12.0);
    private static final VoxelShape Z_STEM = Block.box(4.0, 4.0, 0.0, 12.0, 12.0, 16.0);

    public NeonCactusPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A state built without a placement context is an upright stem.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public MapCodec<NeonCactusPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // EAST and WEST share the X axis and so X_STEM; NORTH and SOUTH give Z_STEM; UP and DOWN
        // fall to the default, Y_STEM.
        return switch (state.getValue(FACING).getAxis()) {
            case X -> X_STEM;
            case Z -> Z_STEM;
            default -> Y_STEM;
        };
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the east side of a block gives FACING EAST, so the support checked is the
        // clicked block itself; a null result cancels the placement.
        BlockState state = defaultBlockState().setValue(FACING, context.getClickedFace());
        return canSurvive(state, context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The support sits one step against the facing: a segment facing EAST at (5, 64, 0) rests
        // on (4, 64, 0).
        BlockState support = level.getBlockState(pos.relative(state.getValue(FACING).getOpposite()));
        return support.is(this) || support.is(ModTags.Blocks.END_PLANTABLE);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only a change on the support side can remove the segment; neighbours on the other five
        // sides leave it as it is.
        if (directionToNeighbour == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
