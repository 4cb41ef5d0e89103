/*
 * Registers the command /exfilcraft trader reset as a chain of nested literals. Running it asks
 * HomeDimensionManager to reset the calling player's trader. It then reports success or failure to
 * that player.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.dimension.HomeDimensionManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft trader reset} — returns the caller's Plot Trader to its post.
 *
 * <p>No permission gate: it acts only for the calling player.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TraderCommand {

    private TraderCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("trader")
                        .then(Commands.literal("reset")
                                .executes(ctx -> {
                                    // A non-player source such as the console or a command block
                                    // makes this throw a CommandSyntaxException. Brigadier reports
                                    // it as a command error, and nothing is reset.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    if (HomeDimensionManager.resetTrader(player)) {
                                        // The false argument keeps the success message from being
                                        // broadcast to other operators.
                                        ctx.getSource().sendSuccess(
                                                () -> Component.literal("Reset your Plot Trader to its post."),
                                                false);
                                        // The returned integer is the command result: 1 after a
                                        // reset, 0 otherwise. Callers such as execute store can
                                        // read it.
                                        return 1;
                                    }
                                    ctx.getSource().sendFailure(Component.literal(
                                            "Couldn't reset the trader — it's disabled, or your home isn't set up yet."));
                                    return 0;
                                }))));
    }
}
