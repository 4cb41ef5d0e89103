/*
 * Registers the gamemaster-only command /exfilcraft villageraid. It forces a village defense in
 * the raid level the calling player stands in through VillageDefense.forceTrigger, and reports the
 * returned message.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.VillageDefense;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "exfilcraft")
public final class VillageRaidCommand {

    private VillageRaidCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the villageraid node, so only sources with gamemaster
        // permission can run it.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("villageraid")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(ctx -> run(ctx.getSource()))));
    }

    private static int run(CommandSourceStack src) throws CommandSyntaxException {
        // Throws for a non-player source such as the console, which Brigadier reports as a
        // failure.
        ServerPlayer player = src.getPlayerOrException();
        // The instanceof check also binds raid for the trigger call below.
        if (!ModDimensions.isRaidLevel(player.level().dimension())
                || !(player.level() instanceof ServerLevel raid)) {
            src.sendFailure(Component.literal("You're not in a raid."));
            return 0;
        }
        Component result = VillageDefense.forceTrigger(raid, player);
        // The true flag also broadcasts the result to operators; 1 marks success and 0 marks
        // failure.
        src.sendSuccess(() -> result, true);
        return 1;
    }
}
