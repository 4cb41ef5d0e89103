package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A door that stays shut until a rusty key unlocks it. Locking, unlocking and toggling are done
 * by RustyDoorLockHandler on right-click; both halves carry {@link #UNLOCKED}.
 */
public class RustyDoorBlock extends DoorBlock {
    public static final BooleanProperty UNLOCKED = BooleanProperty.create("unlocked");

    public RustyDoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.IRON, properties);
        registerDefaultState(defaultBlockState().setValue(UNLOCKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(UNLOCKED);
    }

    /** True for a rusty door state whose lock is off. */
    public static boolean isUnlocked(BlockState state) {
        return state.hasProperty(UNLOCKED) && state.getValue(UNLOCKED);
    }

    // Redstone works a door only once it is unlocked; a locked one ignores signals.
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        if (isUnlocked(state)) super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
    }

    // The lock handler answers every click, so the plain door toggle never runs.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
