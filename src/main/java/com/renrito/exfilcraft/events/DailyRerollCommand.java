/*
 * Registers the operator-only subcommand under the shared exfilcraft root. The debug offset lives
 * statically in DailyDeals and takes no player, so it changes for everyone, but only the caller is
 * sent refreshed shop data.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.network.ServerPayloadHandlers;
import com.renrito.exfilcraft.shop.DailyDeals;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// One command — /exfilcraft dailyreroll — to force a fresh draw of today's deals. It
// bumps the debug offset and resends the shop data to the player who ran it.
@EventBusSubscriber(modid = "exfilcraft")
public final class DailyRerollCommand
{
    private DailyRerollCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event)
    {
        event.getDispatcher().register(
            Commands.literal("exfilcraft")
                .then(Commands.literal("dailyreroll")
                    .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                    .executes(ctx ->
                    {
                        // Throws for a non-player source such as the console, so the command fails
                        // before the offset is changed.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        DailyDeals.bumpDebugOffset();
                        ServerPayloadHandlers.sendShopData(player);
                        // The false keeps the message from being broadcast to other operators.
                        ctx.getSource().sendSuccess(
                            () -> Component.literal("Re-rolled today's Daily Deals (preview)."), false);
                        // Brigadier reads 1 as one successful run.
                        return 1;
                    })));
    }
}
