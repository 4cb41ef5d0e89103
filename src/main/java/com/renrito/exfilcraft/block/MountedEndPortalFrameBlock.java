/*
 * Holds a frame's facing and whether an eye sits in it, both in block state. Clicking with an eye
 * of ender is the only path shown that sets HAS_EYE. On the server it seats the eye, uses up one
 * eye, plays the fill sound and then calls EnderWall.onEyeSeated. The client only reports success
 * and waits for the server's block update. Nothing here takes an eye back out, so a filled frame
 * stays filled unless other code changes it.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.raid.EnderWall;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * An End portal frame set into a stronghold wall. An eye of ender used on an empty frame seats
 * in it ({@link #HAS_EYE}); {@link EnderWall#onEyeSeated} then checks whether the whole panel is
 * filled and pays out.
 */
public class MountedEndPortalFrameBlock extends Block {
    public static final MapCodec<MountedEndPortalFrameBlock> CODEC = simpleCodec(MountedEndPortalFrameBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Reuses the vanilla eye property, so the state is stored under the same name as on a regular
     * End portal frame.
     */
    public static final BooleanProperty HAS_EYE = BlockStateProperties.EYE;

    public MountedEndPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH and no eye are the starting values; placement replaces the facing.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(HAS_EYE, false));
    }

    @Override
    public MapCodec<MountedEndPortalFrameBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HAS_EYE);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The frame's face turns toward the player who sets it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a frame that already holds an eye, is passed on as if the hand were
        // empty, so an eye is never spent on a full frame.
        if (!stack.is(Items.ENDER_EYE) || state.getValue(HAS_EYE)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client reports success without changing anything and learns the new state from the
        // server's block update.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        // The state is set before EnderWall.onEyeSeated runs, so anything reading this frame there
        // already sees the eye.
        serverLevel.setBlock(pos, state.setValue(HAS_EYE, true), Block.UPDATE_ALL);
        // consume takes one eye from the stack, but leaves it alone for a player in creative mode.
        stack.consume(1, player);
        // A null player means everyone nearby hears the sound, including the player who placed the
        // eye.
        serverLevel.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
        EnderWall.onEyeSeated(serverLevel, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns the facing along with the rest of a rotated structure.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a half turn when the facing lies across the mirrored axis, and no
        // change otherwise.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
