package com.renrito.exfilcraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The trapdoor form of {@link RustyDoorBlock}: locked until a rusty key sets {@link #UNLOCKED},
 * with every click handled by RustyDoorLockHandler.
 */
public class RustyTrapdoorBlock extends TrapDoorBlock {
    public static final BooleanProperty UNLOCKED = BooleanProperty.create("unlocked");

    public RustyTrapdoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.IRON, properties);
        registerDefaultState(defaultBlockState().setValue(UNLOCKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(UNLOCKED);
    }

    /** True for a rusty trapdoor state whose lock is off. */
    public static boolean isUnlocked(BlockState state) {
        return state.hasProperty(UNLOCKED) && state.getValue(UNLOCKED);
    }

    // Redstone works a trapdoor only once it is unlocked; a locked one ignores signals.
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        if (isUnlocked(state)) super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
    }

    // The lock handler answers every click, so the plain trapdoor toggle never runs.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
