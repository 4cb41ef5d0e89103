package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Dripstone-like formation that hangs from the ceiling. Each block is
 * anchored to the block overhead, and its shape follows what hangs
 * below it.
 */
public class HangingPrismariteBlock extends Block {
    public static final MapCodec<HangingPrismariteBlock> CODEC = simpleCodec(HangingPrismariteBlock::new);

    /** A block's position in a hanging chain, counted up from the bottom tip. */
    public enum Shape implements StringRepresentable {
        /**
         * These names are stored in saved block states, so changing one loses the shape of blocks
         * already saved.
         */
        TIP("tip"),
        FRUSTUM("frustum"),
        COLUMN("column");

        private final String name;

        Shape(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    /** A centered column 8 wide, running the full block height. */
    private static final VoxelShape BOX = Block.column(8.0, 0.0, 16.0);

    private static final float SPARKLE_CHANCE = 0.15f;

    public HangingPrismariteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SHAPE, Shape.TIP));
    }

    @Override
    public MapCodec<HangingPrismariteBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline moves with any offset the block's properties give this position.
        return BOX.move(state.getOffset(pos));
    }

    /**
     * Anchored only to a sturdy bottom face overhead, or to another of
     * this block in a chain.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState overhead = level.getBlockState(above);
        // Losing the anchor turns this block to air, which updates the block below, so a whole
        // chain is removed from the top down.
        return overhead.is(this) || overhead.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess ticks,
            BlockPos pos,
            Direction directionToNeighbour,
            BlockPos neighbourPos,
            BlockState neighbourState,
            RandomSource random) {
        if (!canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // The shape is recomputed on every neighbour update, from the block below only. A chain of
        // four from the ceiling reads COLUMN, COLUMN, FRUSTUM, TIP. Breaking the tip turns the
        // FRUSTUM into a TIP, and that change updates the block above to FRUSTUM.
        return state.setValue(SHAPE, shapeOver(level.getBlockState(pos.below())));
    }

    /** Takes its shape from the block below the clicked position. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState below = context.getLevel().getBlockState(context.getClickedPos().below());
        return defaultBlockState().setValue(SHAPE, shapeOver(below));
    }

    /** This block's shape when {@code below} is the block beneath it. */
    private Shape shapeOver(BlockState below) {
        // Anything but this block below, air included, makes a tip.
        if (!below.is(this)) {
            return Shape.TIP;
        } else {
            return below.getValue(SHAPE) == Shape.TIP ? Shape.FRUSTUM : Shape.COLUMN;
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        AmbientParticles.prismarite(level, pos, random, SPARKLE_CHANCE, 3, true);
    }
}
