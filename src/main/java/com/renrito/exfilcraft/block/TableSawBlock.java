/*
 * A work block that faces one of four horizontal directions and opens the table-saw cutting menu
 * when used with an empty hand. The facing is a block-state property. It is chosen at placement so
 * the saw faces the placer, and rotate and mirror keep it consistent when a structure is turned or
 * flipped. The menu is created only on the server, where openMenu supplies the window id and the
 * player's inventory to the provider.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.saw.TableSawMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The table saw: the lumberjack's work site, and a station where a player cuts wood in the
 * {@link TableSawMenu}.
 */
public class TableSawBlock extends Block {
    public static final MapCodec<TableSawBlock> CODEC = simpleCodec(TableSawBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A translation key used as the menu title; the displayed text comes from the language files.
     */
    private static final Component TITLE = Component.translatable("container.exfilcraft.table_saw");

    public TableSawBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<TableSawBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The saw is turned back toward the player, so placing it while looking north stores
        // FACING as south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server, but both sides return SUCCESS, so the click counts as
        // handled on the client too.
        if (!level.isClientSide()) {
            // The provider's player argument is unused, because the menu is built from the window
            // id and the opener's inventory alone.
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new TableSawMenu(id, inv), TITLE));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes the matching rotation for the current facing, either a half turn or
        // none, depending on whether the facing lies across the mirror plane.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
