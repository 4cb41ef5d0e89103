/*
 * Carries the kiln's front direction and lit flag in block state and hands all the cooking to
 * KilnBlockEntity. On the server, getTicker runs the vanilla furnace tick on that entity, and LIT
 * is the state the tick leaves behind. The client reads LIT in animateTick to show smoke. A click
 * with no item opens the entity's menu on the server. rotate and mirror turn FACING along when the
 * block is moved by a structure transform.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.kiln.KilnBlockEntity;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The kiln: a furnace-like block that fires only kilning recipes. {@link #LIT} is set by the
 * furnace tick while fuel burns and drives the block's light; using the kiln opens its menu.
 */
public class KilnBlock extends BaseEntityBlock {
    public static final MapCodec<KilnBlock> CODEC = simpleCodec(KilnBlock::new);
    /**
     * HORIZONTAL_FACING only allows the four compass directions, never up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public KilnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH and unlit are only the starting values; placement replaces the facing right away.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    public MapCodec<KilnBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player: someone looking north places a kiln facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KilnBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                              BlockEntityType<T> type) {
        // Only the server burns fuel and cooks; the client sees the result through LIT and the menu.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper gives a ticker only when the requested type is the kiln's registered
        // type and null for any other type. The lambda uses the ServerLevel captured above in
        // place of its own level argument.
        return createTickerHelper(type, ModBlockEntities.KILN.get(),
                (l, pos, s, kiln) -> AbstractFurnaceBlockEntity.serverTick(server, pos, s, kiln));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu is only opened on the server. Returning SUCCESS on both sides marks the click
        // as handled, so it goes no further.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof KilnBlockEntity kiln) {
            player.openMenu(kiln);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // An unlit kiln shows no smoke.
        if (!state.getValue(LIT)) return;
        // Smoke from the top while the kiln fires.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 1.05, z, 0.0, 0.0, 0.0);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation of the facing: a half turn when the facing lies
        // across the mirrored axis, and no change otherwise.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
