/*
 * Registers the pregen subcommand under the exfilcraft root on each command registration event.
 * The three map branches call startPregen with a fixed map id, while status and stop act on
 * BoxPregen directly. Every branch replies to the command source without broadcasting to
 * operators.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.BoxPregen;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft pregen <overworld|nether|deepdark|status|stop>}: starts, reports on or stops
 * {@link BoxPregen}. Requires the gamemaster permission.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PregenCommand {
    private PregenCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission requirement sits on the pregen node, so it gates all five branches at
        // once.
        event.getDispatcher().register(Commands.literal("exfilcraft").then(Commands.literal("pregen")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("overworld").executes(ctx -> startPregen(ctx.getSource(), "overworld")))
                .then(Commands.literal("nether").executes(ctx -> startPregen(ctx.getSource(), "nether")))
                .then(Commands.literal("deepdark").executes(ctx -> startPregen(ctx.getSource(), "deepdark")))
                .then(Commands.literal("status").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            BoxPregen.isRunning() ? "pregen running" : "pregen idle"), false);
                    // Status and stop always return 1, whether or not a run was in progress.
                    return 1;
                }))
                .then(Commands.literal("stop").executes(ctx -> {
                    BoxPregen.stop();
                    ctx.getSource().sendSuccess(() -> Component.literal("pregen stopped"), false);
                    return 1;
                }))));
    }

    private static int startPregen(CommandSourceStack src, String mapId) {
        MinecraftServer server = src.getServer();
        boolean ok = BoxPregen.start(server, mapId);
        // One message covers both failures, since BoxPregen.start returns only a boolean: a run
        // already in progress or an unknown map id.
        src.sendSuccess(() -> Component.literal(ok
                ? "pregen started for " + mapId + " (watch the server log)"
                : "pregen busy or invalid map"), false);
        // Returning 0 on failure makes the command's result reflect whether a run began.
        return ok ? 1 : 0;
    }
}
