package com.renrito.exfilcraft.extraction;

import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The activator beside an extraction portal or tunnel. Pressing it asks
 * {@link RaidManager#requestActivation} to arm the zone or tunnel it belongs to; {@link #STATE}
 * shows how far that has got, and the timings live in the {@link ExtractionActivatorBlockEntity}.
 */
public class ExtractionActivatorBlock extends BaseEntityBlock {
    public static final MapCodec<ExtractionActivatorBlock> CODEC = simpleCodec(ExtractionActivatorBlock::new);
    public static final EnumProperty<ActivationState> STATE = EnumProperty.create("state", ActivationState.class);

    public ExtractionActivatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(STATE, ActivationState.OFF));
    }

    @Override
    public MapCodec<ExtractionActivatorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STATE);
    }

    // The casing, nodes and beam are all drawn by the block entity renderer.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExtractionActivatorBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server decides; the client only acknowledges the press.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Only an idle activator in a raid can be armed; the lobby's frame is for show, RaidManager
        // ignores presses on a busy one anyway, and a closed one belongs to no open zone.
        if (state.getValue(STATE) == ActivationState.OFF && ModDimensions.isRaidLevel(level.dimension())) {
            RaidManager.requestActivation(serverLevel, pos, sp);
        }
        return InteractionResult.CONSUME;
    }
}
