/*
 * Keeps each vine cell's shape property in step with the cells directly above and below. Placement
 * and every neighbour update both go through partFor, so any change in the column rewrites the
 * shape of the cells next to it. Before that, updateShape asks canSurvive and turns a cell with no
 * hold above into air. That change reaches the cell below as a neighbour update, so it gets the
 * same check. The cell above must be another cell of this vine, a leaves-tagged block or a block
 * with a sturdy underside.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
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

import org.jspecify.annotations.Nullable;

/**
 * An End flower vine hanging below leaves. Each cell shows whether it is the {@link Part#TOP},
 * a {@link Part#MIDDLE} link or the {@link Part#BOTTOM} bloom, recomputed from its neighbours.
 */
public class HangingVineBlock extends Block implements AnchoredDecor {
    public static final MapCodec<HangingVineBlock> CODEC = simpleCodec(HangingVineBlock::new);
    /**
     * The shape values are stored and written under the lowercase names from getSerializedName:
     * top, middle and bottom.
     */
    public static final EnumProperty<Part> SHAPE = EnumProperty.create("shape", Part.class);

    /** A centred strand 12 pixels wide, the full cell high. */
    private static final VoxelShape OUTLINE = Block.column(12.0, 0.0, 16.0);

    /** Where a cell sits in its vine. */
    public enum Part implements StringRepresentable {
        TOP,
        MIDDLE,
        BOTTOM;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercase names the same whatever the default locale is.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public HangingVineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // BOTTOM is the default because partFor gives BOTTOM to any cell with no vine below it,
        // including a lone cell.
        registerDefaultState(defaultBlockState().setValue(SHAPE, Part.BOTTOM));
    }

    @Override
    public MapCodec<HangingVineBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState host = level.getBlockState(above);
        // Checking for this block first lets each cell hang from the one above it, so only the top
        // cell needs leaves or a sturdy underside.
        return host.is(this) || host.is(BlockTags.LEAVES) || host.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The shape comes from the cells already around the target position, so a cell placed
        // under an existing vine starts as BOTTOM.
        return partFor(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Survival is checked on an update from any side, not only from above, and a cell that
        // fails becomes air before its shape is worked out.
        if (!canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
        return partFor(state, level, pos);
    }

    /** TOP under its host, BOTTOM at the end of the vine, MIDDLE in between; a lone cell is a bloom. */
    private BlockState partFor(BlockState state, BlockGetter level, BlockPos pos) {
        boolean vineAbove = level.getBlockState(pos.above()).is(this);
        boolean vineBelow = level.getBlockState(pos.below()).is(this);
        // For three stacked cells, the top one has vine below but not above and gets TOP, the
        // middle one has both and gets MIDDLE, and the lowest has none below and gets BOTTOM. A
        // two-cell vine is TOP over BOTTOM.
        Part part = !vineBelow ? Part.BOTTOM : vineAbove ? Part.MIDDLE : Part.TOP;
        return state.setValue(SHAPE, part);
    }
}
