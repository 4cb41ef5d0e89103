/*
 * Registers a gamemaster-only /exfilcraft extract command that pulls players out of a raid
 * dimension through ExtractionManager.extractNow. With no argument it acts on the player running
 * the command; with a player selector it extracts each matched player, skipping and reporting
 * anyone not in a raid level. The command result is the number of players extracted.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Gamemaster command for running raids: {@code /exfilcraft extract} safely
 * extracts yourself or target players instantly.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ExtractCommand {

    private ExtractCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the extract node, so it gates both the bare form and the
        // form with players.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("extract")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        // no argument extracts yourself; with players, extracts them
                        .executes(ctx -> extractSelf(ctx))
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ExtractCommand::extractOthers))));
    }

    private static int extractSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the server
        // console, so that source must name players instead.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!ModDimensions.isRaidLevel(player.level().dimension())) {
            ctx.getSource().sendFailure(Component.literal("You're not in a raid."));
            return 0;
        }
        ExtractionManager.extractNow(player);
        ctx.getSource().sendSuccess(() -> Component.literal("Safely extracted home."), false);
        return 1;
    }

    private static int extractOthers(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int extracted = 0;
        // One player outside a raid does not stop the loop: selecting three players with one in
        // the lobby extracts two, reports one failure and returns 2.
        for (ServerPlayer player : EntityArgument.getPlayers(ctx, "players")) {
            if (!ModDimensions.isRaidLevel(player.level().dimension())) {
                ctx.getSource().sendFailure(Component.literal(
                        player.getGameProfile().name() + " isn't in a raid."));
                continue;
            }
            ExtractionManager.extractNow(player);
            // Passing true also sends the message to other operators, unlike the self case.
            ctx.getSource().sendSuccess(
                    () -> Component.literal("Safely extracted " + player.getGameProfile().name() + " home."),
                    true);
            extracted++;
        }
        return extracted;
    }
}
