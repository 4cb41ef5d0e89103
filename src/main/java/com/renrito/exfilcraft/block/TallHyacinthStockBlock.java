/*
 * Defines a stock block that stacks into a column. Each cell stores a shape chosen from two
 * things: whether it is rooted on a non-stock block, and which stock cell lies above it. Placement
 * sets a first shape from the block below. Every later neighbour update rechecks survival, turning
 * the cell to air if its full water or support is gone, and otherwise recomputes the shape through
 * shapeAt. The block always reports a water source as its fluid, rejects liquid placement, and
 * scatters tinted petal particles in animate ticks.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModParticles;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The underwater stock of the tall hyacinth. Stacks of this block form a
 * column whose cells pick their shape from the stock blocks above and below
 * them.
 *
 * <p>The plant is always waterlogged: it reports a water source as its fluid
 * and refuses to take or place any other liquid.</p>
 */
public class TallHyacinthStockBlock extends Block implements LiquidBlockContainer {

    /**
     * Builds the block from its properties alone, since there is no other constructor data.
     */
    public static final MapCodec<TallHyacinthStockBlock> CODEC = simpleCodec(TallHyacinthStockBlock::new);

    /**
     * Stored per cell and rewritten by placement and neighbour updates, so it is never set by
     * hand.
     */
    public static final EnumProperty<TallHyacinthStockShape> SHAPE = EnumProperty.create("shape", TallHyacinthStockShape.class);

    /**
     * An 8-pixel-wide column centered in the cell, running the full 16-pixel height.
     */
    private static final VoxelShape SHAPE_BOX = Block.column(8, 0, 16);

    /** Chance per animate tick of scattering petal particles. */
    private static final float PETAL_CHANCE = 0.0667f;
    /** Tint of the petal particles. */
    private static final int PETAL_COLOR = 0xCCDDFF;

    /**
     * BASE_TIP is the right shape for a single cell standing on solid ground, the commonest fresh
     * placement.
     */
    public TallHyacinthStockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState()
                .setValue(SHAPE, TallHyacinthStockShape.BASE_TIP));
    }

    @Override
    public MapCodec<TallHyacinthStockBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The box is shifted by the state's random offset, if the block properties give one, so
        // the outline follows the drawn model.
        return SHAPE_BOX.move(state.getOffset(pos));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        FluidState here = level.getFluidState(pos);
        // This reads the fluid already in the cell, so placement in air or another liquid fails
        // here.
        if (!(here.is(Fluids.WATER) || here.is(Fluids.FLOWING_WATER))) {
            return false;
        }
        // Only full-height water will do.
        if (here.getAmount() != 8) {
            return false;
        }

        // Support comes from another stock cell or any block whose top face is sturdy, so a column
        // can grow upward from one rooted cell.
        BlockPos below = pos.below();
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(this) || state.isFaceSturdy(level, pos, Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the block below is known at placement; the cell above is folded in on the next
        // neighbour update via shapeAt.
        boolean rooted = !context.getLevel().getBlockState(context.getClickedPos().below()).is(this.asBlock());
        return defaultBlockState().setValue(SHAPE, rooted ? TallHyacinthStockShape.BASE_TIP : TallHyacinthStockShape.TIP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Survival is checked first so a cell that lost water or support becomes air, which in
        // turn triggers the same check in the cell above and collapses the column upward.
        if (!canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state.setValue(SHAPE, shapeAt(level, pos));
    }

    /** Picks this cell's shape from the stock blocks directly below and above it. */
    private TallHyacinthStockShape shapeAt(LevelReader level, BlockPos pos) {
        boolean rooted = !level.getBlockState(pos.below()).is(this.asBlock());
        BlockState above = level.getBlockState(pos.above());
        if (!above.is(this.asBlock())) {
            return rooted ? TallHyacinthStockShape.BASE_TIP : TallHyacinthStockShape.TIP;
        }
        TallHyacinthStockShape aboveShape = above.getValue(SHAPE);
        if (aboveShape == TallHyacinthStockShape.TIP) {
            return rooted ? TallHyacinthStockShape.BASE_FRUSTUM : TallHyacinthStockShape.FRUSTUM;
        }
        return rooted ? TallHyacinthStockShape.BASE : TallHyacinthStockShape.MIDDLE;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Always a still source, whatever the state, so the cell behaves as full water to swimmers
        // and fluid logic.
        return Fluids.WATER.getSource(false);
    }

    @Override
    public boolean canPlaceLiquid(@Nullable LivingEntity user, BlockGetter level, BlockPos pos, BlockState state, Fluid type) {
        // Returning false keeps buckets from pouring into the cell.
        return false;
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        return false;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the particle type, tint and chance are named here; the remaining numbers are passed
        // to AmbientParticles.scatter as they stand.
        AmbientParticles.scatter(level, pos, random,
                ColorParticleOption.create(ModParticles.FLOATING_HYACINTH.get(), PETAL_COLOR),
                PETAL_CHANCE, 1, 2, 0, 2);
    }

}
