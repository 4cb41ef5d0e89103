/*
 * Registers two subcommands under /exfilcraft borderblock. The set command takes its block from
 * the player's main-hand item and checks that block's collision shape. It then stores the block's
 * registry id through HomeDimensionManager.setEdgeBlock, while reset passes null. Both return 1 on
 * success, or 0 after sending a failure message. A source that is not a player throws from
 * getPlayerOrException before anything is changed.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft borderblock set} / {@code reset} — lets a plot owner choose
 * the block used for their plot border.
 *
 * <p>{@code set} reads the BLOCK the player is holding, rather than taking a
 * registry name as an argument.
 *
 * <p>Only FULL building blocks (full collision shape) are accepted.
 *
 * <p>{@code reset} goes back to the server default border block.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BorderBlockCommand {

    private BorderBlockCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Brigadier merges literal nodes of the same name, so this can share the exfilcraft root
        // with other subcommands registered under it.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("borderblock")
                        .then(Commands.literal("set").executes(BorderBlockCommand::set))
                        .then(Commands.literal("reset").executes(BorderBlockCommand::reset))));
    }

    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem block)) {
            ctx.getSource().sendFailure(Component.literal(
                    "Hold the block you want as your plot border, then run /exfilcraft borderblock set."));
            return 0;
        }

        // Only the block's default state is tested, with the player's level and position as
        // context. A block whose default state is not full fails here even if some other state of
        // it is full.
        BlockState state = block.getBlock().defaultBlockState();
        if (!state.isCollisionShapeFullBlock(player.level(), player.blockPosition())) {
            ctx.getSource().sendFailure(Component.literal("Your plot border must be a full building block — "
                    + block.getBlock().getName().getString() + " isn't one. Try stone, planks, wool, etc."));
            return 0;
        }

        // The block is saved as its registry id string, such as minecraft:stone. A false return
        // from setEdgeBlock is reported to the player as a home that is not set up yet.
        Identifier id = BuiltInRegistries.BLOCK.getKey(block.getBlock());
        if (!HomeDimensionManager.setEdgeBlock(player, id.toString())) {
            ctx.getSource().sendFailure(Component.literal("Your home isn't set up yet."));
            return 0;
        }

        String name = block.getBlock().getName().getString();
        // This setting only changes the wording of the reply; the block was already saved above
        // either way.
        if (!ExfilCraftConfig.USE_PLOT_EDGE_BLOCK.get()) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Plot border block saved as " + name
                            + " (the visible edge line is disabled on this server)."), false);
        } else {
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Plot border block set to " + name + "."), false);
        }
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // A null id clears the player's own choice, so the server's default border block applies
        // again.
        if (!HomeDimensionManager.setEdgeBlock(player, null)) {
            ctx.getSource().sendFailure(Component.literal("Your home isn't set up yet."));
            return 0;
        }
        ctx.getSource().sendSuccess(
                () -> Component.literal("Plot border block reset to the server default."), false);
        return 1;
    }
}
