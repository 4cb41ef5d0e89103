package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModTags;
import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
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

/**
 * One piece of a glowing lumecorn stalk. The stalk is built whole by LumecornFeature; each piece
 * records its {@link Shape}, which also sets its light, and a piece loses its hold when the one
 * below it goes.
 */
public class LumecornBlock extends Block implements StackedPlant {
    public static final MapCodec<LumecornBlock> CODEC = simpleCodec(LumecornBlock::new);
    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    /** Thick bottom pieces and the thinner lit stalk. */
    private static final VoxelShape BOTTOM_OUTLINE = Block.column(10.0, 0.0, 16.0);
    private static final VoxelShape STALK_OUTLINE = Block.column(6.0, 0.0, 16.0);

    /** The pieces of a stalk from the ground up; the LIGHT_ ones glow. */
    public enum Shape implements StringRepresentable {
        BOTTOM_BIG(0),
        BOTTOM_SMALL(0),
        MIDDLE(0),
        LIGHT_BOTTOM(15),
        LIGHT_MIDDLE(15),
        LIGHT_TOP_MIDDLE(15),
        LIGHT_TOP(15);

        private final int light;

        Shape(int light) {
            this.light = light;
        }

        /** Block light this piece gives off. */
        public int light() {
            return light;
        }

        boolean isBottom() {
            return this == BOTTOM_BIG || this == BOTTOM_SMALL;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public LumecornBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SHAPE, Shape.BOTTOM_SMALL));
    }

    @Override
    public MapCodec<LumecornBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(SHAPE).isBottom() ? BOTTOM_OUTLINE : STALK_OUTLINE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Bottom pieces root in End ground; every other piece stands on the stalk.
        return state.getValue(SHAPE).isBottom() ? below.is(ModTags.Blocks.END_PLANTABLE) : below.is(this);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }
}
