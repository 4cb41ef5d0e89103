// Stand-in for Minecraft's class GameModeCommand: /gamemode sets the game mode of the source or of target players.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class GameModeCommand {
    private GameModeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("gamemode", GameModeArgument.gameMode())
                        .executes(c -> setMode(c.getSource(), List.of(c.getSource().getPlayerOrException()),
                                GameModeArgument.getGameMode(c, "gamemode")))
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(c -> setMode(c.getSource(), EntityArgument.getPlayers(c, "target"),
                                        GameModeArgument.getGameMode(c, "gamemode"))))));
    }

    // A player already in the mode is left as is and not counted.
    private static int setMode(CommandSourceStack source, Collection<ServerPlayer> targets, GameType mode) {
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (!player.setGameMode(mode)) continue;
            changed++;
            if (source.getEntity() == player) {
                source.sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.self",
                        "Set own game mode to %s", mode.getLongDisplayName()), true);
            } else {
                player.sendSystemMessage(Component.translatableWithFallback("gameMode.changed",
                        "Your game mode has been updated to %s", mode.getLongDisplayName()));
                source.sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.other",
                        "Set %s's game mode to %s", player.getDisplayName(), mode.getLongDisplayName()), true);
            }
        }
        return changed;
    }
}
