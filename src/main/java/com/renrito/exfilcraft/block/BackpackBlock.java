/*
 * Places a backpack that faces back toward the player placing it, holding a block entity that
 * keeps the kit and acts as the menu provider. Use runs only on the server. It first clears an
 * expired kit, then builds an OpenInfo from the entity's mark, undisturbed flag and window
 * seconds, and sends it with the open request. Rotation and mirroring turn the horizontal facing,
 * while the outline is the same centred box for every facing.
 */
package com.renrito.exfilcraft.block;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The death-recovery backpack (plain and murderer's). Its {@link BackpackBlockEntity} holds the
 * dead player's kit; using the block opens the six-row {@link BackpackMenu}, with the pack's
 * {@link BackpackMenu.OpenInfo} written into the open packet for the client's menu.
 */
public class BackpackBlock extends BaseEntityBlock {
    public static final MapCodec<BackpackBlock> CODEC = simpleCodec(BackpackBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** A squat pack sitting in the middle of the cell. */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 12.0);

    public BackpackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement replaces it when a player places the
        // block.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<BackpackBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // This is the opposite of the placer's horizontal look direction, so the pack faces the
        // player: looking north gives a south-facing pack.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BackpackBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without touching the block entity, leaving the sweep and the
        // menu to the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Returns PASS when the user is not a server player or the position holds no backpack
        // entity, so nothing opens.
        if (!(player instanceof ServerPlayer sp) || !(level.getBlockEntity(pos) instanceof BackpackBlockEntity pack)) {
            return InteractionResult.PASS;
        }
        // An expired kit is wiped before anyone sees it.
        pack.sweepExpired();
        // The same values createMenu gives the server menu, so both sides agree.
        BackpackMenu.OpenInfo info = new BackpackMenu.OpenInfo(
                Optional.ofNullable(pack.mark()), pack.undisturbed(), pack.windowSeconds());
        // The pack itself is the menu provider. The lambda writes the OpenInfo into the extra-data
        // buffer that travels with the open packet.
        sp.openMenu(pack, buf -> BackpackMenu.OpenInfo.STREAM_CODEC.encode(buf, info));
        return InteractionResult.CONSUME;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing, and that
        // rotation is applied through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
