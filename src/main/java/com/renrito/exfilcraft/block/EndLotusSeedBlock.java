package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The seed of an End lotus, sunk on a pond bed. In time it grows into a whole lotus: a stalk up
 * through the water topped with a flower, and pads floating round it. The End lotus features use
 * the same {@link #grow} and {@link #growPad} to place lotuses and lone pads in world generation.
 */
public class EndLotusSeedBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<EndLotusSeedBlock> CODEC = simpleCodec(EndLotusSeedBlock::new);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** One random tick in this many grows the lotus. */
    private static final int GROWTH_ODDS = 10;
    /** Deepest water a stalk climbs through. */
    private static final int MAX_WATER_DEPTH = 14;
    /** Horizontal reach of a tick-grown lotus. */
    private static final int GROW_REACH = 2;
    /** A small seed on the bed. */
    private static final VoxelShape SHAPE = Block.column(6.0, 0.0, 4.0);

    public EndLotusSeedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<EndLotusSeedBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(WATERLOGGED, water);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(ModTags.Blocks.END_PLANTABLE);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, EndLotusStemBlock.WATER_TICK_DELAY);
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only a seed under water has a surface to grow toward.
        if (!state.getValue(WATERLOGGED) || random.nextInt(GROWTH_ODDS) != 0) return;
        BoundingBox bounds = new BoundingBox(pos.getX() - GROW_REACH, pos.getY(), pos.getZ() - GROW_REACH,
                pos.getX() + GROW_REACH, pos.getY() + MAX_WATER_DEPTH + 4, pos.getZ() + GROW_REACH);
        grow(level, random, pos, bounds);
    }

    /**
     * Grows a lotus from {@code bedTop}, the lowest water cell of a column: a stalk through the
     * water and one to three cells above it, the flower on top and up to four pads around the
     * stalk at the surface. Nothing is placed when the surface is out of reach or the cells
     * above the water are not free; every cell is kept inside {@code bounds}.
     */
    public void grow(WorldGenLevel level, RandomSource random, BlockPos bedTop, BoundingBox bounds) {
        // The surface is the first cell above the water.
        BlockPos.MutableBlockPos cursor = bedTop.mutable();
        int depth = 0;
        while (!level.getFluidState(cursor).isEmpty()) {
            if (++depth > MAX_WATER_DEPTH) return;
            cursor.move(Direction.UP);
        }
        BlockPos surface = cursor.immutable();
        int above = 1 + random.nextInt(3);
        BlockPos flower = surface.above(above);
        for (int y = surface.getY(); y <= flower.getY(); y++) {
            BlockPos at = new BlockPos(surface.getX(), y, surface.getZ());
            if (!bounds.isInside(at) || !level.isEmptyBlock(at)) return;
        }

        BlockState stem = ModBlocks.END_LOTUS_STEM.get().defaultBlockState();
        for (int y = bedTop.getY(); y < flower.getY(); y++) {
            BlockPos at = new BlockPos(bedTop.getX(), y, bedTop.getZ());
            boolean wet = !level.getFluidState(at).isEmpty();
            level.setBlock(at, stem.trySetValue(BlockStateProperties.WATERLOGGED, wet), Block.UPDATE_CLIENTS);
        }
        level.setBlock(flower, ModBlocks.END_LOTUS_FLOWER.get().defaultBlockState(), Block.UPDATE_CLIENTS);

        // Pads float on the water next to the stalk, where there is water to float on.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (random.nextInt(4) == 0) continue;
            BlockPos pad = surface.relative(side);
            if (!level.getFluidState(pad.below()).isEmpty()) growPad(level, pad, bounds);
        }
    }

    /**
     * Floats a lotus pad in {@code waterline}, the free cell just above a water surface. Returns
     * false, placing nothing, when that cell is outside {@code bounds} or not empty.
     */
    public boolean growPad(WorldGenLevel level, BlockPos waterline, BoundingBox bounds) {
        if (!bounds.isInside(waterline) || !level.isEmptyBlock(waterline)) return false;
        level.setBlock(waterline, ModBlocks.END_LOTUS_LEAF.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
