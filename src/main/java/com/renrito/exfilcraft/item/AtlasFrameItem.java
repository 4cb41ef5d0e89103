/*
 * Places a wall-hung atlas display in the home dimension. The placement path runs its checks in a
 * fixed order, each sending a refusal to the action bar: wall face, server side, home dimension,
 * plot coverage of a 3x3 footprint, then free space. On success it spawns the entity, clears the
 * atlas-drawn state of nearby plot villagers and uses up one item.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The Atlas Frame: places an {@link AtlasDisplayEntity} on a wall in the home dimension.
 *
 * <p>Refuses to place on the top or bottom of a block, outside the home dimension, when any
 * block of the 3x3 frame footprint lies outside the player's plots, or when the entity would
 * collide with something.
 */
public class AtlasFrameItem extends Item {

    public AtlasFrameItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("item.exfilcraft.atlas_frame.desc")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player player = ctx.getPlayer();
        Direction face = ctx.getClickedFace();
        // Without a player there is no one to own the frame or to message, so the item does
        // nothing.
        if (player == null) return InteractionResult.PASS;

        // Only on a wall (any horizontal face).
        if (face.getAxis().isVertical()) {
            if (player instanceof ServerPlayer wsp) {
                wsp.sendSystemMessage(
                        Component.translatable("message.exfilcraft.atlas_frame.wall_only"), true);
            }
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        if (!ModDimensions.isHomeLevel(serverLevel.dimension())) {
            sp.sendSystemMessage(
                    Component.translatable("message.exfilcraft.atlas_frame.home_only"), true);
            return InteractionResult.FAIL;
        }

        // The frame's centre is the block in front of the clicked face.
        BlockPos anchor = ctx.getClickedPos().relative(face);

        PlayerHomeData data = ModAttachments.get(sp);
        // On a wall, u runs along the wall and v runs straight up. For a NORTH face, u is EAST: du
        // from -1 to 1 covers x-1 to x+1, while dv changes only height, so z stays fixed.
        Direction u = face.getAxis().isVertical() ? Direction.EAST : face.getClockWise();
        Direction v = face.getAxis().isVertical() ? Direction.SOUTH : Direction.UP;
        for (int du = -1; du <= 1; du++) {
            for (int dv = -1; dv <= 1; dv++) {
                int x = anchor.getX() + u.getStepX() * du + v.getStepX() * dv;
                int z = anchor.getZ() + u.getStepZ() * du + v.getStepZ() * dv;
                // Only x and z go to the plot lookup. A negative index means that column lies in
                // none of the player's plots, and one such column is enough to refuse.
                if (data.plotIndexContaining(x, z) < 0) {
                    sp.sendSystemMessage(
                            Component.translatable("message.exfilcraft.atlas_frame.plot_only"), true);
                    return InteractionResult.FAIL;
                }
            }
        }

        AtlasDisplayEntity map = new AtlasDisplayEntity(serverLevel, anchor, face, sp.getUUID());
        // The entity is built first only so its bounding box can be tested. It is added to the
        // level only if nothing blocks that box.
        if (!serverLevel.noCollision(map)) {
            sp.sendSystemMessage(
                    Component.translatable("message.exfilcraft.atlas_frame.no_space"), true);
            return InteractionResult.FAIL;
        }

        serverLevel.addFreshEntity(map);
        map.playPlacementSound();

        // Let nearby residents react to the new atlas again.
        for (PlotVillagerEntity resident :
                serverLevel.getEntitiesOfClass(PlotVillagerEntity.class,
                        new AABB(anchor).inflate(32.0))) {
            resident.clearAtlasDrawn();
        }

        ItemStack stack = ctx.getItemInHand();
        // Players in instant-build mode keep the item, and CONSUME reports that the use was
        // handled.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
