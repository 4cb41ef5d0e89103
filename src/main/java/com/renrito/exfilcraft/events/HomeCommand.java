/*
 * Registers three subcommands under the exfilcraft root during RegisterCommandsEvent and runs each
 * one for the calling player. home and unstuck refuse inside a raid dimension; otherwise they hand
 * off to SquadHome.teleport or HomeDimensionManager.unstuck. plot setspawn turns the outcome of
 * HomeDimensionManager.setCustomSpawn into a failure message, or on success also sets the respawn
 * point. Handlers return 1 on success and 0 on refusal, as Brigadier result counts.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /exfilcraft home} — warp to your plot from anywhere.
 *  {@code /exfilcraft plot setspawn} — set where you appear on it.
 *  {@code /exfilcraft unstuck} — get dropped somewhere on your plot. */
@EventBusSubscriber(modid = "exfilcraft")
public final class HomeCommand {

    private HomeCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // No requires() is set on any node, so any source that resolves to a player can run all
        // three commands.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("home")
                        .executes(HomeCommand::goHome))
                .then(Commands.literal("plot")
                        .then(Commands.literal("setspawn")
                                .executes(HomeCommand::setSpawn)))
                .then(Commands.literal("unstuck")
                        .executes(HomeCommand::unstuck)));
    }

    /** Drops the player somewhere on their plot; refused inside a raid. */
    private static int unstuck(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException for a non-player source such as the
        // console, and Brigadier reports it as a command error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Only raid dimensions are refused. From any other dimension, including the home
        // dimension, the player is moved.
        if (ModDimensions.isRaidLevel(player.level().dimension())) {
            ctx.getSource().sendFailure(Component.literal(
                    "Can't unstuck from inside a raid — walk into an extraction portal to leave."));
            return 0;
        }
        HomeDimensionManager.unstuck(player);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Unstuck — dropped somewhere on your plot."), false);
        return 1;
    }

    private static int setSpawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Any outcome besides the three named failures counts as success and falls through to
        // default.
        switch (HomeDimensionManager.setCustomSpawn(player)) {
            case NO_HOME -> {
                ctx.getSource().sendFailure(Component.literal(
                        "Your plot isn't set up yet."));
                return 0;
            }
            case NOT_HOME_DIM -> {
                ctx.getSource().sendFailure(Component.literal(
                        "You can only set your plot spawn while standing on your own plot."));
                return 0;
            }
            case NOT_ON_OWN_PLOT -> {
                ctx.getSource().sendFailure(Component.literal(
                        "Stand inside one of your plot boundaries, then run /exfilcraft plot setspawn."));
                return 0;
            }
            // The respawn update runs only once setCustomSpawn has returned a non-failure outcome;
            // failures leave the respawn point unchanged.
            default -> {
                // Also set the player's respawn point here.
                SquadHome.setRespawn(player);
                // sendSuccess takes a supplier so the message is built only when shown; false
                // stops it from being broadcast to operators.
                ctx.getSource().sendSuccess(
                        () -> Component.literal("Plot spawn set. You'll respawn here on this plot, and this is where visiting friends will land."), false);
                return 1;
            }
        }
    }


    private static int goHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // A raid can only be left through an extraction portal.
        if (ModDimensions.isRaidLevel(player.level().dimension())) {
            ctx.getSource().sendFailure(Component.literal(
                    "Can't go home from inside a raid — walk into an extraction portal to leave."));
            return 0;
        }
        // SquadHome picks the destination, and the success message is sent unconditionally once
        // the call returns.
        SquadHome.teleport(player);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Teleported to your home plot."), false);
        return 1;
    }
}
