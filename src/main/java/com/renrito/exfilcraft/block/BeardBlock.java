/*
 * Hanging moss block that clings to the side of a supporting block, by default any block in the
 * logs tag. Its only state is FACING, which is taken from the clicked face at placement and points
 * away from the support. FACING drives three things: the thin 3-pixel slab hugging the support
 * side, the support position that survival checks, and how rotation and mirroring turn the block.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Thin beard moss hanging on the side of a supporting block (logs by default).
 * FACING points away from the block it hangs on.
 */
public class BeardBlock extends VegetationBlock {
    public static final MapCodec<BeardBlock> CODEC = simpleCodec(BeardBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Block tag a support must carry. mayPlaceOn also requires that support to be a full collision
     * cube.
     */
    private final TagKey<Block> attachesTo;

    /**
     * Codec constructor: it takes only properties, so blocks rebuilt through CODEC always attach
     * to logs.
     */
    public BeardBlock(Properties properties) {
        this(properties, BlockTags.LOGS);
    }

    public BeardBlock(Properties properties, TagKey<Block> attachesTo) {
        super(properties);
        this.attachesTo = attachesTo;
        // NORTH is only the default value; getStateForPlacement replaces it with the clicked face.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<BeardBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The slab sits on the side opposite FACING. For example, NORTH puts it at z 13 to 16,
        // against a support to the south. The default branch covers SOUTH, with the slab at z 0 to
        // 3.
        return switch (state.getValue(FACING)) {
            case NORTH -> box(0, 0, 13, 16, 16, 16);
            case EAST -> box(0, 0, 0, 3, 16, 16);
            case WEST -> box(13, 0, 0, 16, 16, 16);
            default -> box(0, 0, 0, 16, 16, 3);
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The support is one step against FACING. For example, facing EAST checks the block to the
        // west.
        BlockPos support = pos.relative(state.getValue(FACING).getOpposite());
        return mayPlaceOn(level.getBlockState(support), level, support);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(attachesTo) && state.isCollisionShapeFullBlock(level, pos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getClickedFace();
        // A beard can only face sideways, so a click on a top or bottom face falls back to NORTH.
        // The beard then needs a support on its south side.
        if (facing.getAxis() == Direction.Axis.Y) facing = Direction.NORTH;
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as a rotation of the current facing, so it reuses rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
