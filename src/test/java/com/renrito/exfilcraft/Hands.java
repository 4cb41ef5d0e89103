package com.renrito.exfilcraft;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A player's hands as the server takes them: the use key on a block, breaking a block, touching an item. */
public final class Hands {
    private Hands() {
    }

    /** The use key on the block's top with what the main hand holds, as the use-on packet reaches the server. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return use(player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The use key on that hit of a block, with what the main hand holds. */
    public static InteractionResult use(ServerPlayer player, BlockHitResult hit) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** The player, brought into the level, breaks the state set down at pos; true when it broke. */
    public static boolean breaks(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        if (player.level() != level) {
            player.teleportTo(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 3.5, Set.of(), 0f, 0f, false);
        }
        level.setBlock(pos, state, 3);
        return player.gameMode.destroyBlock(pos);
    }

    /** The stack lying at the player's feet is touched on the server; true when the player took some of it. */
    public static boolean pickUp(ServerPlayer player, ItemStack stack) {
        ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
        player.level().addFreshEntity(item);
        int before = stack.getCount();
        item.playerTouch(player);
        boolean took = item.isRemoved() || item.getItem().getCount() < before;
        item.discard();
        return took;
    }
}
