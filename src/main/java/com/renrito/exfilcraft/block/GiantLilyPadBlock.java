/*
 * Holds a 2×2 floating pad together: four blocks of this type, told apart by FACING, find each
 * other through a shared offset table anchored on the north quarter. originOf turns any quarter's
 * cell into that anchor, and cellOf turns the anchor back into each quarter's cell, so canSurvive
 * can check the whole pad from any member. When one quarter fails the check, updateShape turns it
 * to air, and the neighbour updates that follow make the rest fail in turn.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One quarter of the giant lily pad. A 2×2 pad is made of four of this
 * block, each telling which quarter it is by {@code FACING}. All four
 * quarters must be in place on water, or none survives.
 */
public class GiantLilyPadBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GiantLilyPadBlock> CODEC = simpleCodec(GiantLilyPadBlock::new);

    /**
     * Each quarter's X/Z offset, in whole cells, relative to the north
     * quarter's cell.
     */
    private static final Map<Direction, int[]> QUARTER = Map.of(
            Direction.NORTH, new int[] {0, 0},
            Direction.WEST, new int[] {-1, 0},
            Direction.EAST, new int[] {0, 1},
            Direction.SOUTH, new int[] {-1, 1});

    /**
     * Each box is 14×14 and 4 high, flush with the pad's inner edges and inset 2 from its outer
     * ones. The north quarter sits at the pad's high-X, low-Z cell, so its box spans X 0–14 and Z
     * 2–16. Together the four form a 28×28 square centred on the 2×2 cells.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(0.0, 0.0, 2.0, 14.0, 4.0, 16.0);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0, 0.0, 0.0, 14.0, 4.0, 14.0);
    private static final VoxelShape SOUTH_SHAPE = Block.box(2.0, 0.0, 0.0, 16.0, 4.0, 14.0);
    private static final VoxelShape WEST_SHAPE = Block.box(2.0, 0.0, 2.0, 16.0, 4.0, 16.0);

    public GiantLilyPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly set block with no other state is the north quarter, the anchor of the offset
        // table.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<GiantLilyPadBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The north quarter's cell, given one quarter's cell. */
    public static BlockPos originOf(BlockPos pos, Direction quarter) {
        // Directions outside the four quarters, such as UP or DOWN, fall back to the north offset
        // {0, 0}, so the cell itself is taken as origin. Example: a west quarter at (5, 64, 5) has
        // offset {-1, 0}, giving origin (6, 64, 5).
        int[] d = QUARTER.getOrDefault(quarter, QUARTER.get(Direction.NORTH));
        return pos.offset(-d[0], 0, -d[1]);
    }

    /** Where {@code quarter}'s cell falls, given the north quarter's cell. */
    public static BlockPos cellOf(BlockPos origin, Direction quarter) {
        // Inverse of originOf: continuing the example, the south quarter of origin (6, 64, 5) lies
        // at (5, 64, 6).
        int[] d = QUARTER.getOrDefault(quarter, QUARTER.get(Direction.NORTH));
        return origin.offset(d[0], 0, d[1]);
    }

    /** All four quarter facings. */
    public static Iterable<Direction> quarters() {
        return QUARTER.keySet();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            default -> WEST_SHAPE;
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only this quarter's own cell needs water beneath, but every quarter runs the same check,
        // so the pad needs water under all four.
        if (!level.getFluidState(pos.below()).is(Fluids.WATER)) {
            return false;
        }
        BlockPos origin = originOf(pos, state.getValue(FACING));
        // Each cell must hold this block with exactly the facing that belongs there, so a pad with
        // one quarter missing or two swapped fails from every member.
        for (Direction quarter : QUARTER.keySet()) {
            BlockState there = level.getBlockState(cellOf(origin, quarter));
            if (!there.is(this) || there.getValue(FACING) != quarter) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Turning to air here notifies the adjacent quarters, whose own checks then fail, so one
        // broken quarter or lost water cell clears the whole pad.
        return state.canSurvive(level, pos) ? super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random)
                : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(ModBlocks.FLOWERING_LILY_PAD.get());
    }

    /** Frogs landing on the pad skip the usual fall handling. */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        if (entity.getType() != EntityTypes.FROG) {
            super.fallOn(level, state, pos, entity, fallDistance);
        }
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Returning false stops skylight from passing straight down through the pad.
        return false;
    }
}
