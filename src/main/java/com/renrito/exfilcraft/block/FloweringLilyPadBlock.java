package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LilyPadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lily pad with a flower on it — grows into a 2x2 giant lily pad on bonemeal when there is room.
 */
public class FloweringLilyPadBlock extends LilyPadBlock implements BonemealableBlock {

    /** A thin plate inset two pixels on each side. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 0.5, 14);

    /** The quarter this pad may take in the 2x2 giant pad, tried from a random start. */
    private static final Direction[] STARTS = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    public FloweringLilyPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // This block counts as replaceable for any held item except another flowering pad.
        return context.getItemInHand().getItem() != asItem();
    }

    // --- Bonemeal: grow into a giant lily pad --------------------------------------------------

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Bonemeal is always accepted here; whether the pad grows is decided by isBonemealSuccess.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // performBonemeal searches again with another random start. It may pick a different
        // quarter, but only one that also fits.
        return firstFit(level, pos, random) != null;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        Direction mine = firstFit(level, pos, random);
        // The fit is rechecked, because the world may have changed since the success check.
        if (mine == null) return;

        BlockPos origin = GiantLilyPadBlock.originOf(pos, mine);
        BlockState pad = ModBlocks.GIANT_LILY_PAD.get().defaultBlockState();
        for (Direction quarter : GiantLilyPadBlock.quarters()) {
            BlockPos cell = GiantLilyPadBlock.cellOf(origin, quarter);
            // Shape updates are skipped while the four cells are written one by one, so no quarter
            // reacts to a half-built pad.
            level.setBlock(cell, pad.setValue(GiantLilyPadBlock.FACING, quarter),
                    Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
        }
        // neighbours are notified only once all four quarters are in place
        for (Direction quarter : GiantLilyPadBlock.quarters()) {
            level.updateNeighborsAt(GiantLilyPadBlock.cellOf(origin, quarter), Blocks.AIR, null);
        }
    }

    /**
     * A quarter the giant pad fits with this pad in, or {@code null}. Random start, then around all
     * four, so growth doesn't always favour one side.
     */
    private static Direction firstFit(LevelReader level, BlockPos pos, RandomSource random) {
        // For example, start = 2 tries SOUTH, WEST, NORTH, then EAST.
        int start = random.nextInt(STARTS.length);
        for (int i = 0; i < STARTS.length; i++) {
            Direction mine = STARTS[(start + i) % STARTS.length];
            if (fits(level, GiantLilyPadBlock.originOf(pos, mine), pos)) return mine;
        }
        return null;
    }

    /** Every cell is air or this pad, with water below each one. */
    private static boolean fits(LevelReader level, BlockPos origin, BlockPos self) {
        for (Direction quarter : GiantLilyPadBlock.quarters()) {
            BlockPos cell = GiantLilyPadBlock.cellOf(origin, quarter);
            // Water is needed under every cell, including the cell this pad sits in.
            if (!level.getFluidState(cell.below()).is(Fluids.WATER)) return false;
            // The only cell allowed to be non-air is this pad's own, which the giant pad replaces.
            if (!cell.equals(self) && !level.getBlockState(cell).isAir()) return false;
        }
        return true;
    }
}
