package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A block with several color variants. The variant is chosen from the block's
 * position when it is placed, so the same spot always gets the same color.
 */
public class TintedStepBlock extends Block {

    public static final MapCodec<TintedStepBlock> CODEC = simpleCodec(TintedStepBlock::new);

    /**
     * The 0 to 7 range must cover every value of floorMod with STEPS; change both together.
     */
    public static final IntegerProperty COLOR = IntegerProperty.create("color", 0, 7);

    /** Number of color variants. */
    private static final int STEPS = 8;

    public TintedStepBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement picks the real value; see getStateForPlacement.
        this.registerDefaultState(this.defaultBlockState().setValue(COLOR, 0));
    }

    @Override
    public MapCodec<TintedStepBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Derived from the position hash so the variant is stable for a given spot.
        BlockPos pos = context.getClickedPos();
        // floorMod rather than % because hashCode can be negative: a hash of -3 gives 5, not -3.
        // The color is fixed at placement and never recomputed.
        return defaultBlockState().setValue(COLOR, Math.floorMod(pos.hashCode(), STEPS));
    }
}
