/*
 * Lets players put minis on the pedestal and take them back. The item itself lives in
 * MinisPedestalBlockEntity. useItemOn only accepts a MiniItem onto an empty pedestal and moves one
 * item from the held stack on the server. In any other case it answers TRY_WITH_EMPTY_HAND, which
 * lets the game try useWithoutItem next. useWithoutItem gives a standing mini back to the player's
 * inventory. The pedestal's facing is set when it is placed and kept through rotate and mirror.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.item.MiniItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A display stand for minis. Using it with a mini item sets that mini on top; using it with an
 * empty hand takes the mini back. The mob shown faces the pedestal's {@link #FACING}.
 */
public class MinisPedestalBlock extends BaseEntityBlock {
    public static final MapCodec<MinisPedestalBlock> CODEC = simpleCodec(MinisPedestalBlock::new);
    /**
     * HORIZONTAL_FACING only allows the four compass directions.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public MinisPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the starting value; getStateForPlacement replaces it.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<MinisPedestalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The mini looks at whoever set the pedestal down.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MinisPedestalBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Any item that is not a mini is passed on as if the hand were empty.
        if (!(stack.getItem() instanceof MiniItem)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // A missing or wrong block entity, or a pedestal that already holds a mini, also passes
        // on, so a second mini never replaces the first.
        if (!(level.getBlockEntity(pos) instanceof MinisPedestalBlockEntity pedestal) || !pedestal.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // split(1) takes one item off the held stack as its own stack, so holding 3 minis leaves
        // 2. The client returns SUCCESS without changing anything and gets the new mini from the
        // entity's update.
        if (!level.isClientSide()) pedestal.setMini(stack.split(1));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS with nothing to take lets the click go on to other handlers.
        if (!(level.getBlockEntity(pos) instanceof MinisPedestalBlockEntity pedestal) || pedestal.isEmpty()) {
            return InteractionResult.PASS;
        }
        // takeMini empties the pedestal, and the stack it returns goes to the player. This only
        // happens on the server, so the mini is never handed out twice.
        if (!level.isClientSide()) player.getInventory().placeItemBackInInventory(pedestal.takeMini());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns the facing, so the mini keeps its look relative to the rest of a rotated
        // structure.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a half turn when the facing lies across the mirrored axis, and no
        // change otherwise.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
