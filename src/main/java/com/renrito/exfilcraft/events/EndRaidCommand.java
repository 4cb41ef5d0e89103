/*
 * Registers an operator-only "/exfilcraft endraid" command and routes both of its forms to one
 * shared ending step. Each form first resolves a raid ServerLevel: the caller's own level, or the
 * level keyed by a map id. It then passes that level to end, which calls RaidManager.forceEndRaid
 * and turns the returned count into chat feedback. Every failure path sends a message and returns
 * 0; success returns 1.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.raid.RaidPhase;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator command that force-ends a raid.
 *
 * <p>With no argument it ends the raid the caller is standing in; with a map
 * id it ends that raid from anywhere.</p>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class EndRaidCommand {
    private EndRaidCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The permission check sits on the endraid node, so it guards both the bare form and the
        // map-argument child. Suggestions are built from RaidMapRegistry ids each time they are
        // requested. Because word() is used, an id cannot contain spaces.
        dispatcher.register(Commands.literal("exfilcraft")
                .then(Commands.literal("endraid")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                        .executes(ctx -> endCallerRaid(ctx.getSource()))

                        .then(Commands.argument("map", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        RaidMapRegistry.all().stream().map(RaidMap::id), builder))
                                .executes(ctx -> endNamedRaid(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "map"))))
                )
        );
    }

    private static int endCallerRaid(CommandSourceStack src) throws CommandSyntaxException {
        // When the source is not a player, such as the server console, this throws
        // CommandSyntaxException and Brigadier reports the failure.
        ServerPlayer player = src.getPlayerOrException();
        // The instanceof check also binds raid as a ServerLevel for the call to end.
        if (!ModDimensions.isRaidLevel(player.level().dimension()) || !(player.level() instanceof ServerLevel raid)) {
            src.sendFailure(Component.literal(
                    "You're not in a raid. Use /exfilcraft endraid <map> to end one by name."));
            return 0;
        }
        return end(src, raid);
    }

    private static int endNamedRaid(CommandSourceStack src, String mapId) {
        MinecraftServer server = src.getServer();
        // Checking the registry before the level lookup lets the player see whether the map id is
        // unknown or its dimension is simply not loaded.
        if (RaidMapRegistry.get(mapId).isEmpty()) {
            src.sendFailure(Component.literal("Unknown raid map '" + mapId + "'."));
            return 0;
        }

        // getLevel returns null when that dimension is not currently loaded.
        ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
        if (raid == null) {
            src.sendFailure(Component.literal("Raid '" + mapId + "' isn't loaded."));
            return 0;
        }
        return end(src, raid);
    }

    private static int end(CommandSourceStack src, ServerLevel raid) {
        // The phase is read before forceEndRaid runs, because that call may move the raid on. It
        // is used only to choose the failure message.
        RaidPhase before = RaidData.get(raid).phase();
        int sent = RaidManager.forceEndRaid(src.getServer(), raid);

        // A negative count means the raid could not be ended. WARMUP picks the world-building
        // message, and any other phase picks the resetting message.
        if (sent < 0) {
            src.sendFailure(Component.literal(before == RaidPhase.WARMUP
                    ? "That raid is still building its world. Wait for it to open, then run this again."
                    : "That raid is already resetting. Wait for it to reopen, then run this again."));
            return 0;
        }

        final int n = sent;
        // The count is pluralised, so n = 1 gives "1 player" and n = 3 gives "3 players". The true
        // argument also broadcasts the message to other operators.
        src.sendSuccess(() -> Component.literal("Force-ended the raid: " + n + " player" + (n == 1 ? "" : "s") + " extracted."), true);
        return 1;
    }
}
