/*
 * Defines a horizontally facing block that turns toward whoever places it. Registering FACING in
 * the state definition is what lets getStateForPlacement set it. An empty-hand use reports success
 * and changes nothing. No block entity is ever created.
 */
package com.renrito.exfilcraft.archeology.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Horizontally facing fossil block; placement turns it toward the player.
 */
public class FossilBaseWithEntityBlock extends BaseEntityBlock {
    /**
     * Built from the constructor that takes Properties, so the codec rebuilds this class from its
     * properties alone.
     */
    public static final MapCodec<FossilBaseWithEntityBlock> CODEC = simpleCodec(FossilBaseWithEntityBlock::new);

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Reuses the vanilla horizontal facing property, so its only values are north, south, east and
     * west.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    protected FossilBaseWithEntityBlock(BlockBehaviour.Properties settings) { super(settings); }

    /** Creates no block entity; returns null. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The player's horizontal look is reversed so the block faces back at them; a player
        // looking north places a block facing south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first, then FACING, so setValue(FACING, …) on this
        // block's states is valid.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    /** Using the block with an empty hand always succeeds and does nothing else. */
    @Override
    public @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.SUCCESS;
    }
}
